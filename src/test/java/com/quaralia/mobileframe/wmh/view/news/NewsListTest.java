/*
 * Opens the picture, link and video lists as the main screen does, using the "viewtitle" and
 * "CateNum" extras, and waits for their first page from the stub server. Synthetic drags on the
 * pull-to-refresh view trigger refresh and paging, and next takes the detail activity a tap
 * started. Helpers from NewsTest await images, report what a share started and tap a web image.
 * The type chooser is checked to open both lists and to close on a touch.
 */
package com.quaralia.mobileframe.wmh.view.news;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.WWW;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.awaitBitmap;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.shared;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.tapImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaralia.TestHelper;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsList_Pic_Activity;
import com.quaralia.mobileframe.wmh.view.news.video.WMH_NewsList_Video_Activity;
import com.quaralia.mobileframe.wmh.view.news.video.WMH_Video_Play_Activity;
import com.quaralia.mobileframe.wmh.view.newsbyurl.WMH_NewsUrlDetail_Activity;
import com.quaralia.mobileframe.wmh.view.newsbyurl.WMH_NewsUrlList_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.NewsServiceProbe;

/** The picture, link and video lists and the type chooser, through the server. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	/** Opens a list as WMH_Main_Activity does and waits for its first page. */
	static <T extends Activity> T open(Class<T> cls, String title, String cateNum, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("viewtitle", title).putExtra("CateNum", cateNum);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		waitFor(() -> list(a).getCount() == rows);
		return a;
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Drags the list: downwards at its top refreshes, upwards at its bottom loads the next page. */
	public static void drag(Activity a, boolean down) {
		View v = a.findViewById(R.id.pullToRefreshListView);
		// Pending main-looper work such as a setSelection runs before the gesture starts, so the
		// drag begins from the intended scroll position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		float from = down ? 20 : 300, to = down ? 300 : 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Five moves 10 ms apart each cover a fifth of the distance. A downward drag passes y 76,
		// 132, 188, 244 and 300, and the up event follows at 60 ms.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void pictureListPagesMergesNewerItemsAndOpensTheArticle() {
		// The 18 added items are newer than the served ones, with the latest hour last. They fill
		// rows 0 to 17 newest-first, and the first served picture item falls to row 18.
		for (int i = 1; i <= 18; i++)
			NewsServiceProbe.add("pn" + i, "002008", "组图" + i, String.format("2026-12-13 %02d:00", i));
		WMH_NewsList_Pic_Activity a = open(WMH_NewsList_Pic_Activity.class, "图片新闻", "002008", 20);
		assertEquals("组图18", text(row(a, 0), R.id.title));
		View p001 = row(a, 18);
		assertEquals("冬日公园雪景", text(p001, R.id.title));
		awaitBitmap((ImageView) p001.findViewById(R.id.newsimg_big));
		awaitBitmap((ImageView) p001.findViewById(R.id.newsimg2));

		list(a).setSelection(19);
		drag(a, false);
		// The next page adds a single row, giving 21.
		waitFor(() -> list(a).getCount() == 21);
		assertEquals("夜色中的滨江大道", text(row(a, 20), R.id.title));

		list(a).setSelection(0);
		NewsServiceProbe.add("pn19", "002008", "组图19", "2026-12-13 20:00");
		drag(a, true);
		// The newer item goes on top and shifts every row down by one, so the count is 22.
		waitFor(() -> list(a).getCount() == 22);
		assertEquals("组图19", text(row(a, 0), R.id.title));
		assertEquals("组图18", text(row(a, 1), R.id.title));

		// The served item that was row 18 is now row 19 after the insertion.
		list(a).performItemClick(null, 19, 19);
		WMH_NewsDetail_Activity d = next(a, WMH_NewsDetail_Activity.class);
		assertEquals("p001", d.InfoID);
		assertEquals("002008", d.CateNum);
		waitFor(() -> shadowOf(d.mWebView).getLastLoadDataWithBaseURL() != null);
		// The attachment badge shows how many attachments the detail has.
		assertEquals("2", ((TextView) d.findViewById(R.id.tvAttachTips)).getText().toString());
	}

	@Test
	public void linkListStartsWithTheNewestItemAndOpensItsPage() {
		WMH_NewsUrlList_Activity a = open(WMH_NewsUrlList_Activity.class, "链接新闻", "003002", 6);
		assertEquals("市政府召开常务会议部署冬季民生保障", text(row(a, 0), R.id.tvTitle));
		assertEquals("2026-12-14 09:10", text(row(a, 0), R.id.tvPhone));

		list(a).performItemClick(null, 1, 1);
		WMH_NewsUrlDetail_Activity d = next(a, WMH_NewsUrlDetail_Activity.class);
		WebView web = (WebView) d.findViewById(R.id.content);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://www.city-portal.example/news/h002.html", shadowOf(web).getLastLoadedUrl());
		d.getTvTopBarRight().performClick();
		// The share text joins the headline and the page address.
		assertEquals("//分享城市门户:城市轨道交通三号线开通试运营  http://www.city-portal.example/news/h002.html", shared(d).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void videoListOpensTheItemWhoseImagePlaysTheServedFile() throws Exception {
		WMH_NewsList_Video_Activity a = open(WMH_NewsList_Video_Activity.class, "视频新闻", "002002004", 2);
		View first = row(a, 0);
		assertEquals("视频：市民服务中心一站式办理", text(first, R.id.tv_videonews_title));
		assertEquals("2026-12-13 18:00", text(first, R.id.tv_videonews_time));
		awaitBitmap((ImageView) first.findViewById(R.id.iv_videonews_img));

		list(a).performItemClick(null, 0, 0);
		WMH_NewsDetail_Activity d = next(a, WMH_NewsDetail_Activity.class);
		waitFor(() -> shadowOf(d.mWebView).getLastLoadDataWithBaseURL() != null);
		// Tapping the video's image in the detail page starts the player.
		tapImage(d, "http://mobile.example/newsimg/v001.png");
		WMH_Video_Play_Activity player = next(d, WMH_Video_Play_Activity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals("http://mobile.example/newsvideo/v001.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The bytes fetched from the player's URI must match the file under WWW, so the URI points
		// to a file the stub server really serves.
		assertArrayEquals(Files.readAllBytes(new File(WWW, "newsvideo/v001.mp4").toPath()),
				new URL(video.getVideoURIString()).openStream().readAllBytes());
	}

	@Test
	public void chooserOpensBothListsAndClosesOnAnOutsideTouch() {
		int[] ids = { R.id.ll_pic, R.id.ll_video };
		Class<?>[] lists = { WMH_NewsList_Pic_Activity.class, WMH_NewsList_Video_Activity.class };
		int[] rows = { 3, 2 };
		String[] titles = { "图片新闻", "视频新闻" };
		for (int i = 0; i < 2; i++) {
			WMH_NewsTypeDialog_Activity c = Robolectric.buildActivity(WMH_NewsTypeDialog_Activity.class).setup().get();
			c.findViewById(ids[i]).performClick();
			assertTrue(c.isFinishing());
			Activity l = next(c, lists[i].asSubclass(Activity.class));
			int n = rows[i];
			waitFor(() -> list(l).getCount() == n);
			assertEquals(titles[i], ((TextView) l.findViewById(R.id.tvTopBarTitle)).getText().toString());
		}
		WMH_NewsTypeDialog_Activity c = Robolectric.buildActivity(WMH_NewsTypeDialog_Activity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		// A touch at (2, 2) falls outside the chooser's content and finishes it.
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		assertTrue(c.isFinishing());
	}
}
