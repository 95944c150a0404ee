/*
 * Drives three home screens end to end against the stub server, and each home must first upload
 * the crash line that setUp writes to the phone's log. Each test builds its activity with
 * Robolectric and polls with waitFor for whatever arrives from the server. It then checks what the
 * screen shows and which Intent a tap starts. The helpers uploadedTheLogAndOfferedTheUpdate,
 * started, cell and exits are shared by all three tests. started consumes the next started Intent
 * from the activity's shadow queue, so taps must be checked in the order they were made.
 */
package com.quaralia.mobileframe.wmh.view.main;

import static com.quaralia.TestHelper.waitFor;
import static com.quaralia.mobileframe.wmh.view.main.TabPagesTest.pictures;
import static com.quaralia.mobileframe.wmh.view.main.TabsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsList_Activity;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsList_Pic_Activity;
import com.quaralia.mobileframe.wmh.view.news.video.WMH_NewsList_Video_Activity;
import com.quaralia.mobileframe.wmh.view.newsbyurl.WMH_NewsUrlList_Activity;
import com.quaralia.mobileframe.wmh.view.zwdt.WMH_AffairsHall_Main_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.FrameService;

/** The tiles home, the module-grid home and the module grid with header, through the server. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {

	@Before
	public void setUp() throws Exception {
		// The server is started, and the log line written, before any activity is built, so the
		// home's first upload already finds exactly one entry.
		TestHelper.startServer();
		LogUtils.Log2Storage("NullPointerException at 首页");
	}

	/** The log kept on the phone reached the server and left the phone; the server's newer version was offered. */
	static void uploadedTheLogAndOfferedTheUpdate() {
		// Both conditions are needed: one entry on the server and no local file prove the log was
		// moved rather than copied, and a second upload would push the size past 1.
		waitFor(() -> FrameService.errLogs.size() == 1 && !LogUtils.getLogFile().exists());
		assertTrue(FrameService.errLogs.get(0).Content.contains("NullPointerException at 首页"));
		// The update dialog comes after an asynchronous server check, so it is polled for, then
		// dismissed so that no dialog is left open when the test goes on.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
		update.dismiss();
	}

	/**
	 * Presses back and confirms the dialog that appears. Idling the main looper runs whatever the
	 * click posted, so isFinishing is read only after that work has run.
	 */
	static void exits(Activity a) {
		HomeTest.back(a);
		AlertDialog exit = HomeTest.alert();
		assertEquals("确定退出吗?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/**
	 * Pops the next started Intent and checks its target class and its "viewtitle" extra. If
	 * nothing was started, the null Intent fails with a NullPointerException rather than an
	 * assertion. The Intent is returned so callers can check further extras.
	 */
	static Intent started(Activity a, Class<?> cls, String title) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("viewtitle"));
		return i;
	}

	/**
	 * Asks the adapter for a fresh view with no recycled view, so the cell reflects the adapter's
	 * current data even if the grid has not laid it out.
	 */
	static View cell(GridView gv, int i) {
		return gv.getAdapter().getView(i, null, gv);
	}

	@Test
	public void tilesHomeSwitchesTabsOpensTheListsShowsHeadlinesAndExits() {
		WMH_Main_Activity a = Robolectric.buildActivity(WMH_Main_Activity.class).setup().get();
		assertEquals("示例微门户V5", title(a));
		uploadedTheLogAndOfferedTheUpdate();
		pictures(a, 4);

		// Tabs are clicked from last to first, so every click moves away from the tab already
		// shown. Only the clicked tab is disabled and only its page is VISIBLE: for t = 1, tabs 0
		// and 2 stay enabled while pages 0 and 2 are GONE.
		int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3 }, pages = { R.id.tab1Layout, R.id.tab2Layout, R.id.tab3Layout };
		for (int t = 2; t >= 0; t--) {
			a.findViewById(tabs[t]).performClick();
			for (int j = 0; j < 3; j++) {
				assertEquals(j != t, a.findViewById(tabs[j]).isEnabled());
				assertEquals(j == t ? View.VISIBLE : View.GONE, a.findViewById(pages[j]).getVisibility());
			}
		}
		// Each of the first four tiles starts its list with a fixed CateNum. The fifth only shows
		// a toast, which the null next Intent confirms.
		a.findViewById(R.id.main1_layout).performClick();
		assertEquals("003003", started(a, WMH_NewsList_Activity.class, "新闻").getStringExtra("CateNum"));
		a.findViewById(R.id.main2_layout).performClick();
		assertEquals("002008", started(a, WMH_NewsList_Pic_Activity.class, "图片新闻").getStringExtra("CateNum"));
		a.findViewById(R.id.main3_layout).performClick();
		assertEquals("002002004", started(a, WMH_NewsList_Video_Activity.class, "视频新闻").getStringExtra("CateNum"));
		a.findViewById(R.id.main4_layout).performClick();
		assertEquals("003002", started(a, WMH_NewsUrlList_Activity.class, "链接新闻").getStringExtra("CateNum"));
		a.findViewById(R.id.main5_layout).performClick();
		assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		exits(a);
	}

	@Test
	public void moduleGridHomeShowsTheModulesOpensTheirScreensAndKeepsTheUser() {
		// The user id is stored before the activity is built, so the home can fetch that user's
		// info, which the USERINFO wait further down depends on.
		DBFrameUtil.setConfigValue("userguid", "8f1c2a30-0001-4c1e-9a10-000000000001");
		WMH_MainNew_Activity a = Robolectric.buildActivity(WMH_MainNew_Activity.class).setup().get();
		assertEquals("新点微门户V5", title(a));
		GridView gv = (GridView) a.findViewById(R.id.gv);
		waitFor(() -> gv.getAdapter().getCount() == 7);
		// The grid's height is expected at three rows of 101 dp, converted to pixels with the same
		// dip2px the app uses.
		assertEquals(ControlsHelp.dip2px(a, 3 * 101), gv.getLayoutParams().height);
		View news = cell(gv, 4);
		assertEquals("新闻资讯", ((TextView) news.findViewById(R.id.tvIcoTitle)).getText().toString());
		// Module 4 carries a visible badge with its count, while module 0 has its badge hidden.
		assertEquals(View.VISIBLE, news.findViewById(R.id.tvTips).getVisibility());
		assertEquals("3", ((TextView) news.findViewById(R.id.tvTips)).getText().toString());
		assertEquals(View.GONE, cell(gv, 0).findViewById(R.id.tvTips).getVisibility());
		// The icon arrives asynchronously, so the wait lasts until it is a BitmapDrawable.
		waitFor(() -> ((ImageView) news.findViewById(R.id.ivIcoImg)).getDrawable() instanceof BitmapDrawable);

		waitFor(() -> DBFrameUtil.getConfigValue("USERINFO").contains("<name>张三</name>"));
		uploadedTheLogAndOfferedTheUpdate();
		pictures(a, 5);

		// Position 4 passes a CateNum, position 5 starts its screen without one, and position 0
		// only toasts.
		shadowOf(gv).performItemClick(4);
		assertEquals("003003", started(a, WMH_NewsList_Activity.class, "新闻资讯").getStringExtra("CateNum"));
		shadowOf(gv).performItemClick(5);
		assertFalse(started(a, WMH_AffairsHall_Main_Activity.class, "政务大厅").hasExtra("CateNum"));
		shadowOf(gv).performItemClick(0);
		assertEquals("功能暂未开放，建设中...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		exits(a);
	}

	@Test
	public void moduleGridWithHeaderOpensModulePagesAndNeverShowsTheSameHeaderTwiceRunning() {
		ActivityController<WMH_MainXinYi_Activity> c = Robolectric.buildActivity(WMH_MainXinYi_Activity.class).setup();
		WMH_MainXinYi_Activity a = c.get();
		// This variant hides the top bar, and its grid of the same seven modules is only two rows
		// of 101 dp high.
		assertEquals(View.GONE, a.findViewById(R.id.llTopBar).getVisibility());
		GridView gv = (GridView) a.findViewById(R.id.gv);
		waitFor(() -> gv.getAdapter().getCount() == 7);
		assertEquals(ControlsHelp.dip2px(a, 2 * 101), gv.getLayoutParams().height);
		uploadedTheLogAndOfferedTheUpdate();
		// Module 6 opens the detail screen with the module page's address in the "url" extra.
		shadowOf(gv).performItemClick(6);
		assertEquals("http://www.city-portal.example/module/ydmh/",
				started(a, WMH_MainXinYiDetail_Activity.class, "移动门户").getStringExtra("url"));

		ImageView head = (ImageView) a.findViewById(R.id.mainxinyi_head_iv);
		int[] heads = { R.drawable.img_head_1, R.drawable.img_head_2, R.drawable.img_head_3 };
		// last starts at 0, which no resource id equals, so the first pass always passes the
		// inequality check. Each pause and resume must then show one of the three heads, different
		// from the one before.
		int last = 0;
		for (int i = 0; i < 12; i++) {
			int shown = shadowOf(head.getDrawable()).getCreatedFromResId();
			assertTrue(shown == heads[0] || shown == heads[1] || shown == heads[2]);
			assertNotEquals(last, shown);
			last = shown;
			c.pause().resume();
		}
		exits(a);
	}
}
