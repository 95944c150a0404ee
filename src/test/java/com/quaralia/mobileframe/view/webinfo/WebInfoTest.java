/*
 * Drives the web-info screens under Robolectric against a stub server. A data sync started from
 * the settings screen stores the categories, and the category fragment then drills down to a list
 * activity. That list searches, refreshes and pages, and its detail activity posts feedback with a
 * downloaded file attached. The helpers build each screen in the order the app reaches it, so
 * categories() has to run before openCategory(). Lists and details load asynchronously, so each
 * assertion on fetched data follows a waitFor on a row count or a title.
 */
package com.quaralia.mobileframe.view.webinfo;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static com.quaralia.mobileframe.wmh.view.news.NewsListTest.drag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.EpointFragmentActivity;
import com.quaralia.mobileframe.view.setting.EAD_Setting_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.InfoServiceProbe;
import stubserver.Reply;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebInfoTest {

	@Before
	public void setUp() throws Exception {
		// The stub server is started before each test, ahead of any activity that fetches on
		// setup.
		TestHelper.startServer();
		// A fixed userguid is stored before any screen is built, so every screen in a test runs as
		// the same user.
		DBFrameUtil.setConfigValue("userguid", "8f1c2a30-0001-4c1e-9a10-000000000001");
	}

	/**
	 * Reads a TextView's text by id; the cast fails with ClassCastException if the id belongs to
	 * another kind of view.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Inflates every row through getView with no recycled view, so it reads all rows and not only
	 * those laid out on screen. With an adapter of 3, s has length 3 and s[i] is the text under id
	 * in row i.
	 */
	static String[] rows(ListView lv, int id) {
		String[] s = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
		return s;
	}

	/** The category screen after a data sync (in the settings) has stored the categories. */
	static EpointFragmentActivity categories() {
		// The click starts the sync, and any text in tvSjtbInfo is taken as the sign that it
		// finished; the category fragment built afterwards reads what the sync stored.
		EAD_Setting_Activity settings = Robolectric.buildActivity(EAD_Setting_Activity.class).setup().get();
		settings.findViewById(R.id.rlSjtbBlock).performClick();
		waitFor(() -> text(settings, R.id.tvSjtbInfo).length() > 0);
		// The host activity chooses its fragment from the class name in the "fragment" extra.
		Intent intent = new Intent().putExtra("fragment", EAD_WebInfoCategoryList_Fragment.class.getName());
		return Robolectric.buildActivity(EpointFragmentActivity.class, intent).setup().get();
	}

	static EpointWebInfoListActivity openCategory(EpointFragmentActivity cats, int... path) {
		ListView lv = (ListView) cats.findViewById(R.id.lv);
		// Each index is clicked on the list as it stands after the previous click, so path walks
		// down the levels. At the top level index 1 shows subcategories in place, while index 0
		// opens a list at once.
		for (int i : path)
			lv.performItemClick(null, i, i);
		// next picks up the list activity that the category screen started, and the wait ensures
		// callers get its first page already loaded.
		EpointWebInfoListActivity list = next(cats, EpointWebInfoListActivity.class);
		waitFor(() -> list.lv.getCount() > 0);
		return list;
	}

	static void search(Activity a, String keyWord) {
		((EditText) a.findViewById(R.id.etKeyWord)).setText(keyWord);
		// Does not wait for the reply; callers wait on the row count themselves.
		a.findViewById(R.id.btSearch).performClick();
	}

	/** A file the user has downloaded, as the attachment chooser lists it. */
	static void downloaded(String name) throws Exception {
		// The file is written under t1 in the attach storage path and registered with addAttach,
		// so the chooser behind btAttach offers it as item 0.
		String path = ApplicationUtils.getAttachStoragePath() + "/t1/" + name;
		IOHelp.saveFile("已自查".getBytes("UTF-8"), path);
		Map<String, Object> file = new HashMap<String, Object>();
		file.put("FilePath", path);
		file.put("FromType", "信息");
		file.put("FromTitle", "");
		EpointDownloadUtils.addAttach(file);
	}

	@Test
	public void categoriesDrillDownToTheirLists() {
		EpointFragmentActivity cats = categories();
		ListView lv = (ListView) cats.findViewById(R.id.lv);
		assertArrayEquals(new String[] { "通知公告", "部门动态", "政策法规" }, rows(lv, R.id.tvInfo));
		// The drill-down replaces the rows of the same ListView instead of opening a new screen.
		lv.performItemClick(null, 1, 1);
		assertArrayEquals(new String[] { "办公室动态", "信息中心动态" }, rows(lv, R.id.tvInfo));
		EpointWebInfoListActivity list = openCategory(cats, 1);
		assertEquals("信息中心动态", text(list, R.id.tvTopBarTitle));
		// The list knows its category only through the categoryguid extra, which is c22 for the
		// second child.
		assertEquals("c22", list.getIntent().getStringExtra("categoryguid"));
		assertArrayEquals(new String[] { "政务云平台完成迁移" }, rows(list.lv, R.id.tvTitle));
	}

	@Test
	public void searchThenPostAFeedbackWithAnAttachment() throws Exception {
		EpointWebInfoListActivity list = openCategory(categories(), 0);
		// The first category holds five items. Row 0 shows a department in tvFeedBack plus both
		// the unread and the attachment marks, while row 1 shows a reply count there instead.
		assertEquals(5, list.lv.getCount());
		View first = list.lv.getAdapter().getView(0, null, list.lv);
		assertEquals("2026-12-10", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("办公室", ((TextView) first.findViewById(R.id.tvFeedBack)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivUnread).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivAttach).getVisibility());
		assertEquals("1条回复", rows(list.lv, R.id.tvFeedBack)[1]);

		((EditText) list.findViewById(R.id.etKeyWord)).setText("安全");
		list.findViewById(R.id.btSearch).performClick();
		waitFor(() -> list.lv.getCount() == 1);
		list.lv.performItemClick(null, 0, 0);
		// Opening an item goes through startActivityForResult with request code 1001. Robolectric
		// does not launch the detail, so it is built by hand from that intent.
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1001, started.requestCode);
		EAD_WebInfoDetail_Activity detail = Robolectric.buildActivity(EAD_WebInfoDetail_Activity.class, started.intent).setup().get();
		waitFor(() -> text(detail, R.id.tvFeedBackTitle).equals("回复(1)"));
		assertEquals("关于开展安全检查的通知", text(detail, R.id.tvTitle));
		assertEquals("信息详情", text(detail, R.id.tvTopBarTitle));

		// The file must be registered before btAttach is tapped, because the chooser lists what
		// exists at that moment.
		downloaded("说明.txt");
		detail.findViewById(R.id.btAttach).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("说明.txt;", text(detail, R.id.tvSendAttach));
		detail.findViewById(R.id.btSend).performClick();
		// An attachment alone is refused: empty reply text produces a toast and nothing is posted.
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.etFeedBack)).setText("办公室已自查 <完毕>");
		detail.findViewById(R.id.btSend).performClick();
		waitFor(() -> text(detail, R.id.tvFeedBackTitle).equals("回复(2)"));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		String last = ((TextView) ((LinearLayout) detail.findViewById(R.id.llFeedBack)).getChildAt(1)).getText().toString();
		// The new reply is child 1 of llFeedBack and reads sender, text and an attachment line
		// separated by newlines; the angle brackets come back unescaped.
		assertTrue(last, last.startsWith("张三") && last.endsWith("\n办公室已自查 <完毕>\n附件：说明.txt"));

		// The item is posted before RESULT_OK is delivered, so the reload the list does on that
		// result already includes it. With the keyword still set, only the two matching items
		// appear, newest first.
		InfoServiceProbe.post("i106", "c1", "关于开展安全生产月活动的通知", "2026-12-12 09:00:00");
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> list.lv.getCount() == 2);
		assertArrayEquals(new String[] { "关于开展安全生产月活动的通知", "关于开展安全检查的通知" }, rows(list.lv, R.id.tvTitle));
		// A fresh list from the same intent has no keyword and shows all six items. Row 2, the
		// item just replied to, now counts two replies and no longer shows the unread mark.
		EpointWebInfoListActivity again = Robolectric.buildActivity(EpointWebInfoListActivity.class, list.getIntent()).setup().get();
		waitFor(() -> again.lv.getCount() == 6);
		assertEquals("2条回复", rows(again.lv, R.id.tvFeedBack)[2]);
		assertEquals(View.GONE, again.lv.getAdapter().getView(2, null, again.lv).findViewById(R.id.ivUnread).getVisibility());
	}

	@Test
	public void aFeedbackAttachmentNamedWithAnAmpersandIsSent() throws Exception {
		downloaded("纪要&附表.txt");
		// The detail is opened directly by InfoGuid, with no list and no request code behind it.
		Intent intent = new Intent().putExtra("InfoGuid", "i101");
		EAD_WebInfoDetail_Activity detail = Robolectric.buildActivity(EAD_WebInfoDetail_Activity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.tvFeedBackTitle).equals("回复(0)"));
		detail.findViewById(R.id.btAttach).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) detail.findViewById(R.id.etFeedBack)).setText("A&B");
		detail.findViewById(R.id.btSend).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(detail, R.id.tvFeedBackTitle).equals("回复(1)"));
		String last = ((TextView) ((LinearLayout) detail.findViewById(R.id.llFeedBack)).getChildAt(0)).getText().toString();
		// The ampersand survives in both the text and the file name. The reply is child 0 because
		// the item had none before.
		assertTrue(last, last.endsWith("\nA&B\n附件：纪要&附表.txt"));
	}

	@Test
	public void searchRefreshAndPagingKeepToTheKeywordAndThePages() throws Exception {
		EpointWebInfoListActivity list = openCategory(categories(), 0);
		// Setting pagesize to 2 before the empty search makes that search reload the first page as
		// two rows. drag(list, false) then loads the next page and drag(list, true) refreshes, as
		// the counts show.
		list.pagesize = 2;
		search(list, "");
		waitFor(() -> list.lv.getCount() == 2);
		// The stubbed failure makes the next page request show its error as a toast. After reset
		// the same drag loads page two, so a failed page is fetched again rather than skipped.
		StubServer.register("WebInfo_GetView", p -> Reply.fail("网络异常"));
		drag(list, false);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.reset();
		drag(list, false);
		waitFor(() -> list.lv.getCount() > 2);
		assertEquals("关于召开年度总结会议的通知", rows(list.lv, R.id.tvTitle)[2]);

		search(list, "会议");
		// the keyboard goes and the list grows, laid out before the reply comes
		list.lv.layout(0, 0, list.lv.getWidth(), list.lv.getHeight() + 100);
		waitFor(() -> list.lv.getCount() == 1);
		// After the keyword search leaves one row, a new matching item is posted. The refresh then
		// replaces the list with both items, newest first, so the refresh keeps the keyword.
		InfoServiceProbe.post("n1", "c1", "关于召开专题会议的通知", "2026-12-20 09:00:00");
		drag(list, true);
		waitFor(() -> list.lv.getCount() > 1);
		assertArrayEquals(new String[] { "关于召开专题会议的通知", "关于召开年度总结会议的通知" }, rows(list.lv, R.id.tvTitle));

		search(list, "通知");
		waitFor(() -> list.lv.getCount() == 2);
		// Two pages of two give four rows. The third page holds only one more matching item, so
		// the count stops at five.
		drag(list, false);
		waitFor(() -> list.lv.getCount() == 4);
		list.lv.setSelection(3);
		drag(list, false);
		waitFor(() -> list.lv.getCount() == 5);
		// Two newer items are posted before the refresh. The refresh drops back to a single page
		// of two, and the next page continues from that new first page instead of from the old
		// page count.
		InfoServiceProbe.post("n2", "c1", "关于年终结算的通知", "2026-12-21 09:00:00");
		InfoServiceProbe.post("n3", "c1", "关于春节值班的通知", "2026-12-22 09:00:00");
		list.lv.setSelection(0);
		drag(list, true);
		waitFor(() -> list.lv.getCount() == 2);
		drag(list, false);
		waitFor(() -> list.lv.getCount() > 2);
		assertArrayEquals(new String[] { "关于春节值班的通知", "关于年终结算的通知", "关于召开专题会议的通知", "关于元旦放假安排的通知" },
				rows(list.lv, R.id.tvTitle));
	}
}
