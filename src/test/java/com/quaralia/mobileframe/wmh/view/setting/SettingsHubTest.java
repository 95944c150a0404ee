/*
 * Checks the settings screen. Each row starts its own screen with the extras that screen needs.
 * The feedback dialog refuses empty text and otherwise delivers the report to the server. The
 * update check either offers the server's newer version and downloads it, or reports that the
 * installed version is current. started clicks a row, checks the target class of the intent that
 * click launched and returns that intent for further checks.
 */
package com.quaralia.mobileframe.wmh.view.setting;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.about.EAD_About_Activity;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsList_Activity;
import com.quaralia.mobileframe.wmh.view.wdsc.WMH_XinYi_Store_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.FrameService;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	/** Opened as the home's top-right button opens it. */
	static WMH_SettingNew_Activity open() {
		return Robolectric.buildActivity(WMH_SettingNew_Activity.class).setup().get();
	}

	static Intent started(WMH_SettingNew_Activity s, int row, Class<?> cls) {
		s.findViewById(row).performClick();
		// getNextStartedActivity removes the intent, so each row's launch is read right after its
		// own click.
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void rowsOpenTheirScreensAndFeedbackReachesTheServer() {
		WMH_SettingNew_Activity s = open();
		assertEquals("系统设置", s.getTvTopBarTitle().getText().toString());
		assertEquals("(V1.0)", ((TextView) s.findViewById(R.id.version)).getText().toString());
		started(s, R.id.rl_more_wdsc, WMH_XinYi_Store_Activity.class);
		Intent i = started(s, R.id.rl_more_xxts, WMH_NewsList_Activity.class);
		assertEquals("075", i.getStringExtra("CateNum"));
		assertEquals("消息推送", i.getStringExtra("viewtitle"));
		i = started(s, R.id.rl_more_wyjc, WMH_MainXinYiDetail_Activity.class);
		assertEquals("http://www.city-portal.example/site/065/", i.getStringExtra("url"));
		assertEquals("我要纠错", i.getStringExtra("viewtitle"));
		started(s, R.id.rl_more_about_us, EAD_About_Activity.class);
		s.findViewById(R.id.rl_more_fxxz).performClick();
		// The share-download row is followed with next because the assert reads the opened
		// screen's title, not just its intent.
		WMH_XinYi_FXXZ_Activity share = next(s, WMH_XinYi_FXXZ_Activity.class);
		assertEquals("分享下载", share.getTvTopBarTitle().getText().toString());

		s.findViewById(R.id.rl_user_reponse).performClick();
		// Confirming with empty text is expected to toast and send nothing. Idling the main looper
		// lets that toast be posted before it is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
		// A userguid must be stored before feedback is sent. This is the same guid AccountTest
		// stores after its first account logs in, and the report is expected to carry that
		// account's user name.
		DBFrameUtil.setConfigValue("userguid", "8f1c2a30-0001-4c1e-9a10-000000000001");
		s.findViewById(R.id.rl_user_reponse).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("反馈", shadowOf(d).getTitle().toString());
		((EditText) shadowOf(d).getView()).setText("首页希望增加天气");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The report arrives asynchronously, so the test waits until the server has recorded
		// exactly one.
		waitFor(() -> FrameService.reports.size() == 1);
		assertEquals("首页希望增加天气", FrameService.reports.get(0).Content);
		assertEquals("张三", FrameService.reports.get(0).UserName);
	}

	@Test
	public void updateCheckOffersTheServersVersionAndDownloadsItOrSaysItIsTheLatest() {
		WMH_SettingNew_Activity s = open();
		s.findViewById(R.id.rl_update).performClick();
		// The check answers asynchronously, so the test waits for the dialog before reading its
		// title, notes and button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(d).getTitle().toString());
		assertEquals("1.新增日程月视图\n2.邮件可查看签收情况\n3.修正若干问题", shadowOf(d).getMessage().toString());
		assertEquals("立即更新", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting downloads the package into updateclient, under a name that includes the
		// offered version.
		File apk = new File(ApplicationUtils.getAttachStoragePath() + "/updateclient/app_V1.1.apk");
		waitFor(apk::exists);

		// Setting the installed version name to the offered 1.1 leaves the next check nothing
		// newer to offer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		// Old toasts are cleared so that only this check's toast can meet the wait.
		ShadowToast.reset();
		s.findViewById(R.id.rl_update).performClick();
		waitFor(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
