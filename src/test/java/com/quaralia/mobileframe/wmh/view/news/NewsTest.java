/*
 * Exercises the news detail end to end against the local server. openDetail builds the detail from
 * the same extras the lists send and waits for the article. The other helpers read the HTML handed
 * to the WebView, feed image taps straight to its WebViewClient, unwrap the shared intent from the
 * chooser and wait for a loaded bitmap. NewsRulesTest reuses these helpers, so their waits and
 * return values hold for both classes. The two tests walk from an article to its share, single
 * picture and attachment download, and from a tapped image into the gallery's swipe, save and
 * share.
 */
package com.quaralia.mobileframe.wmh.view.news;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsDetail_PicShow_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The news detail, its single picture, attachments and sharing, and the gallery, through the server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Folder of the files the server serves for the mobile.example host. The attachment test
	 * compares the downloaded bytes against a file under it.
	 */
	static final File WWW = new File(StubServer.DATA, "www/mobile.example");

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	/** Opens the detail as the lists open it and waits for the article. */
	static WMH_NewsDetail_Activity openDetail(String infoId, String cateNum) {
		// The extras carry the item id, its category number and IsNeedUrl as the string "0".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WMH_NewsDetail_Activity.class).putExtra("InfoID", infoId)
				.putExtra("CateNum", cateNum).putExtra("IsNeedUrl", "0");
		WMH_NewsDetail_Activity d = Robolectric.buildActivity(WMH_NewsDetail_Activity.class, intent).setup().get();
		// The wait ends on the first of two signs, HTML loaded or any toast shown. A stale toast
		// from earlier would end it at once, so callers expecting the failure path reset toasts
		// first.
		waitFor(() -> shadowOf(d.mWebView).getLastLoadDataWithBaseURL() != null || ShadowToast.getLatestToast() != null);
		return d;
	}

	static String html(WMH_NewsDetail_Activity d) {
		// Throws a NullPointerException when nothing was loaded, so call it only after openDetail
		// returned on the success path.
		return shadowOf(d.mWebView).getLastLoadDataWithBaseURL().data;
	}

	static void tapImage(WMH_NewsDetail_Activity d, String src) {
		// The article's img tags set document.location to their own src when clicked, so a real
		// tap reaches shouldOverrideUrlLoading with the image URL. Calling that method directly
		// skips the page.
		shadowOf(d.mWebView).getWebViewClient().shouldOverrideUrlLoading(d.mWebView, src);
	}

	/** The ACTION_SEND inside the chooser the share stand-in started. */
	static Intent shared(Activity a) {
		// getNextStartedActivity removes the intent from the queue, so a second call for the same
		// share finds nothing.
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static void awaitBitmap(ImageView iv) {
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
		// Matching the served images' width of 320 shows that the downloaded image was set, not
		// just any drawable.
		assertEquals(320, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void detailShowsArticleSharesOpensTappedPictureAndDownloadsAttachment() throws Exception {
		WMH_NewsDetail_Activity d = openDetail("p001", "002008");
		String html = html(d);
		assertTrue(html, html.contains("<div id='news_title'>冬日公园雪景</div><div id='news_outline'>发布时间: 2026-12-12</div><p>冬日公园雪景。</p>"));
		assertTrue(html, html.contains("<img  onclick = \"document.location=this.src\"src=\"http://mobile.example/newsimg/p001_2.png\"/>"));
		// 19px is the size used when no font setting is stored. NewsRulesTest covers the other
		// settings.
		assertTrue(html, html.contains("font-size:19px;"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.bottomBar).getVisibility());
		// The tip shows the attachment count, which the attachment list below must match with two
		// rows.
		assertEquals("2", ((TextView) d.findViewById(R.id.tvAttachTips)).getText().toString());

		d.getTvTopBarRight().performClick();
		Intent send = shared(d);
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("//分享城市门户:冬日公园雪景  http://www.city-portal.example/pic/p001.html", send.getStringExtra(Intent.EXTRA_TEXT));

		tapImage(d, "http://mobile.example/newsimg/p001_2.png");
		// For this picture item the tap opens the single-picture screen, titled with the article
		// title.
		WMH_NewsPic_Activity pic = next(d, WMH_NewsPic_Activity.class);
		assertEquals("冬日公园雪景", ((TextView) pic.findViewById(R.id.tv_newspic_title)).getText().toString());
		awaitBitmap((ImageView) pic.findViewById(R.id.iv_newspic));

		d.findViewById(R.id.rlAttachBlock).performClick();
		EAD_AttachDownload_Activity files = next(d, EAD_AttachDownload_Activity.class);
		ListView lv = (ListView) files.findViewById(R.id.lvAttach);
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(files).peekNextStartedActivity() != null);
		// The file is stored in a folder named after the item id and under its display name, while
		// its bytes must equal the server's notice.txt.
		File f = new File(ApplicationUtils.getAttachStoragePath() + "/p001/活动说明.txt");
		assertArrayEquals(Files.readAllBytes(new File(WWW, "newsfile/p001/notice.txt").toPath()), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void galleryStartsAtTappedImageSwipesSavesAndSharesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WMH_NewsDetail_Activity d = openDetail("h006", "003002");
		tapImage(d, "http://mobile.example/newsimg/h006_2.png");
		WMH_NewsDetail_PicShow_Activity g = next(d, WMH_NewsDetail_PicShow_Activity.class);
		ViewPager pager = (ViewPager) g.findViewById(R.id.pager);
		// The adapter fills in after the gallery's request returns, so the pager is checked only
		// once all three images are known.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		// h006_2 is the second of three images, so the pager starts at index 1.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		// Idling the main looper lets the pager lay out the new page before its children are
		// searched.
		shadowOf(g.getMainLooper()).idle();
		View page = pager.getChildAt(0);
		// ViewPager children are not ordered by item index, so the page is found by its title.
		for (int i = 0; i < pager.getChildCount(); i++)
			if ("首批企业入驻新区".equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_photo_title)).getText().toString()))
				page = pager.getChildAt(i);
		assertEquals("首批企业入驻新区", ((TextView) page.findViewById(R.id.tv_photo_title)).getText().toString());
		awaitBitmap((ImageView) page.findViewById(R.id.iv_photo));

		g.findViewById(R.id.save).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The saved file takes the image URL's last segment as its name, inside the newspic
		// folder.
		File saved = new File(ApplicationUtils.getAttachStoragePath() + "/newspic/h006_3.png");
		assertTrue(saved.length() > 0);

		g.findViewById(R.id.share).performClick();
		waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
		Intent send = shared(g);
		assertEquals("//分享城市门户:首批企业入驻新区  http://www.city-portal.example/news/h006.html", send.getStringExtra(Intent.EXTRA_TEXT));
		// The share attaches the saved file itself as its stream, which is why the share comes
		// after the save here.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
