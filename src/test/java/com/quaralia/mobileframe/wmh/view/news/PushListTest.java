/*
 * Drives the push-message list, a news list opened with category 075, through real drag gestures
 * against the local server. open waits for the 20-row first page. drag scrolls to the top or
 * bottom row and then feeds the pull-to-refresh view a short synthetic swipe. list and title read
 * rows through the adapter. The tests cover paging on pull-up, merging or replacing on pull-down,
 * retrying a page that failed, and opening a message's page.
 */
package com.quaralia.mobileframe.wmh.view.news;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.NewsServiceProbe;

@RunWith(RobolectricTestRunner.class)
public class PushListTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	/** Opened as the settings row 消息推送 opens it. */
	static WMH_NewsList_Activity open() {
		// Only CateNum and viewtitle are set, the same pair the settings row sends in
		// SettingsHubTest.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WMH_NewsList_Activity.class);
		intent.putExtra("CateNum", "075");
		intent.putExtra("viewtitle", "消息推送");
		WMH_NewsList_Activity a = Robolectric.buildActivity(WMH_NewsList_Activity.class, intent).setup().get();
		// 20 rows is one full first page, and the later counts in these tests build on it.
		waitFor(() -> list(a).getCount() == 20);
		return a;
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	static String title(Activity a, int i) {
		// Builds a fresh row view with no view to reuse, so a title can be read even for rows that
		// are off screen.
		return ((TextView) list(a).getAdapter().getView(i, null, list(a)).findViewById(R.id.tv_news_title)).getText().toString();
	}

	/** Drags the list: downwards at its top refreshes, upwards at its bottom loads the next page. */
	static void drag(Activity a, boolean down) {
		// Selecting the first or last row puts the list at the edge where the pull applies. The
		// 50ms idle lets the selection settle before the touches.
		list(a).setSelection(down ? 0 : list(a).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View v = a.findViewById(R.id.pullToRefreshListView);
		long t = SystemClock.uptimeMillis();
		// A pull-down moves the finger from y 20 to y 300 in five steps 10ms apart and lifts at
		// 60ms. For example, the third MOVE lands at 20 + 280 × 3 / 5 = 188. A pull-up runs the
		// same path backwards.
		float from = down ? 20 : 300, to = down ? 300 : 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void pushMessagesPageUpwardsMergeNewerOnesOnTopAndOpenTheirPage() {
		WMH_NewsList_Activity a = open();
		assertEquals("消息推送", a.getTvTopBarTitle().getText().toString());
		View row = list(a).getAdapter().getView(0, null, list(a));
		// The newest message is row 0, shown with both its title and its time.
		assertEquals("消息推送：第4期政务服务提醒", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
		assertEquals("2026-12-14 12:30", ((TextView) row.findViewById(R.id.tv_news_time)).getText().toString());

		drag(a, false);
		// The second page adds three rows, so its last message sits at index 22.
		waitFor(() -> list(a).getCount() == 23);
		assertEquals("消息推送：第21期政务服务提醒", title(a, 22));

		// Two messages newer than everything listed. The refresh must put the later one first,
		// then the earlier one, then the former top row.
		NewsServiceProbe.add("m101", "075", "停水通知", "2026-12-15 08:00");
		NewsServiceProbe.add("m102", "075", "降温提醒", "2026-12-15 09:00");
		drag(a, true);
		waitFor(() -> list(a).getCount() == 25);
		assertEquals("降温提醒", title(a, 0));
		assertEquals("停水通知", title(a, 1));
		assertEquals("消息推送：第4期政务服务提醒", title(a, 2));

		// Row 1 is m101. The page it opens receives that message's web link and the list's title.
		shadowOf(list(a)).performItemClick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WMH_MainXinYiDetail_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.city-portal.example/news/m101.html", i.getStringExtra("url"));
		assertEquals("消息推送", i.getStringExtra("viewtitle"));
	}

	@Test
	public void aRefreshWithAFullPageOfNewerMessagesReplacesTheList() {
		WMH_NewsList_Activity a = open();
		// i starts at 10, so the ids run from m210 to m229 and the minute field always has two
		// digits. All 20 are newer than the listed messages.
		for (int i = 10; i < 30; i++)
			NewsServiceProbe.add("m2" + i, "075", "新消息" + i, "2026-12-16 08:" + i);
		drag(a, true);
		// A full page of newer messages replaces the list instead of merging into it, leaving
		// exactly 20 rows, newest first.
		waitFor(() -> title(a, 0).equals("新消息29"));
		assertEquals(20, list(a).getCount());
		assertEquals("新消息10", title(a, 19));
	}

	@Test
	public void aPageThatFailedToLoadComesOnTheNextPullUpAndAReplacedListPagesOnFromItsTop() {
		WMH_NewsList_Activity a = open();
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", "http://127.0.0.1:1/MobileService/Service.asmx");
		// This pull-up fails against the unreachable URL. Once the URL is restored, the same
		// second page is asked for again and arrives, giving 23 rows.
		drag(a, false);
		waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", TestHelper.WSURL);
		drag(a, false);
		waitFor(() -> list(a).getCount() == 23);

		for (int i = 10; i < 30; i++)
			NewsServiceProbe.add("m2" + i, "075", "新消息" + i, "2026-12-16 08:" + i);
		drag(a, true);
		waitFor(() -> title(a, 0).equals("新消息29"));
		// After the replacement, paging restarts from the new list's top. The next page is the
		// former first page, so the count reaches 40 and the old top message lands at row 20.
		drag(a, false);
		waitFor(() -> list(a).getCount() > 20);
		assertEquals(40, list(a).getCount());
		assertEquals("消息推送：第4期政务服务提醒", title(a, 20));
	}
}
