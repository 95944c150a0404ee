/*
 * Tests the star on the detail web page, which opens with a url and viewtitle and loads that url.
 * The star stays hidden until the page title arrives, and tapping it stores the page in the news
 * table. The favourites screen lists the stored page, reopens it and lets it be unstarred. open()
 * waits for the star's click listener before returning. star() reads which drawable resource the
 * icon came from, and rows() counts news rows for a url straight from the database.
 */
package com.quaralia.mobileframe.wmh.view.main;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.db.DBHelper;
import com.quaralia.mobileframe.wmh.view.wdsc.WMH_XinYi_Store_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Used by both tests here, and by HomeTest through open().
	 */
	static final String URL = "http://www.city-portal.example/news/h001.html";

	static WMH_MainXinYiDetail_Activity open(String url, String viewtitle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WMH_MainXinYiDetail_Activity.class);
		intent.putExtra("url", url);
		intent.putExtra("viewtitle", viewtitle);
		WMH_MainXinYiDetail_Activity a = Robolectric.buildActivity(WMH_MainXinYiDetail_Activity.class, intent).setup().get();
		// Waiting for the listener keeps a test from tapping the star before it is wired up.
		waitFor(() -> a.getIvTopBarRight().hasOnClickListeners());
		return a;
	}

	static WebView web(WMH_MainXinYiDetail_Activity a) {
		return (WebView) a.findViewById(R.id.wvWebInfo);
	}

	static int star(WMH_MainXinYiDetail_Activity a) {
		// Compares the resource id the star's drawable was created from: img_xy_store means not
		// stored and img_xy_stored means stored.
		return shadowOf(a.getIvTopBarRight().getDrawable()).getCreatedFromResId();
	}

	/** The page's title arrives: the star shows. */
	static void titled(WMH_MainXinYiDetail_Activity a, String title) {
		// Calls the chrome client's onReceivedTitle directly, as a loaded page would.
		shadowOf(web(a)).getWebChromeClient().onReceivedTitle(web(a), title);
	}

	static int rows(String url) {
		// Queries by url through DBHelper, so a duplicate store shows up as a count above 1.
		return new DBHelper(RuntimeEnvironment.getApplication()).query("select * from news where url=?", new String[] { url }).size();
	}

	@Test
	public void starStoresThePageListedInFavouritesAndUnstarRemovesIt() {
		WMH_MainXinYiDetail_Activity a = open(URL, "新闻资讯");
		assertEquals(URL, shadowOf(web(a)).getLastLoadedUrl());
		assertEquals("新闻资讯", a.getTvTopBarTitle().getText().toString());
		assertEquals(R.drawable.img_xy_store, star(a));
		// Before any title arrives the star is already set up as unstored, but it stays GONE.
		assertEquals(View.GONE, a.getIvTopBarRight().getVisibility());
		titled(a, "市政府召开常务会议");
		assertEquals(View.VISIBLE, a.getIvTopBarRight().getVisibility());
		a.getIvTopBarRight().performClick();
		waitFor(() -> star(a) == R.drawable.img_xy_stored);

		ActivityController<WMH_XinYi_Store_Activity> c = Robolectric.buildActivity(WMH_XinYi_Store_Activity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.store_lv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("市政府召开常务会议", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		// The second row field holds the store time, formatted as year-month-day and
		// hours:minutes:seconds.
		assertTrue(((TextView) row.findViewById(R.id.tvPhone)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		shadowOf(lv).performItemClick(0);
		WMH_MainXinYiDetail_Activity b = next(c.get(), WMH_MainXinYiDetail_Activity.class);
		assertEquals(URL, shadowOf(web(b)).getLastLoadedUrl());
		assertEquals("新闻资讯", b.getTvTopBarTitle().getText().toString());
		waitFor(() -> b.getIvTopBarRight().hasOnClickListeners() && star(b) == R.drawable.img_xy_stored);
		b.getIvTopBarRight().performClick();
		waitFor(() -> star(b) == R.drawable.img_xy_store);

		// Pausing and resuming the favourites screen reloads its list, which is empty after the
		// second detail unstarred the page.
		c.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}

	@Test
	public void aQuickSecondTapStoresOnceAndAFollowedLinkIsCheckedAgain() {
		WMH_MainXinYiDetail_Activity a = open(URL, "新闻资讯");
		titled(a, "标题");
		a.getIvTopBarRight().performClick();
		// performClick returns false here, meaning no listener handled the second tap, and the
		// table ends with exactly one row for the url.
		assertFalse(a.getIvTopBarRight().performClick());
		waitFor(() -> star(a) == R.drawable.img_xy_stored);
		assertEquals(1, rows(URL));

		String other = "http://www.city-portal.example/news/h002.html";
		// A followed link resets the star to unstored for the new url, and storing it adds a row
		// under that url.
		shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), other, null);
		waitFor(() -> star(a) == R.drawable.img_xy_store);
		titled(a, "另一页");
		a.getIvTopBarRight().performClick();
		waitFor(() -> star(a) == R.drawable.img_xy_stored);
		assertEquals(1, rows(other));
	}

	@Test
	public void backGoesBackInThePageHistoryThenCloses() {
		WMH_MainXinYiDetail_Activity a = open(URL, "新闻资讯");
		// With two history entries, the first back steps back through goBack and keeps the
		// activity open; the second back finishes it.
		shadowOf(web(a)).pushEntryToHistory(URL);
		shadowOf(web(a)).pushEntryToHistory("http://www.city-portal.example/news/h002.html");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
