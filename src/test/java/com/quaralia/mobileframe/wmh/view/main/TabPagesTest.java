/*
 * Tests the pages that the tab shells host: the news-feed pages with headline gallery and column
 * buttons, the four list tabs, the login page, and the paging of every list through pull-down and
 * pull-up. Each list page is built with open, which waits for the first server page of 20 rows.
 * Tests change the served data with NewsServiceProbe and count calls with CallProbe. The headline
 * gallery is read through the static FocusImgView.mFocusImgGallery, so picture checks that the
 * gallery belongs to the activity asked about.
 */
package com.quaralia.mobileframe.wmh.view.main;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static com.quaralia.mobileframe.wmh.view.main.TabsTest.list;
import static com.quaralia.mobileframe.wmh.view.main.TabsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.wmh.view.main.tab_viewpager.tabitems.WMH_TabViewPager0_Activity;
import com.quaralia.mobileframe.wmh.view.main.tab_viewpager.tabitems.WMH_TabViewPager2_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab1_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab2_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab3_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab4_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab5_Activity;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsDetail_Activity;
import com.quaralia.mobileframe.wmh.view.user.WMH_User_Detail_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CallProbe;
import stubserver.NewsServiceProbe;

/** The pages of the tab shells, through the server. */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {

	/**
	 * NEWEST is the row-0 title every news list is expected to start with. HEADLINES are the
	 * gallery captions in slot order.
	 */
	static final String NEWEST = "医疗：本市医疗工作取得新进展（3）";
	static final String[] HEADLINES = { "市政府召开常务会议部署冬季民生保障", "城市轨道交通三号线开通试运营", "老城区改造项目全面启动",
			"全市中小学新增学位八千个" };

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	/**
	 * Builds the page from an explicit Intent for its class and waits until the list holds a full
	 * first page of 20 rows.
	 */
	static <T extends Activity> T open(Class<T> cls) {
		T a = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
		waitFor(() -> list(a).getCount() == 20);
		return a;
	}

	static String row(Activity a, int i) {
		View v = list(a).getAdapter().getView(i, null, list(a));
		return ((TextView) v.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** The picture a's headline gallery shows for slot i, null while it has none. */
	static Bitmap picture(Activity a, int i) {
		// The gallery is a static field that an earlier activity may still hold, so a gallery from
		// another context counts as showing nothing, and so does one with no adapter yet.
		Gallery g = FocusImgView.mFocusImgGallery;
		if (g == null || g.getContext() != a || g.getAdapter() == null)
			return null;
		// A slot's view is an ImageView; a null drawable means the picture has not arrived and
		// maps to null.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) g.getAdapter().getView(i, null, g)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	/** Waits until a's headline gallery shows a picture in each of its first n slots. */
	static Gallery pictures(Activity a, int n) {
		// All n slots must hold a bitmap in the same poll; with n = 4, three loaded pictures still
		// return false.
		waitFor(() -> {
			for (int i = 0; i < n; i++)
				if (picture(a, i) == null)
					return false;
			return true;
		});
		return FocusImgView.mFocusImgGallery;
	}

	/**
	 * Every list opened here gives "003003" as CateNum and "0" as IsNeedUrl for its rows.
	 */
	static void opensDetail(Activity a, int position, String infoId) {
		list(a).performItemClick(null, position, position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WMH_NewsDetail_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals(infoId, i.getStringExtra("InfoID"));
		assertEquals("003003", i.getStringExtra("CateNum"));
		assertEquals("0", i.getStringExtra("IsNeedUrl"));
	}

	@Test
	public void newsFeedTabsShowTheListColumnsAndFourHeadlinePictures() {
		// The tabhost page and the view-pager page must behave alike; only the top bar differs,
		// shown on one and GONE on the other.
		for (Class<? extends Activity> cls : new Class[] { WMH_Tab1_Activity.class, WMH_TabViewPager0_Activity.class }) {
			Activity a = open(cls);
			assertEquals(cls == WMH_Tab1_Activity.class ? View.VISIBLE : View.GONE, a.findViewById(R.id.llTopBar).getVisibility());
			assertEquals("五象新区移动门户", title(a));
			assertEquals(NEWEST, row(a, 0));
			opensDetail(a, 0, "n003");

			Gallery g = pictures(a, 4);
			assertEquals(3, g.getAdapter().getItem(3)); // four pictures, the fifth position shows the first again
			assertEquals(0, g.getAdapter().getItem(4));
			assertEquals(HEADLINES[0], ((TextView) ((ViewGroup) g.getParent()).getChildAt(1)).getText().toString());
			// Each downloaded headline picture is also stored in the app's files directory under
			// its attachment name.
			assertEquals(320, picture(a, 2).getWidth());
			assertTrue(new File("data/data/" + a.getPackageName() + "/files/att-h004").isFile());
			// A tapped headline opens with its own category code, not the list's "003003".
			g.performItemClick(g.getChildAt(0), 1, 1);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(WMH_NewsDetail_Activity.class.getName(), i.getComponent().getClassName());
			assertEquals("h002", i.getStringExtra("InfoID"));
			assertEquals("003002", i.getStringExtra("CateNum"));

			// The selected column button is disabled and its text white. Selecting column 3 toasts
			// its name and re-enables column 1 with black text.
			Button col1 = (Button) a.findViewById(R.id.lanmu1_btn), col3 = (Button) a.findViewById(R.id.lanmu3_btn);
			assertFalse(col1.isEnabled());
			col3.performClick();
			assertEquals("民生", ShadowToast.getTextOfLatestToast());
			assertFalse(col3.isEnabled());
			assertEquals(Color.WHITE, col3.getCurrentTextColor());
			assertTrue(col1.isEnabled());
			assertEquals(Color.BLACK, col1.getCurrentTextColor());
		}
	}

	@Test
	public void listTabsShowTheirTitleAndNewsAndOpenTheDetail() throws Exception {
		// Titles for PAGES[1] to PAGES[4]; PAGES[0] is the feed tab checked above.
		String[] titles = { "政务公开", "政务服务", "投资创业", "生活服务" };
		for (int t = 0; t < 4; t++) {
			Activity a = open(TabsTest.PAGES[t + 1].asSubclass(Activity.class));
			assertEquals(titles[t], title(a));
			assertEquals(View.INVISIBLE, a.findViewById(R.id.ivTopBarBack).getVisibility());
			assertEquals(NEWEST, row(a, 0));
			// Row 19 is the last row of the first page, so the detail is opened for "n019".
			opensDetail(a, 19, "n019");
		}
	}

	@Test
	public void loginPageLogsInAsTheLoginScreenDoes() {
		WMH_TabViewPager2_Activity a = Robolectric.buildActivity(WMH_TabViewPager2_Activity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.llTopBar).getVisibility());
		a.findViewById(R.id.login).performClick();
		// An empty account is refused on the field itself before any request is made.
		assertEquals("帐号不为空！", ((EditText) a.findViewById(R.id.loginname)).getError().toString());
		((EditText) a.findViewById(R.id.loginname)).setText("zhangsan");
		((EditText) a.findViewById(R.id.loginps)).setText("123456");
		a.findViewById(R.id.login).performClick();
		// The page finishes only after a successful login. The login flag and user id are then in
		// the config, and the next started screen shows the user's details.
		waitFor(a::isFinishing);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", DBFrameUtil.getConfigValue("isLogin"));
		assertEquals("8f1c2a30-0001-4c1e-9a10-000000000001", DBFrameUtil.getConfigValue("userguid"));
		String shown = ((TextView) next(a, WMH_User_Detail_Activity.class).findViewById(R.id.userdetail_txt)).getText().toString();
		assertTrue(shown, shown.contains("姓名:张三"));
	}

	@Test
	public void pullDownAsksForTheFirstPageAndPutsNewerItemsOnTopPullUpAppendsTheNext() {
		WMH_Tab2_Activity a = open(WMH_Tab2_Activity.class);
		// The item is added after the first page was loaded, so only the pull-down can bring it
		// in, and it must land on top above the previous newest.
		NewsServiceProbe.add("n100", "003003", "突发：全市暴雪预警", "2026-12-15 07:00");
		list(a).setSelection(0);
		HomeTest.drag(a.findViewById(R.id.pullToRefreshListView), true, 20, 300);
		waitFor(() -> list(a).getCount() == 21);
		assertEquals("突发：全市暴雪预警", row(a, 0));
		assertEquals(NEWEST, row(a, 1));

		// Selecting row 20 puts the bottom in view, so the upward drag counts as a pull-up that
		// loads the next page.
		list(a).setSelection(20);
		HomeTest.drag(a.findViewById(R.id.pullToRefreshListView), true, 300, 20);
		waitFor(() -> list(a).getCount() == 27); // page 1 now starts with the item that was 20th
		assertEquals("农业：本市农业工作取得新进展（25）", row(a, 26));
	}

	/**
	 * All six list pages that share the paging behaviour checked by the two tests below.
	 */
	static final Class<?>[] LISTS = { WMH_Tab1_Activity.class, WMH_Tab2_Activity.class, WMH_Tab3_Activity.class,
			WMH_Tab4_Activity.class, WMH_Tab5_Activity.class, WMH_TabViewPager0_Activity.class };

	static void pull(Activity a, boolean up) {
		// A pull-up selects the last row and drags from y 300 to 20; a pull-down selects row 0 and
		// drags from 20 to 300.
		list(a).setSelection(up ? list(a).getCount() - 1 : 0);
		HomeTest.drag(a.findViewById(R.id.pullToRefreshListView), true, up ? 300 : 20, up ? 20 : 300);
	}

	@Test
	public void aPullUpThatFailedIsAskedForAgainByTheNextPullUp() {
		for (Class<?> cls : LISTS) {
			Activity a = open(cls.asSubclass(Activity.class));
			// Nothing listens on port 1 of the loopback address, so this pull-up fails. The toasts
			// are reset first, so an older toast with the same text cannot satisfy the wait.
			DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", "http://127.0.0.1:1/MobileService/Service.asmx");
			ShadowToast.reset();
			pull(a, true);
			waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
			DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", TestHelper.WSURL);
			pull(a, true);
			waitFor(() -> list(a).getCount() > 20);
			// Once the URL is restored, row 20 must be the 21st item, which shows the failed page
			// was asked for again rather than skipped.
			assertEquals(cls.getName(), "体育：本市体育工作取得新进展（21）", row(a, 20));
		}
	}

	@Test
	public void aRefreshThatReplacesTheListPagesOnFromItsFirstPage() {
		for (int t = 0; t < LISTS.length; t++) {
			Activity a = open(LISTS[t].asSubclass(Activity.class));
			// The item added last has the latest hour, so it becomes the newest title.
			String top = row(a, 0), newest = "快讯" + t + "-19";
			pull(a, true);
			waitFor(() -> list(a).getCount() > 20);
			for (int i = 0; i < 20; i++) // a whole page of news newer than all shown
				NewsServiceProbe.add("x" + t + "-" + i, "003003", "快讯" + t + "-" + i, String.format("2026-12-%d %02d:00", 20 + t, i));
			pull(a, false);
			waitFor(() -> row(a, 0).equals(newest));
			// A pull-down that returns a whole page of newer items replaces the list, which drops
			// back to 20 rows instead of growing.
			assertEquals(20, list(a).getCount());
			pull(a, true);
			waitFor(() -> list(a).getCount() > 20);
			// The next pull-up must fetch page 1 of the new ordering. The 20 newer items pushed
			// the old top to index 20, so it comes back as row 20.
			assertEquals(LISTS[t].getName(), top, row(a, 20));
		}
	}

	@Test
	public void headPicturesLandInTheSlotOfTheirGuidAndFailuresAreRetriedTwiceInAll() throws Exception {
		NewsServiceProbe.set("h002", "HeadNewsAttachGuid", "att-none"); // the server has no picture for it
		// The counter is taken before the page opens, so every GetInfoHeadPic call is counted.
		AtomicInteger calls = CallProbe.count("GetInfoHeadPic");
		WMH_Tab1_Activity a = open(WMH_Tab1_Activity.class);
		waitFor(() -> calls.get() == 6 && picture(a, 3) != null && picture(a, 2) != null && picture(a, 0) != null);
		// Sleeping, then idling the looper for a second, gives any further retry time to run
		// before the count is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(6, calls.get()); // 4 pictures, then 2 retries of the missing one
		// Slot 1 stays empty, while slots 0, 2 and 3 got their own pictures, so pictures land by
		// guid and not in order of arrival.
		assertNull(picture(a, 1));
	}
}
