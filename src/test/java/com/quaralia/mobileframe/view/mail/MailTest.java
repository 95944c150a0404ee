/*
 * Robolectric tests for the mail list fragment, the mail detail screen and the compose screen, run
 * against a stub server whose canned inbox for ZHANGSAN holds 22 mails and returns them 20 per
 * page. The "userguid" config value picks whose mailbox is loaded; it is set to ZHANGSAN before
 * each test and switched to LISI to see the receiving side. Helpers drive the pull-to-refresh list
 * with synthetic drags, wait for row counts, read list dialogs and toasts, and send() makes LISI
 * post a mail through Mail_Send_Task, so the server's inbox grows between loads.
 */
package com.quaralia.mobileframe.view.mail;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.mail.task.Mail_Send_Task;
import com.quaralia.mobileframe.view.EpointFragmentActivity;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Reply;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

	/**
	 * Guids the stub server knows as users; the "userguid" config value decides which of them the
	 * list screens load for.
	 */
	static final String ZHANGSAN = "8f1c2a30-0001-4c1e-9a10-000000000001";
	static final String LISI = "8f1c2a30-0002-4c1e-9a10-000000000002";

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
		// Each test starts out as ZHANGSAN, whose inbox the assertions describe.
		DBFrameUtil.setConfigValue("userguid", ZHANGSAN);
	}

	/**
	 * Advances the main looper 50 ms so pending layout and posted work run before touches are
	 * dispatched.
	 */
	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Builds the host activity with the mail list fragment and waits until the first load shows
	 * rows entries, 20 for ZHANGSAN's inbox.
	 */
	static EpointFragmentActivity open(int rows) {
		Intent intent = new Intent().putExtra("fragment", EAD_MailMainList_Fragment.class.getName());
		EpointFragmentActivity a = Robolectric.buildActivity(EpointFragmentActivity.class, intent).setup().get();
		waitFor(() -> list(a).getCount() == rows);
		return a;
	}

	/**
	 * PullToRefreshListView wraps an inner ListView; counts, selections and clicks all go to that
	 * inner list.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mail_pullToRefreshListView)).getRefreshableView();
	}

	/** Row i as the list's adapter draws it. */
	static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * A row counts as unread only while its ivUnread marker is visible.
	 */
	static boolean unread(View row) {
		return row.findViewById(R.id.ivUnread).getVisibility() == View.VISIBLE;
	}

	/** Drags over the pull-to-refresh list: downwards at its top refreshes, upwards at its bottom loads more. */
	static void drag(Activity a, boolean down) {
		// Five equal MOVE steps 10 ms apart, then UP at 60 ms; dragging down goes y 20 → 76 → 132
		// → 188 → 244 → 300, and up runs the same points in reverse.
		View v = a.findViewById(R.id.mail_pullToRefreshListView);
		tick();
		long t = SystemClock.uptimeMillis();
		float from = down ? 20 : 300, to = down ? 300 : 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** A long press, which the list consumes (it must not also open the mail). */
	static void longPress(Activity a, int i) {
		// The listener must return true, meaning the long press was consumed.
		assertTrue(list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, i, i));
	}

	/**
	 * Clicks a segment button and waits for the reload; in these tests btSeg1 shows the inbox (20
	 * rows) and btSeg2 the outbox.
	 */
	static void segment(Activity a, int id, int rows) {
		a.findViewById(id).performClick();
		waitFor(() -> list(a).getCount() == rows);
	}

	/** The items of the list dialog shown last (waits for it: a task's progress dialog may come first). */
	static String[] menu() {
		// Polls until the latest alert dialog has a ListView, then reads each item's label through
		// the adapter.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String[] items = new String[d.getListView().getAdapter().getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = d.getListView().getAdapter().getItem(i).toString();
		return items;
	}

	static void choose(int item) {
		// Clicks an item of whatever alert dialog is latest at the time of the call.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void toast(String text) {
		// Polls because toasts come after background tasks; it compares the full text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Li Si sends Zhang San a mail. */
	static void send(EpointFragmentActivity a, String subject) {
		// Starts from the activity's pass map and overrides userguid with LISI, so the mail is
		// sent as LISI while the app stays logged in as ZHANGSAN; receivers are
		// semicolon-terminated lists.
		HashMap<String, Object> params = ApplicationUtils.getPassMap(a);
		params.put("userguid", LISI);
		params.put("Subject", subject);
		params.put("Content", "");
		params.put("ReceiverGuids", ZHANGSAN + ";");
		params.put("ReceiverNames", "张三;");
		// Nothing is called on the task after construction; the end of the send is detected by the
		// latest dialog no longer showing.
		new Mail_Send_Task(a, params, 9, true);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Pulls up at row i, the list's end, and waits for the load to end. */
	static void loadMore(Activity a, int i) {
		// Selecting row i puts the list at its end so an upward drag loads the next page; the wait
		// ends when the footer no longer shows its loading text, whether the load worked or
		// failed.
		list(a).setSelection(i);
		drag(a, false);
		View v = a.findViewById(R.id.mail_pullToRefreshListView);
		waitFor(() -> !text(v, R.id.pull_to_load_footer_hint_textview).equals("正在加载数据..."));
	}

	/** Pulls down at the top and waits for the refresh to end. */
	static void refresh(Activity a) {
		list(a).setSelection(0);
		drag(a, true);
		// The header is the pull view's first child, and its first TextView carries the refreshing
		// text that the wait watches.
		ViewGroup header = (ViewGroup) ((ViewGroup) a.findViewById(R.id.mail_pullToRefreshListView)).getChildAt(0);
		waitFor(() -> !((TextView) header.getChildAt(0)).getText().toString().startsWith("正在刷新"));
	}

	@Test
	public void inboxPagesSearchesAndMergesNewMail() {
		EpointFragmentActivity a = open(20);
		View first = row(a, 0);
		assertEquals("信息报送（第22期）", text(first, R.id.tvTitle));
		assertEquals("王五", text(first, R.id.tvFeedBack));
		assertEquals("2026-10-22 09:21", text(first, R.id.tvTime));
		assertTrue(unread(first));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivAttach).getVisibility());
		assertTrue(!unread(row(a, 19)));

		// Row 19 is the last of the first page; an upward drag there fetches the last 2 of the 22
		// mails and the footer reports the end.
		list(a).setSelection(19);
		drag(a, false);
		waitFor(() -> list(a).getCount() == 22);
		assertEquals("工作周报（第1期）", text(row(a, 21), R.id.tvTitle));
		assertEquals("已经到底啦", text(a.findViewById(R.id.mail_pullToRefreshListView), R.id.pull_to_load_footer_hint_textview));

		// After one new mail, pulling down merges it at the top: 23 rows, with the former first
		// row now second.
		send(a, "新的通知");
		list(a).setSelection(0);
		tick();
		drag(a, true);
		waitFor(() -> list(a).getCount() == 23);
		assertEquals("新的通知", text(row(a, 0), R.id.tvTitle));
		assertEquals("李四", text(row(a, 0), R.id.tvFeedBack));
		assertEquals("信息报送（第22期）", text(row(a, 1), R.id.tvTitle));

		((EditText) a.findViewById(R.id.etKeyWord)).setText("会议");
		a.findViewById(R.id.btSearch).performClick();
		waitFor(() -> list(a).getCount() == 3);
		assertEquals("会议通知（第18期）", text(row(a, 0), R.id.tvTitle));
	}

	@Test
	public void pagingGoesOnAfterAFailedLoadAndAfterARefresh() throws Exception {
		EpointFragmentActivity a = open(20);
		// The failing handler makes the next page load fail with a toast; after reset, the same
		// pull still brings exactly 22 rows, so the failure neither advanced nor repeated the
		// page.
		StubServer.register("Mail_GetList", p -> Reply.fail("网络异常"));
		loadMore(a, 19);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		StubServer.reset();
		loadMore(a, 19);
		assertEquals(22, list(a).getCount());

		// 18 more mails make 40 in all, two full pages; after a refresh, loading at row 39 still
		// gives 40, so the refresh reset paging without duplicating or skipping rows.
		for (int i = 1; i <= 18; i++)
			send(a, "补充通知" + i);
		EpointFragmentActivity b = open(20);
		loadMore(b, 19);
		assertEquals(40, list(b).getCount());
		refresh(b);
		loadMore(b, 39);
		assertEquals(40, list(b).getCount());

		// 20 more mails make 60; the refresh shows only the newest 20, and the next page starts at
		// row 20 with "补充通知18", the newest of the earlier batch, so paging restarted from the top.
		for (int i = 1; i <= 20; i++)
			send(a, "紧急通知" + i);
		refresh(b);
		assertEquals(20, list(b).getCount());
		loadMore(b, 19);
		assertEquals("补充通知18", text(row(b, 20), R.id.tvTitle));
	}

	@Test
	public void deleteFromInboxAndRecallFromOutbox() {
		EpointFragmentActivity a = open(20);
		// Long-pressing an inbox mail offers delete and cancel; after confirming, 19 rows remain,
		// and switching segments reloads 20 rows without the deleted mail.
		longPress(a, 0);
		assertArrayEquals(new String[] { "删除", "取消" }, menu());
		choose(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除请按确定，否则请取消", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功!");
		assertEquals(19, list(a).getCount());
		assertEquals("培训报名（第21期）", text(row(a, 0), R.id.tvTitle));
		segment(a, R.id.btSeg2, 2);
		segment(a, R.id.btSeg1, 20);
		assertEquals("培训报名（第21期）", text(row(a, 0), R.id.tvTitle));

		segment(a, R.id.btSeg2, 2);
		assertEquals("年终考核安排", text(row(a, 1), R.id.tvTitle));
		// An outbox row shows the unread marker while a receiver has not yet read the mail.
		assertTrue(unread(row(a, 1)));
		longPress(a, 1);
		// The receiver list shows each receiver with a sign time or as unsigned.
		assertArrayEquals(new String[] { "李四(2026-11-25 16:20)", "王五(未签收)" }, menu());
		choose(0);
		choose(1);
		// After the two picks the recall menu must be the latest list dialog; recalling clears the
		// outbox row's unread marker once the segments reload.
		assertArrayEquals(new String[] { "收回", "取消" }, menu());
		choose(0);
		toast("收回成功!");
		segment(a, R.id.btSeg1, 20);
		segment(a, R.id.btSeg2, 2);
		assertTrue(!unread(row(a, 1)));
	}

	@Test
	public void openAMailMarksItReadAndListsItsAttachment() {
		EpointFragmentActivity a = open(20);
		list(a).performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).peekNextStartedActivity();
		// The click passes the mail type "100000" and the row index to the detail screen.
		assertEquals("100000", intent.getStringExtra("MailType"));
		assertEquals(0, intent.getIntExtra("MailIndex", -1));
		EAD_MailDetail_PhoneActivity detail = next(a, EAD_MailDetail_PhoneActivity.class);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tvSubject).length() > 0);
		assertEquals("信息报送（第22期）", text(detail.getWindow().getDecorView(), R.id.tvSubject));
		assertEquals("发件人：王五", text(detail.getWindow().getDecorView(), R.id.tvFrom));
		assertEquals("收件人：张三;", text(detail.getWindow().getDecorView(), R.id.tvTo));
		detail.findViewById(R.id.tvAttach).performClick();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> files = (List<Map<String, Object>>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("FileList");
		assertEquals("报名表.txt", files.get(0).get("FileName"));
		assertEquals("http://mobile.example/MobileService/attach/signup.txt", files.get(0).get("FileUrl"));

		// The cached row and a freshly loaded list both show the mail as read, so the change
		// reaches the server's data and not only the row on screen.
		assertTrue(!unread(row(a, 0)));
		assertTrue(!unread(row(open(20), 0)));
	}

	@Test
	public void writeAMailToAColleagueWhoReadsIt() {
		EpointFragmentActivity box = open(20);
		// The top-bar icon opens compose; ivAddPerson opens the person chooser, which lists 6
		// people, and row 1 becomes the receiver.
		box.findViewById(R.id.ivTopBarRight).performClick();
		EAD_MailSend_PhoneActivity send = next(box, EAD_MailSend_PhoneActivity.class);
		send.findViewById(R.id.ivAddPerson).performClick();
		EAD_PersonChoose_Activity chooser = next(send, EAD_PersonChoose_Activity.class);
		ListView people = (ListView) chooser.findViewById(R.id.lvPerson);
		waitFor(() -> people.getCount() == 6);
		people.performItemClick(null, 1, 1);
		chooser.getTvTopBarRight().performClick();
		assertEquals("李四;", ((TextView) send.findViewById(R.id.tvReceivers)).getText().toString());
		((EditText) send.findViewById(R.id.etSubject)).setText("周五聚餐");
		((EditText) send.findViewById(R.id.etContent)).setText("周五晚六点，食堂二楼。");
		send.getTvTopBarRight().performClick();
		toast("发送成功");
		assertTrue(send.isFinishing());

		// Switching userguid to LISI shows the receiving side: 2 rows, with the new mail on top
		// and unread.
		DBFrameUtil.setConfigValue("userguid", LISI);
		EpointFragmentActivity inbox = open(2);
		assertEquals("周五聚餐", text(row(inbox, 0), R.id.tvTitle));
		assertEquals("张三", text(row(inbox, 0), R.id.tvFeedBack));
		assertTrue(unread(row(inbox, 0)));
		list(inbox).performItemClick(null, 0, 0);
		// Builds the detail screen from an intent carrying only MailGuid, as a push would, instead
		// of the list's full intent.
		Intent push = new Intent().putExtra("MailGuid", shadowOf(inbox).getNextStartedActivity().getStringExtra("MailGuid"));
		EAD_MailDetail_PhoneActivity detail = Robolectric.buildActivity(EAD_MailDetail_PhoneActivity.class, push).setup().get();
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tvContent).length() > 0);
		assertEquals("周五晚六点，食堂二楼。", text(detail.getWindow().getDecorView(), R.id.tvContent));

		// Back as ZHANGSAN, the outbox holds 3 mails; once LISI has read it, the row is no longer
		// marked and LISI's entry carries a sign time, starting "(2", rather than the unsigned
		// label.
		DBFrameUtil.setConfigValue("userguid", ZHANGSAN);
		EpointFragmentActivity outbox = open(20);
		segment(outbox, R.id.btSeg2, 3);
		assertEquals("周五聚餐", text(row(outbox, 0), R.id.tvTitle));
		assertTrue(!unread(row(outbox, 0)));
		longPress(outbox, 0);
		assertTrue(menu()[0].startsWith("李四(2"));
	}
}
