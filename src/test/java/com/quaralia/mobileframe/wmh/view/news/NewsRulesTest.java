/*
 * Checks the smaller rules behind the news screens by driving the real activities against the
 * local server that TestHelper.startServer starts. Between steps the tests change that server's
 * data with NewsServiceProbe and the app's settings with DBFrameUtil. Helpers from NewsTest open a
 * detail, read the HTML its WebView was given, feed image taps to its WebViewClient and read the
 * shared text. The offline cases first make one visit while the server is reachable and only then
 * point the service URL where nothing answers. Reversing that order would leave nothing cached to
 * show.
 */
package com.quaralia.mobileframe.wmh.view.news;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.html;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.openDetail;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.shared;
import static com.quaralia.mobileframe.wmh.view.news.NewsTest.tapImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.main.IconImageLoader;
import com.quaralia.mobileframe.wmh.bizlogic.news.SaveImage;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsDetail_PicShow_Activity;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsList_Pic_Activity;
import com.quaralia.mobileframe.wmh.view.newsbyurl.WMH_NewsUrlList_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.NewsServiceProbe;

/** The rules under the news screens: date cut, font size, image tap routing, offline caches, saved file names, link list paging, share texts. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test because each test builds activities that call the server as soon
		// as they are set up.
		TestHelper.startServer();
	}

	@Test
	public void dateIsCutAtTheSpaceOnlyWhenItHasADateSeparatorAndFontFollowsTheSetting() throws Exception {
		// This date has a slash separator and a time, so the detail is expected to show only the
		// part before the space. The second case below has no separator and keeps its whole text,
		// space included.
		NewsServiceProbe.set("n001", "InfoDate", "2026/12/13 08:00");
		// The stored font setting is read when the detail renders. The larger setting is expected
		// as 22px here and the smaller as 16px below, while NewsTest expects 19px with nothing
		// stored.
		DBFrameUtil.setConfigValue(WMH_ConfigKey.CONTENTFONTSIZENAME, "大");
		String html = html(openDetail("n001", "003003"));
		assertTrue(html, html.contains("发布时间: 2026/12/13</div>") && html.contains("font-size:22px;"));

		NewsServiceProbe.set("n001", "InfoDate", "十二月十三日 上午");
		DBFrameUtil.setConfigValue(WMH_ConfigKey.CONTENTFONTSIZENAME, "小");
		html = html(openDetail("n001", "003003"));
		assertTrue(html, html.contains("发布时间: 十二月十三日 上午</div>") && html.contains("font-size:16px;"));
	}

	@Test
	public void videoWithoutMp4ToastsAndNonHttpTapsOpenNothing() throws Exception {
		// On this video item an empty video URL turns an image tap into a toast. The check on the
		// next started activity proves nothing else was launched.
		NewsServiceProbe.set("v002", "videourl", "");
		WMH_NewsDetail_Activity d = openDetail("v002", "002002004");
		tapImage(d, "http://mobile.example/newsimg/v002.png");
		assertEquals("暂不支持此视频的播放，请在电脑端查看!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());

		// An https image address on a picture item is expected to start nothing, unlike the http
		// taps in NewsTest that open the picture screens.
		d = openDetail("p002", "002008");
		tapImage(d, "https://mobile.example/newsimg/p002_1.png");
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void detailShowsTheCachedReplyWhenTheServerCannotBeReached() {
		// This first visit, made while the server is reachable, leaves a copy of p002 behind.
		// Without it the second visit would end like p003 below.
		openDetail("p002", "002008");
		// Points the web service at an address where no server answers, so every later call fails
		// with the timeout toast.
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", "http://127.0.0.1:1/MobileService/Service.asmx");
		String html = html(openDetail("p002", "002008"));
		assertTrue(html, html.contains("<div id='news_title'>新建体育中心落成</div>"));

		// openDetail returns as soon as any toast exists, so old toasts are cleared first to make
		// its wait end on this visit's own toast.
		ShadowToast.reset();
		WMH_NewsDetail_Activity d = openDetail("p003", "002008");
		assertEquals("网络连接超时！", ShadowToast.getTextOfLatestToast());
		// p003 was never fetched, so there is no cached reply and nothing is loaded into the
		// WebView.
		assertNull(shadowOf(d.mWebView).getLastLoadDataWithBaseURL());
	}

	@Test
	public void pictureListShowsItsCachedPageWhenTheServerCannotBeReached() {
		// Opening the list once while online fills its cache. The second open below, after the URL
		// is broken, must show the same first row from that cache.
		NewsListTest.open(WMH_NewsList_Pic_Activity.class, "图片新闻", "002008", 3);
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", "http://127.0.0.1:1/MobileService/Service.asmx");
		WMH_NewsList_Pic_Activity a = NewsListTest.open(WMH_NewsList_Pic_Activity.class, "图片新闻", "002008", 3);
		assertEquals("冬日公园雪景", NewsListTest.text(NewsListTest.row(a, 0), R.id.title));
	}

	@Test
	public void linkListPullDownAsksForTheFirstPageAndMergesTheNewItemOnTop() {
		WMH_NewsUrlList_Activity a = NewsListTest.open(WMH_NewsUrlList_Activity.class, "链接新闻", "003002", 6);
		// Adds an item the list has not seen. The pull-down asks for the first page again, and the
		// list is expected to grow from 6 to 7 rows, with the new item at row 0 and the former
		// first row at row 1.
		NewsServiceProbe.add("h007", "003002", "全市冬季供暖正式启动", "2026-12-15 08:00");
		NewsListTest.drag(a, true);
		waitFor(() -> NewsListTest.list(a).getCount() == 7);
		assertEquals("全市冬季供暖正式启动", NewsListTest.text(NewsListTest.row(a, 0), R.id.tvTitle));
		assertEquals("市政府召开常务会议部署冬季民生保障", NewsListTest.text(NewsListTest.row(a, 1), R.id.tvTitle));
	}

	@Test
	public void aSemicolonStaysInTheSharedTitleAndAnItemWithoutWebPageSharesNoLink() throws Exception {
		// The semicolon is expected to pass into the share text unchanged. That text is the fixed
		// prefix, the title, two spaces and the item's web page link.
		NewsServiceProbe.set("n001", "Title", "通知;第二期");
		WMH_NewsDetail_Activity d = openDetail("n001", "003003");
		d.getTvTopBarRight().performClick();
		assertEquals("//分享城市门户:通知;第二期  http://www.city-portal.example/news/n001.html", shared(d).getStringExtra(Intent.EXTRA_TEXT));

		// Mounted external storage is set before the gallery opens, as NewsTest does for the
		// gallery's save and share.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With InfoWebUrl empty, the share text keeps its two trailing spaces but carries no link,
		// both from the detail and from the gallery.
		NewsServiceProbe.set("h006", "InfoWebUrl", "");
		WMH_NewsDetail_Activity h = openDetail("h006", "003002");
		h.getTvTopBarRight().performClick();
		assertEquals("//分享城市门户:图说：滨湖新区建设一年间  ", shared(h).getStringExtra(Intent.EXTRA_TEXT));
		tapImage(h, "http://mobile.example/newsimg/h006_2.png");
		// The tapped image is the second of three, so the gallery opens on it. Its share then uses
		// that image's title rather than the article title, again with no link.
		WMH_NewsDetail_PicShow_Activity g = next(h, WMH_NewsDetail_PicShow_Activity.class);
		waitFor(() -> ((ViewPager) g.findViewById(R.id.pager)).getAdapter().getCount() == 3);
		g.findViewById(R.id.share).performClick();
		waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
		assertEquals("//分享城市门户:湖滨公园对外开放  ", shared(g).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void galleryWhoseImagesFailedToLoadSavesAndSharesNothing() {
		WMH_NewsDetail_Activity d = openDetail("h006", "003002");
		tapImage(d, "http://mobile.example/newsimg/h006_2.png");
		// The detail has already loaded, so only the gallery's own requests, made after this URL
		// change, fail.
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", "http://127.0.0.1:1/MobileService/Service.asmx");
		WMH_NewsDetail_PicShow_Activity g = next(d, WMH_NewsDetail_PicShow_Activity.class);
		// Waiting for the timeout toast makes sure the gallery's load has failed before save and
		// share are tried.
		waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		g.findViewById(R.id.save).performClick();
		g.findViewById(R.id.share).performClick();
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void saveImageNamesTheFileAfterTheUrlsLastSegmentAndReusesIt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = ApplicationUtils.getAttachStoragePath() + "/newspic/";
		Object[] got = new Object[2];
		// The callback records the bitmap and the path it was handed. The test waits on the path
		// slot as the sign that the load finished.
		SaveImage.SaveImageCallBack cb = (bitmap, path) -> {
			got[0] = bitmap;
			got[1] = path;
		};
		SaveImage.getInstance().loadImage("http://mobile.example/newsimg/p002_1.png", dir, cb);
		waitFor(() -> got[1] != null);
		// The path handed back is the directory that was passed in. The file itself is named after
		// the URL's last segment, here p002_1.png.
		assertEquals(dir, got[1]);
		// 320 is the width of the served image, the same width that awaitBitmap in NewsTest
		// expects.
		assertEquals(320, ((Bitmap) got[0]).getWidth());
		assertTrue(new File(dir + "p002_1.png").length() > 0);

		// Clearing the path slot makes the next wait end only on the second callback.
		got[1] = null;
		// not served: the copy on disk answers
		SaveImage.getInstance().loadImage("http://mobile.example/gone/p002_1.png", dir, cb);
		waitFor(() -> got[1] != null);
		assertNotNull(got[0]);
	}

	@Test
	public void anImageNamedNeitherPngNorJpgLeavesNoEmptyFileAndLoadsAgain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The query string leaves a last segment that ends in neither png nor jpg, which is the
		// case this test covers.
		String url = "http://mobile.example/newsimg/p002_1.png?v=2";
		String dir = ApplicationUtils.getAttachStoragePath() + "/newspic/";
		Bitmap[] got = new Bitmap[1];
		// Loading the same URL twice checks that the first load leaves nothing behind that spoils
		// the second, since both must deliver a bitmap.
		for (int i = 0; i < 2; i++) {
			got[0] = null;
			SaveImage.getInstance().loadImage(url, dir, (bitmap, path) -> got[0] = bitmap);
			waitFor(() -> got[0] != null);
		}
		// No file named after the raw segment, query included, may remain in the picture folder.
		assertFalse(new File(dir + "p002_1.png?v=2").exists());
		for (int i = 0; i < 2; i++) {
			got[0] = null;
			// IconImageLoader gets the same URL with tag "0" and must likewise leave no such file
			// in the Icon folder.
			IconImageLoader.getInstance().loadImage(url, "0", (bitmap, tag) -> got[0] = bitmap);
			waitFor(() -> got[0] != null);
		}
		assertFalse(new File(ApplicationUtils.getAttachStoragePath() + "/Icon/p002_1.png?v=2").exists());
	}
}
