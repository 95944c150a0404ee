/*
 * Tests startup and the home screen against the stub server. On first start the init screen writes
 * default config and leads to the guide, and later starts go straight home. The home runs a chain
 * that loads head news, news and category URLs, filling a carousel and a news list that carries
 * one grid in its header and another in its footer. Tab buttons drive a WebView, with a side menu
 * and an exit question alongside. home() waits for five news rows and no visible progress dialog,
 * which marks the end of the chain. FocusImgView keeps its gallery and index in static fields, so
 * tearDown destroys every home and waits until its carousel thread has stopped.
 */
package com.quaralia.mobileframe.wmh.view.main;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.init.ViewPagerDemoActivity;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.view.init.WMH_Init_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.NewsServiceProbe;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static final String SITE = "http://www.city-portal.example/site/";

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
		// the server offers version 1.1: as the installed one, the home's update check stays quiet
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
	}

	static ListView news(Activity a) {
		// The adapter sits on the ListView wrapped inside PullToRefreshListView.
		return ((PullToRefreshListView) a.findViewById(R.id.xy_lv)).getRefreshableView();
	}

	/** News rows, without the list's header (carousel, first grid) and footer (second grid). */
	static int rows(Activity a) {
		// With five news items the adapter count is 7: one header view and one footer view.
		return news(a).getAdapter().getCount() - 2;
	}

	static String row(Activity a, int i) {
		// Position i + 1 skips the header; the result is the date and title joined by a space.
		View v = news(a).getAdapter().getView(i + 1, null, news(a));
		return ((TextView) v.findViewById(R.id.xy_newsdate)).getText() + " " + ((TextView) v.findViewById(R.id.xy_newstitle)).getText();
	}

	static boolean busy() {
		// A showing ProgressDialog is taken to mean loading is still in progress.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** The exit question or another plain alert, if one was shown last. */
	static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded to keep a loading dialog from
		// passing for an alert.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) ? (AlertDialog) d : null;
	}

	/** Homes a test started; each is destroyed after the test, which ends its carousel thread. */
	static final List<ActivityController<WMH_XinYi_Main_Activity>> homes = new ArrayList<ActivityController<WMH_XinYi_Main_Activity>>();

	static WMH_XinYi_Main_Activity start() {
		// Kept in homes so that tearDown can destroy it even when the test does not.
		homes.add(Robolectric.buildActivity(WMH_XinYi_Main_Activity.class).setup());
		return homes.get(homes.size() - 1).get();
	}

	@After
	public void tearDown() {
		// a carousel left running would turn the carousel of the next test's home
		for (ActivityController<WMH_XinYi_Main_Activity> c : homes)
			c.pause().stop().destroy();
		// Destroying the activity does not stop the thread by itself, so the wait makes sure no
		// thread of these homes survives into the next test.
		waitFor(() -> homes.stream().noneMatch(c -> rotating(c.get())));
		homes.clear();
	}

	/** The home after its chain (head news, news, category URLs) has run. */
	static WMH_XinYi_Main_Activity home() {
		WMH_XinYi_Main_Activity a = start();
		waitFor(() -> rows(a) == 5 && !busy());
		return a;
	}

	static Intent opened(Activity a, String url, String title) {
		// getNextStartedActivity consumes the intent, so each call checks the next start in order.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WMH_MainXinYiDetail_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
		assertEquals(title, i.getStringExtra("viewtitle"));
		return i;
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void drag(View v, boolean vertical, float from, float to) {
		// Lets pending main-looper work run before the gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		// Only one axis moves; the other stays at x 100 or y 200. The gesture is a down, five
		// moves 10 ms apart and an up, so a drag from 20 to 300 moves through 76, 132, 188, 244
		// and 300.
		float x = vertical ? 100 : from, y = vertical ? from : 200;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			float p = from + (to - from) * i / 5;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, vertical ? x : p, vertical ? p : y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, vertical ? x : to, vertical ? to : y, 0));
	}

	static void pullDown(Activity a) {
		// Scrolls to the top first so that the drag begins at the head of the list.
		news(a).setSelection(0);
		drag(a.findViewById(R.id.xy_lv), true, 20, 300);
	}

	@Test
	public void firstStartShowsTheGuideAndLeavingItGoesHomeTheNextStartGoesStraightHome() {
		WMH_Init_Activity init = Robolectric.buildActivity(WMH_Init_Activity.class).setup().get();
		// The init screen writes its default config during setup, before anything else starts.
		assertEquals(TestHelper.WSURL, DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL"));
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotification"));
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotificationVoice"));
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotificationShake"));
		assertNull(shadowOf(init).getNextStartedActivity());
		// Nothing is started until 2 s pass; then init finishes and starts the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(init.isFinishing());
		ViewPagerDemoActivity guide = next(init, ViewPagerDemoActivity.class);

		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.flContent)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// The guide has three pages. Landing on the last one does not yet set ShowViewPager to 1;
		// only a left swipe past it does, and that swipe also finishes the guide and starts the
		// home.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", DBFrameUtil.getConfigValue("ShowViewPager"));
		drag(pager, false, 280, 20);
		assertEquals("1", DBFrameUtil.getConfigValue("ShowViewPager"));
		assertTrue(guide.isFinishing());
		assertEquals(WMH_XinYi_Main_Activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// With ShowViewPager now 1, the second start skips the guide.
		WMH_Init_Activity second = Robolectric.buildActivity(WMH_Init_Activity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(WMH_XinYi_Main_Activity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheServersHeadlinesAndNewsOpensThemAndPullDownReloads() {
		WMH_XinYi_Main_Activity a = home();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivTopBarTitle).getVisibility());
		// Row 0 and row 4 are the first and last of the five news rows, newest first.
		assertEquals("12-13 ▪医疗：本市医疗工作取得新进展（3）", row(a, 0));
		assertEquals("12-12 ▪文化：本市文化工作取得新进展（5）", row(a, 4));
		Gallery g = FocusImgView.mFocusImgGallery;
		TextView caption = (TextView) ((ViewGroup) g.getParent()).getChildAt(1);
		assertEquals("市政府召开常务会议部署冬季民生保障", caption.getText().toString());
		// Carousel images load asynchronously, so the first child's drawable is awaited before it
		// is tapped.
		waitFor(() -> g.getChildCount() > 0 && ((ImageView) g.getChildAt(0)).getDrawable() != null);

		g.performItemClick(g.getChildAt(0), 0, 0);
		opened(a, "http://www.city-portal.example/news/h001.html", "新闻资讯");
		// Position 1 is the first news row after the header; like the carousel item, it opens the
		// detail screen titled with the news section name.
		shadowOf(news(a)).performItemClick(1);
		opened(a, "http://www.city-portal.example/news/n003.html", "新闻资讯");

		// every 5 s the carousel moves on, and its title with it
		waitFor(() -> FocusImgView.selectIndex == 1);
		assertEquals("城市轨道交通三号线开通试运营", caption.getText().toString());

		// the next home paints the cached items before the server answers
		WMH_XinYi_Main_Activity cached = start();
		assertEquals(5, rows(cached));
		assertEquals("市政府召开常务会议部署冬季民生保障", ((TextView) ((ViewGroup) FocusImgView.mFocusImgGallery.getParent())
				.getChildAt(1)).getText().toString());

		// The added item comes first after the pull-down, yet the count stays at five, so the
		// oldest row falls off.
		NewsServiceProbe.add("n100", "003003", "突发：全市暴雪预警", "2026-12-15 07:00");
		pullDown(a);
		waitFor(() -> row(a, 0).equals("12-15 ▪突发：全市暴雪预警") && !busy());
		assertEquals(5, rows(a));
	}

	/** Whether the carousel thread that a started is still running. */
	static boolean rotating(Activity a) {
		// Looks for live threads whose class is nested in the home activity. It reads their
		// synthetic this$0 field, the reference an inner class keeps to its enclosing instance, to
		// match the given activity. A nested thread class without that field ends in a
		// RuntimeException.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == WMH_XinYi_Main_Activity.class)
				try {
					Field f = t.getClass().getDeclaredField("this$0");
					f.setAccessible(true);
					if (f.get(t) == a)
						return true;
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
		return false;
	}

	@Test
	public void aCachedHeadlineReplyWithoutItemsTheListsHeaderAndFooterAndLeavingTheHomeBreakNothing() {
		// Seeds the cached reply under NEWSLIST + "003002" + "5" + "0" with an InfoList holding no
		// items, and the home must still reach five news rows.
		DBFrameUtil.setConfigValue(WMH_ConfigKey.NEWSLIST + "003002" + "5" + "0", "{\"InfoList\":{}}");
		ActivityController<WMH_XinYi_Main_Activity> c = Robolectric.buildActivity(WMH_XinYi_Main_Activity.class).setup();
		WMH_XinYi_Main_Activity a = c.get();
		waitFor(() -> rows(a) == 5 && !busy());
		// Position 0 is the header and 6 is the footer after the five rows, so neither starts an
		// activity.
		shadowOf(news(a)).performItemClick(0);
		shadowOf(news(a)).performItemClick(6);
		assertNull(shadowOf(a).getNextStartedActivity());

		// The carousel thread runs while the home is alive and ends once the home is destroyed.
		assertTrue(rotating(a));
		c.pause().stop().destroy();
		waitFor(() -> !rotating(a));
	}

	@Test
	public void shortcutsAndTabsOpenTheServersPagesUnmappedOnesSayNotYetAndExitClosesEverything() {
		WMH_XinYi_Main_Activity a = home();
		GridView gv1 = (GridView) a.findViewById(R.id.xy_gv1), gv2 = (GridView) a.findViewById(R.id.xy_gv2);
		// Both grids hold eight items. Most open site pages, but item 7 of the second grid has no
		// page, so it shows a toast and starts nothing.
		assertEquals(8, gv1.getAdapter().getCount());
		assertEquals(8, gv2.getAdapter().getCount());
		shadowOf(gv1).performItemClick(3);
		opened(a, SITE + "004/", "互动交流");
		shadowOf(gv2).performItemClick(0);
		opened(a, SITE + "009/", "本市市报");
		a.findViewById(R.id.xy_xwzx).performClick();
		opened(a, SITE + "001/", "新闻中心");
		shadowOf(gv2).performItemClick(7);
		assertEquals("功能暂未开放，建设中...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		WebView wv = (WebView) a.findViewById(R.id.wmh_xinyi_main_wv);
		// A tab button disables itself and swaps the home section for the WebView. Switching tabs
		// loads the other url and enables the first button again.
		a.findViewById(R.id.xy_btn_xx).performClick();
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.wmh_xinyi_main_sy).getVisibility());
		assertFalse(a.findViewById(R.id.xy_btn_xx).isEnabled());
		assertEquals(SITE + "017/", shadowOf(wv).getLastLoadedUrl());
		a.findViewById(R.id.xy_btn_wd).performClick();
		assertEquals(SITE + "019/", shadowOf(wv).getLastLoadedUrl());
		assertTrue(a.findViewById(R.id.xy_btn_xx).isEnabled());

		// Back: first the page history, then the exit question
		shadowOf(wv).pushEntryToHistory(SITE + "019/");
		shadowOf(wv).pushEntryToHistory(SITE + "019/a.html");
		back(a);
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		// The first back is consumed by goBack, so no exit question appears.
		assertNull(alert());
		a.findViewById(R.id.xy_btn_sy).performClick();
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wmh_xinyi_main_sy).getVisibility());
		assertFalse(a.findViewById(R.id.xy_btn_sy).isEnabled());

		// A separate detail page is open so the exit can be checked to finish it too.
		WMH_MainXinYiDetail_Activity page = FavouritesTest.open(SITE + "001/", "新闻中心");
		// With the home tab shown again, back now asks whether to exit.
		back(a);
		AlertDialog exit = alert();
		assertEquals("确定退出吗?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(page.isFinishing());
	}

	@Test
	public void theSideMenuShowsTheConfiguredModulesAndOpensOne() {
		WMH_XinYi_Main_Activity a = home();
		// The top bar's back icon opens the side menu, which lists seven modules; row icons load
		// asynchronously.
		a.getIvTopBarBack().performClick();
		ListView menu = (ListView) a.findViewById(R.id.menu_lv);
		waitFor(() -> menu.getAdapter().getCount() == 7);
		View row = menu.getAdapter().getView(0, null, menu);
		assertEquals("办事指南", ((TextView) row.findViewById(R.id.menu_title)).getText().toString());
		waitFor(() -> ((ImageView) row.findViewById(R.id.menu_icon)).getDrawable() != null);

		back(a);
		// Back with the menu open brings up no exit question.
		assertNull(alert());
		a.getIvTopBarBack().performClick();
		shadowOf(menu).performItemClick(1);
		opened(a, "http://www.city-portal.example/module/bmcx/", "便民查询");
		back(a);
		assertEquals("确定退出吗?", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void aShortcutTappedBeforeTheUrlsArriveOpensOnceAndNoRefreshOpensItAgain() {
		WMH_XinYi_Main_Activity a = start();
		// The shortcut is tapped before the category URLs arrive. The page opens once they come,
		// and exactly once.
		shadowOf((GridView) a.findViewById(R.id.xy_gv1)).performItemClick(1);
		waitFor(() -> rows(a) == 5 && !busy());
		opened(a, SITE + "002/", "信息公开");
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf((GridView) a.findViewById(R.id.xy_gv1)).performItemClick(2);
		opened(a, SITE + "003/", "公共服务");
		NewsServiceProbe.add("n101", "003003", "暖气费缴纳提醒", "2026-12-15 08:00");
		// A later pull-down reloads the news but does not replay the earlier tap.
		pullDown(a);
		waitFor(() -> row(a, 0).endsWith("暖气费缴纳提醒") && !busy());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void mainConfigIsReadFromTheManagerKeptAndAMissingFileLeavesTheKeptOne() {
		List<Object> got = new ArrayList<Object>();
		// The host records every object refreshMain receives and supplies the application as its
		// context.
		EpointActivityBase5 host = new EpointActivityBase5() {
			public void refreshMain(int taskId, Object obj) {
				got.add(obj);
			}

			public android.content.Context getContext() {
				return RuntimeEnvironment.getApplication();
			}
		};
		// Nothing is stored before the first load.
		assertNull(LoadMainConfigTask.getPhoneArrByStore());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("configurl", "http://mobile.example/MobileManager/mobileconfig/android.xml");
		// Constructing the task is enough for it to run, as the wait on refreshMain shows; 2 is
		// the task id.
		new LoadMainConfigTask(host, params, 2);
		waitFor(() -> got.size() == 1);
		@SuppressWarnings("unchecked")
		List<EpointMainConfigModel> list = (List<EpointMainConfigModel>) got.get(0);
		assertEquals(7, list.size());
		// Model 3 checks each parsed field of one module entry.
		EpointMainConfigModel m = list.get(3);
		assertEquals("天气预报", m.modulename);
		assertEquals("1", m.type);
		assertEquals("http://www.city-portal.example/module/tqyb/", m.dyUrl);
		assertEquals("tqyb.png", m.iconUrl);
		assertEquals("0", m.tips);
		assertEquals("{}", m.paData);
		assertEquals("", m.launchclass);
		// The parsed list is also kept and can be read back through getPhoneArrByStore.
		assertEquals(7, LoadMainConfigTask.getPhoneArrByStore().size());

		params.put("configurl", "http://mobile.example/MobileManager/mobileconfig/missing.xml");
		new LoadMainConfigTask(host, params, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> true);
		// A missing config file leads to no second refreshMain call, and the kept list still holds
		// seven models.
		assertEquals(1, got.size());
		assertEquals(7, LoadMainConfigTask.getPhoneArrByStore().size());
	}
}
