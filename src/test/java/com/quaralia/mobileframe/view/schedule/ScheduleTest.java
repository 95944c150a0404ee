/*
 * Robolectric tests for the schedule screen (a calendar grid plus a day list), the add and edit
 * screen, the lunar calendar and the grouping of entries by day. Helpers pick a date with the date
 * picker, swipe between months, find a grid cell by the "dateStr" in its tag map and treat a cell
 * as marked when its background is the marking colour. The add and edit screen is started for
 * result with request code 100; the tests build it from that very intent and feed the result back
 * with receiveResult so the main screen reloads. The stub server supplies the existing entries,
 * such as those on 2026-12-08.
 */
package com.quaralia.mobileframe.view.schedule;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_GetList;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.view.EpointFragmentActivity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
		// The schedule calls need a logged-in user; the refusal test clears this value.
		DBFrameUtil.setConfigValue("userguid", "8f1c2a30-0001-4c1e-9a10-000000000001");
	}

	/** Runs the looper 100 ms ahead: layout passes and the calendar's delayed marking. */
	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static EpointFragmentActivity open() {
		Intent intent = new Intent().putExtra("fragment", EAD_ScheduleMain_Fragment.class.getName());
		return Robolectric.buildActivity(EpointFragmentActivity.class, intent).setup().get();
	}

	/**
	 * Scans only the cells laid out now and returns null when the date is not in the shown month,
	 * as with 2026-12-31 while January 2027 is shown.
	 */
	static View cell(Activity a, String date) {
		GridView grid = (GridView) a.findViewById(R.id.ead_schedulemain_activity_calendarGridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag instanceof Map && date.equals(((Map<?, ?>) tag).get("dateStr")))
				return grid.getChildAt(i);
		}
		return null;
	}

	/**
	 * Ticks first so the delayed marking has run; a missing cell or a background that is not a
	 * plain colour counts as unmarked.
	 */
	static boolean marked(Activity a, String date) {
		tick();
		View v = cell(a, date);
		return v != null && v.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) v.getBackground()).getColor() == Color.parseColor("#DDA0DD");
	}

	static String shownDate(Activity a) {
		return ((TextView) a.findViewById(R.id.ead_schedulemain_activity_currentDate)).getText().toString();
	}

	/** Picks a date with the bottom-right date picker (month is 0-based). */
	static void pick(Activity a, int year, int month, int day) {
		// Waits until the grid has laid out all 49 children, then idles 600 ms so pending delayed
		// work has run before the picker opens.
		GridView grid = (GridView) a.findViewById(R.id.ead_schedulemain_activity_calendarGridView);
		waitFor(() -> {
			tick();
			return grid.getChildCount() == 49;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		a.findViewById(R.id.ead_schedule_bottom_right).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// month is 0-based, so 11 means December.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tick();
	}

	/** A vertical swipe over the screen; upwards shows the next month. */
	static void swipe(Activity a, boolean up) {
		// Dispatched on the activity itself; dragging up goes y 400 → 350 → 300 → 250 → 200 → 150
		// and shows the next month, down shows the previous.
		long t = SystemClock.uptimeMillis();
		float from = up ? 400 : 150, to = up ? 150 : 400;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, from, 0));
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 160, from + (to - from) * i / 5, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, to, 0));
		tick();
	}

	@Test
	public void addOnAnEmptyDayThenSeeItMarkedAcrossTheYearEnd() {
		EpointFragmentActivity a = open();
		// Clears earlier toasts so the latest one is the message about the picked empty day.
		ShadowToast.reset();
		pick(a, 2026, 11, 31);
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals("2026-12-31日，没有日程列表", ShadowToast.getTextOfLatestToast());
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// Picking a day with no entries both shows the toast and starts the add screen with
		// request code 100.
		assertEquals(100, started.requestCode);

		// The add screen is built from the intent that was started, so it receives the picked date
		// as the main screen sent it.
		EAD_ScheduleDetail_Phone_Activity add = Robolectric.buildActivity(EAD_ScheduleDetail_Phone_Activity.class, started.intent).setup().get();
		assertEquals("新增日程", ((TextView) add.findViewById(R.id.tvTopBarTitle)).getText().toString());
		TextView start = (TextView) add.findViewById(R.id.ead_scheduledetail_activity_starttime_tv);
		assertTrue(start.getText().toString().startsWith("2026-12-31 "));
		((EditText) add.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("年终总结");
		start.setText("2026-12-31 20:00");
		((TextView) add.findViewById(R.id.ead_scheduledetail_activity_endtime_tv)).setText("2026-12-31 21:00");
		add.findViewById(R.id.tvTopBarRight).performClick();
		waitFor(add::isFinishing);
		assertEquals(100, shadowOf(add).getResultCode());

		// Feeding the result back makes the main screen reload and mark 2026-12-31.
		shadowOf(a).receiveResult(started.intent, 100, null);
		waitFor(() -> marked(a, "2026-12-31"));
		// Swipes back to November, forward to December, then on to January 2027, checking that
		// marks come from each month's own data and that December cells are no longer in the grid.
		swipe(a, false);
		waitFor(() -> marked(a, "2026-11-20"));
		assertTrue(shownDate(a).startsWith("2026-11"));
		swipe(a, true);
		waitFor(() -> marked(a, "2026-12-31") && marked(a, "2026-12-08"));
		swipe(a, true);
		waitFor(() -> marked(a, "2027-01-05"));
		assertTrue(shownDate(a).startsWith("2027-01"));
		assertNull(cell(a, "2026-12-31"));
		swipe(a, false);
		waitFor(() -> marked(a, "2026-12-31"));
		assertTrue(shownDate(a).startsWith("2026-12"));
	}

	@Test
	public void editAnEntryFromTheDayList() {
		EpointFragmentActivity a = open();
		pick(a, 2026, 11, 8);
		ListView list = (ListView) a.findViewById(R.id.ead_schedulemain_activity_dateitem_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.ead_schedulemain_activity_calendarGridView).getVisibility());
		List<String> rows = new ArrayList<String>();
		// -1 until the row whose Subject is "项目评审" is found.
		int review = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			rows.add(item instanceof ServerRcModel ? ((ServerRcModel) item).Subject : item.toString());
			if (item instanceof ServerRcModel && "项目评审".equals(((ServerRcModel) item).Subject))
				review = i;
		}
		// Each period label is followed by its entries, and an empty period shows as one "null"
		// row.
		assertEquals(Arrays.asList("零晨", "null", "上午", "接待来访", "中午", "null", "下午", "项目评审", "晚上", "null"), rows);

		// Position 1 is an empty period's row, so clicking it starts nothing.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// getChildAt counts visible children only, so the position is shifted by the first visible
		// position to pass the clicked row's view.
		list.performItemClick(list.getChildAt(review - list.getFirstVisiblePosition()), review, 0);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		EAD_ScheduleDetail_Phone_Activity edit = Robolectric.buildActivity(EAD_ScheduleDetail_Phone_Activity.class, started.intent).setup().get();
		assertEquals("修改日程", ((TextView) edit.findViewById(R.id.tvTopBarTitle)).getText().toString());
		assertEquals("高", ((TextView) edit.findViewById(R.id.ead_scheduledetail_activity_importance_et)).getText().toString());
		((EditText) edit.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("项目终审");
		edit.findViewById(R.id.tvTopBarRight).performClick();
		waitFor(edit::isFinishing);

		shadowOf(a).receiveResult(started.intent, 100, null);
		// Waits for the reload's dialog to close; clicking the day's cell then reopens the day
		// list, where row 7 holds the edited subject.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		cell(a, "2026-12-08").performClick();
		tick();
		assertEquals("项目终审", ((ServerRcModel) list.getAdapter().getItem(7)).Subject);

		// The back button leaves the day list for the grid, and bottom-centre starts the add
		// screen, again with code 100.
		a.findViewById(R.id.ivTopBarBack).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ead_schedulemain_activity_calendarGridView).getVisibility());
		a.findViewById(R.id.ead_schedule_bottom_center).performClick();
		assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aNewEntryWarnsAnHourAheadAndSavesMarkupCharacters() throws Exception {
		EAD_ScheduleDetail_Phone_Activity add = Robolectric.buildActivity(EAD_ScheduleDetail_Phone_Activity.class, new Intent()).setup().get();
		TextView start = (TextView) add.findViewById(R.id.ead_scheduledetail_activity_starttime_tv);
		TextView warn = (TextView) add.findViewById(R.id.ead_scheduledetail_activity_sms_tv);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A new entry's warning time defaults to exactly 3,600,000 ms, one hour, before its start.
		assertEquals(3600000, f.parse(start.getText().toString()).getTime() - f.parse(warn.getText().toString()).getTime());
		((EditText) add.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("A&B <周会>");
		((EditText) add.findViewById(R.id.ead_scheduledetail_activity_address_et)).setText("R&D");
		start.setText("2026-12-30 09:00");
		((TextView) add.findViewById(R.id.ead_scheduledetail_activity_endtime_tv)).setText("2026-12-30 10:00");
		add.findViewById(R.id.tvTopBarRight).performClick();
		waitFor(add::isFinishing);
		assertEquals(100, shadowOf(add).getResultCode());
	}

	@Test
	public void editWithMarkupCharactersThenBackToTodayFromTheDayList() {
		EpointFragmentActivity a = open();
		pick(a, 2026, 11, 8);
		ListView list = (ListView) a.findViewById(R.id.ead_schedulemain_activity_dateitem_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		// Position 7 is the "项目评审" entry in the day list shown above.
		list.performItemClick(null, 7, 0);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		EAD_ScheduleDetail_Phone_Activity edit = Robolectric.buildActivity(EAD_ScheduleDetail_Phone_Activity.class, started.intent).setup().get();
		((EditText) edit.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("评审&复核");
		((EditText) edit.findViewById(R.id.ead_scheduledetail_activity_address_et)).setText("<一楼>");
		edit.findViewById(R.id.tvTopBarRight).performClick();
		waitFor(edit::isFinishing);
		shadowOf(a).receiveResult(started.intent, 100, null);
		pick(a, 2026, 11, 8);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// After saving and picking the day again, the subject reads back exactly as typed, '&'
		// included.
		assertEquals("评审&复核", ((ServerRcModel) list.getAdapter().getItem(7)).Subject);

		// The bottom-left button goes back to today's view: the grid shows and the day list hides.
		a.findViewById(R.id.ead_schedule_bottom_left).performClick();
		tick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ead_schedulemain_activity_calendarGridView).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSaveTheServerRefusesKeepsTheScreenOpen() {
		// With no user guid, saving is refused with a toast and the screen stays open.
		DBFrameUtil.setConfigValue("userguid", "");
		Intent intent = new Intent().putExtra("dateStr", "2026-12-31");
		EAD_ScheduleDetail_Phone_Activity add = Robolectric.buildActivity(EAD_ScheduleDetail_Phone_Activity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("年终总结");
		add.findViewById(R.id.tvTopBarRight).performClick();
		waitFor(() -> "请先登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!add.isFinishing());
	}

	@Test
	public void lunarDatesAndSolarTerms() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Each row holds a date, its expected stem-branch year, zodiac animal, lunar month and
		// day, and its solar term or an empty string; 2023-04-05 falls in a leap second month.
		String[][] known = { { "2024-02-10", "甲辰龙年正月初一", "" }, { "2026-02-17", "丙午马年正月初一", "" },
				{ "2025-08-23", "乙巳蛇年七月初一", "处暑" }, { "2023-04-05", "癸卯兔年闰二月十五", "清明" },
				{ "2026-12-22", "丙午马年冬月十四", "冬至" }, { "2027-01-05", "丙午马年冬月廿八", "小寒" },
				{ "2026-04-05", "丙午马年二月十八", "清明" }, { "2026-12-31", "丙午马年冬月廿三", "" } };
		for (String[] k : known) {
			ChineseCalendar cc = new ChineseCalendar(f.parse(k[0]));
			// The date is the assertion message, so a failure names the row.
			assertEquals(k[0], k[1], cc.getCyclical() + cc.getAnimalsYear() + "年" + cc.getChineseMouthDay());
			assertEquals(k[0], k[2], cc.getSolartem());
		}
	}

	@Test
	public void entriesAreGroupedByStartDay() {
		// Task_Schedule_GetList.group keys entries by the date part of FromDateTime: DateCount
		// holds how many start on each day, and DateObject the entries for each day in input
		// order, e.g. the two 2026-12-08 entries give a count of 2 and a list of both.
		List<ServerRcModel> list = new ArrayList<ServerRcModel>();
		for (String from : new String[] { "2026-12-08 08:30", "2026-12-08 14:00", "2026-12-31 20:00" }) {
			ServerRcModel m = new ServerRcModel();
			m.FromDateTime = from;
			list.add(m);
		}
		HashMap<String, Object> map = Task_Schedule_GetList.group(list);
		Map<?, ?> count = (Map<?, ?>) map.get("DateCount");
		Map<?, ?> days = (Map<?, ?>) map.get("DateObject");
		assertEquals(2, count.get("2026-12-08"));
		assertEquals(1, count.get("2026-12-31"));
		assertEquals(2, count.size());
		assertEquals(Arrays.asList(list.get(0), list.get(1)), days.get("2026-12-08"));
	}
}
