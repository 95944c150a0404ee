/*
 * Robolectric tests drive the settings screen by clicking its rows, then check what ends up in
 * DBFrameUtil's config store, the stub FrameService, toasts, dialogs and the activities it starts.
 * Before each test, setUp starts the stub server and stores a user guid and login id, so every
 * screen opens as that signed-in user. The text and open helpers read a TextView and build a fully
 * set-up settings activity. Server-backed actions finish off the main thread, so each check first
 * polls with waitFor.
 */
package com.quaralia.mobileframe.view.setting;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.about.EAD_About_Activity;
import com.quaralia.mobileframe.wmh.view.user.WMH_Login_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.FrameService;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Stored as userguid in setUp; the feedback test expects the stub to report this user's
	 * display name with the report.
	 */
	static final String ZHANGSAN = "8f1c2a30-0001-4c1e-9a10-000000000001";

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
		DBFrameUtil.setConfigValue("userguid", ZHANGSAN);
		DBFrameUtil.setConfigValue("loginid", "zhangsan");
	}

	/**
	 * Casts without checking, so an id that is not a TextView throws ClassCastException instead of
	 * failing an assertion.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setup() runs the whole lifecycle up to a resumed, visible activity. Only the activity is
	 * returned, so a test that must pause or resume later has to build its own controller.
	 */
	static EAD_Setting_Activity open() {
		return Robolectric.buildActivity(EAD_Setting_Activity.class).setup().get();
	}

	@Test
	public void syncStoresServerSettingsAndNotificationSwitchesAreKept() {
		EAD_Setting_Activity s = open();
		// Before any sync the notification row is hidden; the second activity built below shows it
		// once the sync has stored the server settings.
		assertEquals(View.GONE, s.findViewById(R.id.rlXxtzBlock).getVisibility());
		s.findViewById(R.id.rlSjtbBlock).performClick();
		// The sync answers asynchronously; waiting until the info label is non-empty makes sure
		// dsTime and the push settings are already written when they are read.
		waitFor(() -> text(s, R.id.tvSjtbInfo).length() > 0);
		assertEquals(DBFrameUtil.getConfigValue("dsTime"), text(s, R.id.tvSjtbInfo));
		assertEquals("1", DBFrameUtil.getConfigValue("AndroidPushType"));
		assertEquals("tcp://127.0.0.1:1883", DBFrameUtil.getConfigValue("messagePushMQTTServerIp"));
		assertEquals("true", DBFrameUtil.getConfigValue("needHandwrite"));
		// An empty parent guid selects the top-level categories; the sync is expected to have
		// stored three of them.
		assertEquals(3, WebInfoDb.getCategoryListByParentGuid(s, "").size());

		// The controller is kept so that pause and resume can be run on this activity further
		// down.
		ActivityController<EAD_Setting_Activity> c = Robolectric.buildActivity(EAD_Setting_Activity.class).setup();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.rlXxtzBlock).getVisibility());
		assertEquals("关闭", text(c.get(), R.id.tvNotificationInfo));
		c.get().findViewById(R.id.rlXxtzBlock).performClick();
		EAD_NotificationSetting_Activity n = next(c.get(), EAD_NotificationSetting_Activity.class);
		assertEquals(View.GONE, n.findViewById(R.id.llSSBlock).getVisibility());
		// Turning notifications on reveals the sound and shake block; only sound is clicked, so
		// shake stays at the config store's empty value.
		n.findViewById(R.id.ivNoti).performClick();
		n.findViewById(R.id.ivSound).performClick();
		assertEquals(View.VISIBLE, n.findViewById(R.id.llSSBlock).getVisibility());
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotification"));
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotificationVoice"));
		assertEquals("", DBFrameUtil.getConfigValue("messageNotificationShake"));
		// The label is checked only after a pause and resume, and it has changed from its earlier
		// value, so the screen re-reads the notification setting in its lifecycle rather than on
		// the click.
		c.pause().resume();
		assertEquals("开启", text(c.get(), R.id.tvNotificationInfo));
	}

	@Test
	public void feedbackIsStoredWithTheUserAndCacheAndAboutAnswer() {
		EAD_Setting_Activity s = open();
		s.findViewById(R.id.rlWtfkBlock).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with nothing typed must show the empty-feedback toast and send nothing.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast is posted to the main looper, so the looper is idled before the latest toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.rlWtfkBlock).performClick();
		AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is taken as the input field; the cast assumes the view is the
		// EditText itself.
		EditText et = (EditText) shadowOf(d2).getView();
		et.setText("日程页面希望能显示周视图");
		d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The upload is asynchronous; the stub keeps every report it receives, so exactly one
		// entry means only the second, non-empty attempt went through.
		waitFor(() -> FrameService.reports.size() == 1);
		assertEquals("日程页面希望能显示周视图", FrameService.reports.get(0).Content);
		assertEquals("张三", FrameService.reports.get(0).UserName);

		s.findViewById(R.id.rlHcqlBlock).performClick();
		// Cache cleanup is checked straight after the click, so its toast is shown synchronously.
		assertEquals("清理完成！", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.rlAbout).performClick();
		EAD_About_Activity about = next(s, EAD_About_Activity.class);
		assertEquals("版本 1.0", text(about, R.id.tvVersion));
	}

	@Test
	public void updateCheckOffersTheNewVersionOrSaysItIsTheLatest() {
		EAD_Setting_Activity s = open();
		s.findViewById(R.id.rlRjgxBlock).performClick();
		// The update check fetches the server version in the background, so the test waits for the
		// dialog rather than reading it immediately.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(d).getTitle().toString());
		assertEquals("1.新增日程月视图\n2.邮件可查看签收情况\n3.修正若干问题", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the update writes the apk under updateclient in the attach storage path, named
		// after the offered version 1.1.
		File apk = new File(ApplicationUtils.getAttachStoragePath() + "/updateclient/app_V1.1.apk");
		waitFor(apk::exists);

		// Raising the installed versionName to the offered 1.1 makes the second check find nothing
		// newer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		// Clears earlier toasts so the wait below can only match a toast from this second check.
		ShadowToast.reset();
		s.findViewById(R.id.rlRjgxBlock).performClick();
		waitFor(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutOpensTheLoginScreenAndStopsThePush() {
		// Push type 1 is expected to send the stop-MQTT broadcast on logout; type 2, set further
		// down, is expected to reset PushBind instead.
		DBFrameUtil.setConfigValue("AndroidPushType", "1");
		EAD_Setting_Activity s = open();
		s.findViewById(R.id.btQuitApp).performClick();
		// Logout finishes the settings screen asynchronously, so the next started activity and the
		// cleared loginid are checked only after it is finishing.
		waitFor(s::isFinishing);
		next(s, WMH_Login_Activity.class);
		assertEquals("", DBFrameUtil.getConfigValue("loginid"));
		List<String> sent = new ArrayList<String>();
		// Gathers the action of every broadcast the application sent, so a failure message lists
		// all of them.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			sent.add(i.getAction());
		assertTrue(sent.toString(), sent.contains(ApplicationUtils.getStopMqttServiceReceiver()));

		DBFrameUtil.setConfigValue("AndroidPushType", "2");
		// Calls the static quitLogin on a fresh activity, without the button, to cover the type 2
		// branch.
		EAD_Setting_Activity.quitLogin(open());
		assertEquals("0", DBFrameUtil.getConfigValue("PushBind"));
	}
}
