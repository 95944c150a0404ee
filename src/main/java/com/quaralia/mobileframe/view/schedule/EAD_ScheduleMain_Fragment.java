/*
 * Shows a month calendar with lunar dates, tints the days that have schedules, and lists a tapped
 * day's schedules grouped by time of day. The navigation paths (vertical swipe, the today button,
 * the date picker, or a result from the detail screen) reset the day cursor dayCount to 1,
 * recompute padding and clear the cell registry in reDrawGridViewWhenLineOver5, redraw the grid
 * and request the month's schedules. The response arrives in refreshMain, and updateView tints the
 * cells that CalAdapter registered while drawing. Tapping a date cell either swaps the grid for a
 * sectioned list or, for a day without schedules, opens the detail screen. Back returns from the
 * list to the grid.
 */
package com.quaralia.mobileframe.view.schedule;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_GetList;
import com.quaralia.androidmobile.v5.schedule.model.RcModel;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.view.commonview.uitableview.SectionedAdapter;
import com.quaralia.mobileframe.view.commonview.uitableview.UITableView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EAD_ScheduleMain_Fragment extends EpointSuperFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "EAD_ScheduleMain_Phone_Activity";
	/**
	 * Held in pixels once scaled by the screen density; reDrawGridViewWhenLineOver5 sets it for
	 * each month, and CalAdapter uses it as top and bottom padding on date cells and as negative
	 * bottom padding on header cells.
	 */
	int ITEM_LAYOUT_PADING_TOP = 8;//item 上下padding 默认为8dp，当日程天数超过5行时会重置此常量，设为4dp
	/**
	 * Matched against the taskId passed back to refreshMain, so only this schedule request updates
	 * the calendar.
	 */
	int GET_SCHEDULE_TASKID = 1;//区别更新日程的taskId
	/**
	 * Used both as the request code for the detail screen and as the result code that
	 * onActivityResult waits for.
	 */
	int RESULT_CODE = 100;
	/**
	 * Message code for the handler that polls until the grid has drawn its last cells.
	 */
	int CHECK_GETVIEW_FINISH = 2;
	/**
	 * 显示年份
	 */
	int year;
	/**
	 * 显示月份
	 */
	int month;
	/**
	 * 当前天数
	 */
	int currentDay;
	/**
	 * 当前月份
	 */
	int currentMonth;
	/**
	 * 当前年份
	 */
	int currentYear;
	/**
	 * 被选中月份
	 */
	int selectMonth;
	/**
	 * 被选中天数
	 */
	int selectDay;
	/**
	 * 被选中年份
	 */
	int selectYear;
	/**
	 * 一个月的天数
	 */
	int days;
	/**
	 * 日历的日期从1-days
	 */
	int dayCount;
	/**
	 * Y coordinate saved at ACTION_DOWN; dispatchTouchEvent compares the ACTION_UP Y with it to
	 * detect a swipe.
	 */
	float moveDistanceY;
	private GestureDetector mGestureDetector;
	/**
	 * Direction of the latest scroll reported by MyOnGestureListener, read on ACTION_UP to pick
	 * the previous or next month.
	 */
	boolean isScrollToUp;
	boolean isScrollToDown;
	/**
	 * 是否刷新gridview
	 */
	boolean isRfreshGirdView;
	/**
	 * 点击日程，选中哪一天的日程
	 */
	String selectDateStr;
	/**
	 * Feeds the day list; initDataItemList clears it and adds five time-of-day sections each time
	 * a day with schedules is opened.
	 */
	SectionedAdapter sectionAdapter;
	RelativeLayout bottomLeft;
	RelativeLayout bottomCenter;
	RelativeLayout bottomRight;
	TextView currentDate;//显示当前日期
	TextView currentChineseDate;//显示当前日期的农历
	DisplayMetrics dMetrics;
	/**
	 * Only one of the grid and the day list is visible at a time; grid visibility decides whether
	 * swipes are handled and what back does.
	 */
	DisableScrollGridView gridView;
	UITableView dateItemListView;
	CalAdapter adapter = new CalAdapter();
	/**
	 * 是否选择了某天日程，刷新gridview
	 */
	boolean isSelectDateRefreshGirdView;
	/**
	 * Per-date schedule counts from the last response; only its keys are used, to choose which
	 * cells updateView tints.
	 */
	private HashMap<String, Integer> dateKeyAndCountValue;
	/**
	 * Per-date schedule lists from the last response, read by initDataItemList with a padded
	 * yyyy-MM-dd key.
	 */
	private HashMap<String, Object> dateKeyAndObjectValue;
	/**
	 * 等日历界面getView绘制完成后再刷新日程标记
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-posts itself every 500 ms until the last cell CalAdapter drew was at position 40
			// or later, so the first tinting waits for the cells to be registered.
			if (msg.what == CHECK_GETVIEW_FINISH) {
				if (!isGetViewFinish) {
					handler.sendEmptyMessageDelayed(CHECK_GETVIEW_FINISH, 500);
				} else {
					updateView();
				}
			}
		}
	};
	/**
	 * 今天的背景图片
	 */
	Bitmap today_bg;
	/**
	 * Cleared by every CalAdapter.getView call and set again only by calls for positions 40 to 48.
	 */
	boolean isGetViewFinish;
	/**
	 * 日历格子点击，查看某天日程
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {

		// The last highlighted cell and its original background, restored when another cell is
		// tapped.
		View lastView;
		Drawable lastDrawable;

		@Override
		public void onClick(View view) {
			Log.i(TAG, "view.gettag=" + (view.getTag()));
			// Taps are ignored while a swipe reload is pending and on cells without a tag, which
			// are the blank cells before and after the month; header cells get no listener at all.
			if (!isRfreshGirdView && (view.getTag() != null)) {//点击item不是刷新gridview、标头和空位时执行
				selectDay = 0;
				selectMonth = -1;
				selectYear = 0;
				//恢复上次点击item的背景色
				if (lastView != null) {
					lastView.setBackgroundDrawable(lastDrawable);
				}
				//设置当前选择item样式
				lastDrawable = view.getBackground();
				view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFF7F7F7")));
				lastView = view;
				// The tag set by itemLayoutDraw carries the padded yyyy-MM-dd key and the full
				// lunar text shown in the header.
				HashMap<String, String> m = (HashMap<String, String>) (view.getTag());
				String dateStr = m.get("dateStr");
				String chinaDateStr = m.get("chinaDateStr");
				currentDate.setText(dateStr);
				currentChineseDate.setText(chinaDateStr);
				//根据选中日期,list点击查看详情
				initDataItemList(dateStr);

			} else {
				Log.i(TAG, "isRfreshGirdView=" + isRfreshGirdView);
			}

		}
	};
	/**
	 * Maps each drawn day's yyyy-MM-dd string to its cell; filled by itemLayoutDraw and emptied
	 * before each redraw.
	 */
	private HashMap<String, LinearLayout> dateKeyAndLinearLayoutValue = new HashMap<String, LinearLayout>();
	List<RcModel> rcList = new ArrayList<RcModel>();
	HashMap<String, RcModel> rcMap = new HashMap<String, RcModel>();
	/**
	 * Shared cursor: reDrawGridViewWhenLineOver5 moves it to the 1st of the displayed month,
	 * CalAdapter steps its day of month while drawing, and getScheduleTask reads only its year and
	 * month.
	 */
	Calendar calendar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_schedulemain_activity);
		gridView = (DisableScrollGridView) getActivity().findViewById(R.id.ead_schedulemain_activity_calendarGridView);
		gridView.setOnItemClickListener(this);
		currentDate = (TextView) getActivity().findViewById(R.id.ead_schedulemain_activity_currentDate);
		currentChineseDate = (TextView) getActivity().findViewById(R.id.ead_schedulemain_activity_currentChinaDate);
		dateItemListView = (UITableView) getActivity().findViewById(R.id.ead_schedulemain_activity_dateitem_listview);
		dateItemListView.setOnItemClickListener(this);
		bottomLeft = (RelativeLayout) getActivity().findViewById(R.id.ead_schedule_bottom_left);
		bottomCenter = (RelativeLayout) getActivity().findViewById(R.id.ead_schedule_bottom_center);
		bottomRight = (RelativeLayout) getActivity().findViewById(R.id.ead_schedule_bottom_right);
		// All three bottom buttons share this fragment's onClick.
		bottomLeft.setOnClickListener(this);
		bottomCenter.setOnClickListener(this);
		bottomRight.setOnClickListener(this);
		currentDate.setText(DateUtil.convertDate(new Date(), "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(new Date());
		currentChineseDate.setText(cc.getCyclical() + "" + cc.getAnimalsYear() + "年" + cc.getChineseMouthDay());

		dMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		//根据dMetrics.density来重置ITEM_LAYOUT_PADING_TOP
		ITEM_LAYOUT_PADING_TOP = (int) (ITEM_LAYOUT_PADING_TOP * dMetrics.density);
		// dayCount must be 1 before the grid's first draw so CalAdapter starts numbering at the
		// 1st.
		dayCount = 1;
		//使用日历类 取得相关时间
		calendar = Calendar.getInstance();
		//month默认为当前月份
		month = (calendar.get(Calendar.MONTH) + 1);
		currentMonth = month;
		year = calendar.get(Calendar.YEAR);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		currentYear = year;
		Log.i(TAG, "year=" + year + "month=" + month + "days=" + days);
		// Must run before getScheduleTask, which uses days as the last day of the requested range.
		reDrawGridViewWhenLineOver5();
		Bitmap today_bg_t = BitmapFactory.decodeResource(getResources(), R.drawable.img_schedule_today_bg);
		// The scaled copy is kept as the today background, so the full-size decode is not needed
		// afterwards.
		today_bg = small(today_bg_t);
		today_bg_t.recycle();
		sectionAdapter = new SectionedAdapter(getActivity()) {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				// Reuses a recycled header tagged "title" by setting its caption; otherwise
				// inflates a new header and tags it so it can be recognized when recycled.
				View result = convertView;
				//根据缓存中是否有标题格子
				if (result != null && (convertView.getTag() == null || convertView.getTag().equals("title"))) {
					if (result != null && convertView.getTag().equals("title")) {
						((TextView) result).setText(caption);
					}
				} else {
					result = (TextView) getActivity().getLayoutInflater().inflate(R.layout.ead_schedulemain_dateitem_header, null);
					result.setTag("title");
					((TextView) result).setText(caption);
				}

				return result;
			}

		};
		dateItemListView.setAdapter(sectionAdapter);
		// Fed from dispatchTouchEvent only to learn the scroll direction.
		mGestureDetector = new GestureDetector(getActivity(), new MyOnGestureListener());

		// The grid gets its adapter only when this first response arrives in refreshMain.
		getScheduleTask();
	}

	/**
	 * bitmap压缩0.5
	 */
	private Bitmap small(Bitmap bitmap) {
		// Halves width and height with filtering, so a 200x100 bitmap becomes 100x50.
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * Requests the whole displayed month: for a 30-day month the range runs from yyyy-MM-01 to
	 * yyyy-MM-30, with year and month read from calendar, so calendar and days must already
	 * reflect that month. days is at least 28, so the end day always has two digits. The response
	 * comes back through refreshMain tagged with GET_SCHEDULE_TASKID.
	 */
	private void getScheduleTask() {
		HashMap<String, Object> params = getTaskParams();
		params.put("KeyWord", "");
		params.put("FromDateTime", DateUtil.convertDate(calendar.getTime(), "yyyy-MM") + "-01");
		params.put("ToDateTime", DateUtil.convertDate(calendar.getTime(), "yyyy-MM") + "-" + days);
		new Task_Schedule_GetList(EAD_ScheduleMain_Fragment.this, params, GET_SCHEDULE_TASKID, true);
	}

	/**
	 * Counts the blank cells before the 1st and the month length, then picks the row padding. The
	 * year comes from calendar, so callers set calendar to the target date first; afterwards
	 * calendar rests on the 1st.
	 */
	private void reDrawGridViewWhenLineOver5() {
		//从每月1号开始
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		//设置为显示的月份
		calendar.set(Calendar.MONTH, month - 1);
		//得到当月第一天是周几
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		Log.i(TAG, "month=" + month);
		Log.i(TAG, "week=" + week);
		//周日为1，周一为2
		int startPos = week - 1;
		days = DateUtil.getMonthLastDay(calendar.get(Calendar.YEAR), month);
		Log.i(TAG, "days=" + days);
		// More than 35 cells need a sixth row. Example: a 31-day month starting on Saturday gives
		// week 7, startPos 6 and 37 > 35, so 4 dp; a 30-day month starting on Sunday gives 0 + 30,
		// so 8 dp.
		if (days + startPos > 35) {
			//超过5行时gridviewItem的上下padding改为4dp
			ITEM_LAYOUT_PADING_TOP = (int) (4 * dMetrics.density);
		} else {
			ITEM_LAYOUT_PADING_TOP = (int) (8 * dMetrics.density);
		}
		// Drops the previous month's cells so updateView only marks cells that the next redraw
		// registers. The grid is shown again, since a hidden grid is not redrawn.
		dateKeyAndLinearLayoutValue.clear();
		gridView.setVisibility(View.VISIBLE);
		dateItemListView.setVisibility(View.GONE);
	}

	/**
	 * 获取下个月日程
	 */
	private void getNextMonth() {
		// Wraps December to January of the next year.
		month += 1;
		if (month > 12) {
			month = 1;
			year += 1;
		}
		Log.i(TAG, "month=" + month);
		Date date = DateUtil.convertString2Date(year + "-" + month + "-" + "01", "yyyy-MM-dd");
		// Back in the current month, the header shows today instead of the 1st.
		if (currentMonth == month && currentYear == year) {
			date = new Date();
		}

		currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(date);
		calendar.setTime(date);
		currentChineseDate.setText(cc.getCyclical() + "" + cc.getAnimalsYear() + "年" + cc.getChineseMouthDay());
		// dayCount is not reset here; dispatchTouchEvent sets it to 1 before calling.
		reDrawGridViewWhenLineOver5();
		adapter.notifyDataSetChanged();
		getScheduleTask();
	}

	/**
	 * 获取上个月日程
	 */
	private void getLastMonth() {
		month -= 1;//要获得上个月，所以月份减1
		// Wraps January back to December of the previous year.
		if (month < 1) {
			month = 12;
			year -= 1;
		}
		Log.i(TAG, "month=" + month);
		Date date = DateUtil.convertString2Date(year + "-" + month + "-" + "01", "yyyy-MM-dd");
		if (currentMonth == month && currentYear == year) {
			date = new Date();
		}

		currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(date);
		calendar.setTime(date);
		currentChineseDate.setText(cc.getCyclical() + "" + cc.getAnimalsYear() + "年" + cc.getChineseMouthDay());
		reDrawGridViewWhenLineOver5();
		adapter.notifyDataSetChanged();
		getScheduleTask();
	}

	/**
	 * 返回今日
	 */
	private void getTodayInfo() {
		Date today = new Date();
		currentDate.setText(DateUtil.convertDate(today, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(today);
		currentChineseDate.setText(cc.getCyclical() + "" + cc.getAnimalsYear() + "年" + cc.getChineseMouthDay());
		dayCount = 1;//日历从1号开始重新绘制
		calendar.setTime(today);
		//month默认为当前月份
		month = (calendar.get(Calendar.MONTH) + 1);
		currentMonth = month;
		year = calendar.get(Calendar.YEAR);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// The same redraw-and-reload sequence as the month swipes, with dayCount reset above.
		reDrawGridViewWhenLineOver5();
		adapter.notifyDataSetChanged();
		getScheduleTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bottomLeft) {//跳到今天
			getTodayInfo();
		} else if (v == bottomCenter) {
			// Opens the detail screen with no extras; a result code of 100 reloads the month in
			// onActivityResult.
			Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
			startActivityForResult(intent, RESULT_CODE);
		} else if (v == bottomRight) {//日历选择日期
			AlertUtil.showDatePickDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int mYear, int monthOfYear, int dayOfMonth) {
					Log.i(TAG, "year=" + year + "monthOfYear=" + monthOfYear + "dayOfMonth=" + (dayOfMonth));
					year = mYear;//设置默认year为选择的year
					month = monthOfYear + 1;
					selectDay = (dayOfMonth);
					selectMonth = month;
					selectYear = year;
					// The picker's numbers are not zero-padded, so the date is parsed and
					// reformatted to match the yyyy-MM-dd keys used by the cell and schedule maps;
					// month 3, day 5 becomes yyyy-03-05.
					String dateStr = selectYear + "-" + selectMonth + "-" + selectDay;
					dayCount = 1;//日历从1号开始重新绘制
					Date date = DateUtil.convertString2Date(dateStr, "yyyy-MM-dd");
					dateStr = DateUtil.convertDate(date, "yyyy-MM-dd");
					currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
					ChineseCalendar cc = new ChineseCalendar(date);
					currentChineseDate.setText(cc.getCyclical() + "" + cc.getAnimalsYear() + "年" + cc.getChineseMouthDay());
					calendar.setTime(date);
					reDrawGridViewWhenLineOver5();
					adapter.notifyDataSetChanged();
					// Makes updateView open the day list for selectDateStr once the month's
					// schedules are reloaded.
					isSelectDateRefreshGirdView = true;
					getScheduleTask();
					selectDateStr = dateStr;
				}
			}, "日期选择");
		}
	}

	/**
	 * taskId 用于区别任务，obj 是任务返回的结果
	 */
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (GET_SCHEDULE_TASKID == taskId) {
			// The response list's third element holds a map with the DateCount and DateObject
			// entries.
			HashMap<String, Object> temp = (HashMap<String, Object>) ((List<Object>) obj).get(2);
			dateKeyAndCountValue = ((HashMap<String, Integer>) temp.get("DateCount"));//key 是日期，value是这天的活动数
			dateKeyAndObjectValue = ((HashMap<String, Object>) temp.get("DateObject"));//key 是日期，value是对象数据
			// On the first response the grid gets its adapter, and the handler waits for the cells
			// before tinting; later responses tint at once.
			if (gridView.getAdapter() == null) {
				gridView.setAdapter(adapter);
				handler.sendEmptyMessageDelayed(CHECK_GETVIEW_FINISH, 500);
			} else {
				updateView();
			}
		}
	}

	/**
	 * Tints the cell of each date key in the count map by looking it up in the cell registry, so
	 * every returned date is expected to have a cell drawn for the displayed month. It then lifts
	 * the swipe lock and, after a date-picker choice, opens that day's list.
	 */
	private void updateView() {
		Iterator<String> keys = dateKeyAndCountValue.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			dateKeyAndLinearLayoutValue.get(key).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DDA0DD")));
		}
		isRfreshGirdView = false;
		if (isSelectDateRefreshGirdView) {
			isSelectDateRefreshGirdView = false;
			//根据选中日期,list点击查看详情
			initDataItemList(selectDateStr);
		}
	}

	/**
	 * 一个月的日历图表绘制成
	 */
	class CalAdapter extends BaseAdapter {

		public CalAdapter() {

		}

		/**
		 * Seven rows of seven: a weekday header row and up to six week rows.
		 */
		@Override
		public int getCount() {
			//最多7行，第一行为星期标题
			return 7 * 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a new cell on every call and ignores convertView. Day numbering rests on the
		 * shared dayCount, so the dates are only right when cells are requested once each, in
		 * ascending position order, starting with dayCount at 1.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemDate = new TextView(getActivity());
			TextView itemChinaDate = new TextView(getActivity());
			LinearLayout itemLayout = new LinearLayout(getActivity());
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			p.weight = 1;
			itemLayout.addView(itemDate, p);
			itemLayout.addView(itemChinaDate, p);
			itemLayout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			itemDate.setGravity(Gravity.CENTER);
			itemDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			itemDate.setTextColor(Color.BLACK);
			itemDate.setBackgroundColor(Color.TRANSPARENT);
			itemChinaDate.setGravity(Gravity.CENTER);
			itemChinaDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			itemChinaDate.setTextColor(Color.BLACK);
			itemChinaDate.setBackgroundColor(Color.TRANSPARENT);
			// Header row: weekday name, lunar line hidden, height about a seventh of the grid (15
			// px removed before dividing and 10 px after).
			if (position < 7) {
				itemChinaDate.setVisibility(View.GONE);
				itemDate.setHeight(((gridView.getHeight() - 15) / 7) - 10);
				itemDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				itemDate.setText("周" + DateUtil.getWeekNameByNum(position + 1));
				itemLayout.setPadding(0, 0, 0, -ITEM_LAYOUT_PADING_TOP);
			} else {
				itemLayout.setOnClickListener(itemClickListener);
				itemLayout.setPadding(0, (ITEM_LAYOUT_PADING_TOP), 0, (ITEM_LAYOUT_PADING_TOP));
				// pos is 1 for the first date cell, matching DAY_OF_WEEK where Sunday is 1, so the
				// 1st lands in its weekday's column. Example: a month starting on Wednesday has
				// week 4; positions 7, 8 and 9 stay blank and position 10 (pos 4) draws the 1st.
				int pos = position - 6;
				//首天
				if (dayCount == 1) {
					calendar.set(Calendar.DAY_OF_MONTH, dayCount);
					//得到当月第一天是周几
					int week = calendar.get(Calendar.DAY_OF_WEEK);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					if (pos >= week) {
						itemLayoutDraw(itemLayout, null, itemDate, itemChinaDate, day);
						dayCount++;

					}
					//首天绘制完毕

					//中间日子绘制
				} else if (dayCount != 1 && dayCount <= days) {
					calendar.set(Calendar.DAY_OF_MONTH, dayCount);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					itemLayoutDraw(itemLayout, null, itemDate, itemChinaDate, day);
					//next
					dayCount++;
				}
			}
			// Only a call for position 40 or later leaves this true, which the handler waits for.
			isGetViewFinish = false;
			if (position >= 40) {
				isGetViewFinish = true;
			}

			return itemLayout;
		}
	}

	/**
	 * Fills one date cell from calendar's current day: the day number, then the lunar line (the
	 * solar term if there is one, else the lunar day, or on 初一 the first two characters of the
	 * lunar month-and-day text). Today's cell gets the scaled background and the label 今天. The
	 * padded date and the full lunar text go into the tag read by the click listener, and the cell
	 * is registered under that date for updateView.
	 */
	@SuppressLint("NewApi")
	private void itemLayoutDraw(LinearLayout itemLayout, TextView itemCount, TextView itemDate, TextView itemChinaDate, int day) {

		itemDate.setText(day + "");

		ChineseCalendar cc = new ChineseCalendar(calendar.getTime());

		if (!"".equals(cc.getSolartem())) {
			itemChinaDate.setText(cc.getSolartem());
		} else {
			String chinaDate = cc.getChineseDay();
			if ("初一".equals(chinaDate)) {
				chinaDate = cc.getChineseMouthDay().substring(0, 2);
			}
			itemChinaDate.setText(chinaDate);
		}

		String chinaDate = cc.getCyclical() + "" + cc.getAnimalsYear() + "年" + cc.getChineseMouthDay();
		if (currentDay == day && currentMonth == month && currentYear == year) {
			itemLayout.setBackgroundDrawable(new BitmapDrawable(today_bg));
			itemDate.setText("今天");
		}
		String dateStr = DateUtil.convertDate(calendar.getTime(), "yyyy-MM-dd");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("dateStr", dateStr);
		m.put("chinaDateStr", chinaDate);
		itemLayout.setTag(m);
		dateKeyAndLinearLayoutValue.put(dateStr, itemLayout);
	}

	/**
	 * Backs one time-of-day section; its constants are the section titles.
	 */
	class ItemAdapter extends BaseAdapter {
		public static final String ZERO = "零晨";
		public static final String IN_THE_MORNING = "上午";
		public static final String NOON = "中午";
		public static final String AFTERNOON = "下午";
		public static final String NIGHT = "晚上";
		ArrayList<ServerRcModel> data;

		public ItemAdapter(ArrayList<ServerRcModel> list) {
			this.data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Uses the row view it is given without inflating one, and caches the three child views in
		 * a ViewHolder tag. A placeholder row (Subject "null") hides them, so an empty section
		 * still shows its header.
		 */
		@Override
		public View getView(int position, View contentview, ViewGroup parent) {

			ViewHolder mholder;
			if (contentview.getTag() == null) {
				mholder = new ViewHolder();
				mholder.ivLeft = (ImageView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_imp_icon);
				mholder.tvTitle = (TextView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_title);
				mholder.tvRight = (TextView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_right_tv);
				contentview.setTag(mholder);
			} else {
				mholder = (ViewHolder) contentview.getTag();
			}
			ServerRcModel model = data.get(position);
			if ("null".equals(model.Subject)) {
				mholder.ivLeft.setVisibility(View.INVISIBLE);
				mholder.tvTitle.setVisibility(View.INVISIBLE);
				mholder.tvRight.setVisibility(View.INVISIBLE);
			} else {
				mholder.ivLeft.setVisibility(View.VISIBLE);
				mholder.tvTitle.setVisibility(View.VISIBLE);
				mholder.tvRight.setVisibility(View.VISIBLE);
				// Importance 0, 1 and 2 each pick an icon; any other value leaves whatever icon
				// the recycled row already had.
				if (model.Importance.equals("0")) {//一般
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_0);
				} else if (model.Importance.equals("1")) {//重要
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_1);
				} else if (model.Importance.equals("2")) {//紧急
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_2);
				}

				mholder.tvTitle.setText(model.Subject);
				// Shows the text from the first space on, so "yyyy-MM-dd 09:30" shows " 09:30"
				// with its leading space.
				mholder.tvRight.setText(model.FromDateTime.subSequence(model.FromDateTime.indexOf(" "), model.FromDateTime.length()));
			}
			return contentview;
		}

		class ViewHolder {

			ImageView ivLeft;

			TextView tvTitle;

			TextView tvRight;
		}

	}

	/**
	 * Records only the direction: a positive distanceY means the finger moved up, which
	 * dispatchTouchEvent turns into the next month.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		public MyOnGestureListener() {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (distanceY > 0) {//向上滑动
				isScrollToUp = true;
				isScrollToDown = false;
			} else {
				isScrollToUp = false;
				isScrollToDown = true;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

	/**
	 * While a swipe reload is pending or the list is shown, events pass through untouched.
	 * Otherwise ACTION_DOWN stores Y, and an ACTION_UP more than 50 px away switches month and is
	 * not passed on, so the lifted finger does not also tap a cell. Example: down at 400 and up at
	 * 320 gives 80; if the last scroll went up, the next month loads.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = true;
		if (isRfreshGirdView||gridView.getVisibility()!=View.VISIBLE) {
			return super.dispatchTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		float distanceY = Math.abs(Math.abs(moveDistanceY) - event.getY());
		if (event.getAction() == MotionEvent.ACTION_UP && distanceY > 50) {
			//日历
			Log.i(TAG, "ACTION_UP isScrollToDown=" + isScrollToDown + "__isScrollToUp=" + isScrollToUp);
			dayCount = 1;
			if (isScrollToDown) {
				getLastMonth();
			} else if (isScrollToUp) {
				getNextMonth();
			}
			// Blocks taps and swipes until updateView clears it after the reload.
			isRfreshGirdView = true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				moveDistanceY = event.getY();
			}
			result = super.dispatchTouchEvent(event);
		}
		return result;
	}

	/**
	 * 绘制日程listitem
	 */
	private void initDataItemList(String dateStr) {
		// Keys are padded yyyy-MM-dd strings, as produced by itemLayoutDraw and the date picker.
		ArrayList<ServerRcModel> rcList = (ArrayList<ServerRcModel>) dateKeyAndObjectValue.get(dateStr);
		Log.i(TAG, "onclick date=" + dateStr);
		if (rcList != null) {
			gridView.setVisibility(View.GONE);
			dateItemListView.setVisibility(View.VISIBLE);
			ArrayList<ServerRcModel> zeroList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> inTheMorningList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> noonList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> afternoonList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> nightList = new ArrayList<ServerRcModel>();
			// One shared placeholder starts every section so that empty sections keep a row; the
			// first real entry in a section removes it, and later removes do nothing.
			ServerRcModel nullObj = new ServerRcModel();
			nullObj.Subject = "null";
			zeroList.add(nullObj);
			inTheMorningList.add(nullObj);
			noonList.add(nullObj);
			afternoonList.add(nullObj);
			nightList.add(nullObj);
			for (int i = 0; i < rcList.size(); i++) {
				ServerRcModel rc = rcList.get(i);

				// The hour lies between the first space and the first colon; "yyyy-MM-dd 14:05"
				// gives 14, which falls in the afternoon bucket.
				int hour = Integer.parseInt(rc.FromDateTime.substring(rc.FromDateTime.indexOf(" ") + 1, rc.FromDateTime.indexOf(":")));
				// Buckets are 0, 1 to 11, 12, 13 to 18 and 19 to 23; an hour outside 0 to 23 is
				// left out of every section.
				if (hour == 0) {
					// 零晨
					zeroList.remove(nullObj);
					zeroList.add(rc);
				} else if (hour > 0 && hour < 12) {
					// 上午
					inTheMorningList.remove(nullObj);
					inTheMorningList.add(rc);
				} else if (hour == 12) {
					noonList.remove(nullObj);
					noonList.add(rc);
				} else if (hour > 12 && hour <= 18) {
					// 下午
					afternoonList.remove(nullObj);
					afternoonList.add(rc);
				} else if (hour > 18 && hour <= 23) {
					nightList.remove(nullObj);
					nightList.add(rc);
				}

			}
			// Sections are rebuilt in day order on each open, replacing the previous day's.
			sectionAdapter.clear();
			ItemAdapter zeroAdapter = new ItemAdapter(zeroList);
			ItemAdapter inTheMorningAdapter = new ItemAdapter(inTheMorningList);
			ItemAdapter noonAdapter = new ItemAdapter(noonList);
			ItemAdapter afternoonAdapter = new ItemAdapter(afternoonList);
			ItemAdapter nightAdapter = new ItemAdapter(nightList);
			sectionAdapter.addSection(ItemAdapter.ZERO, zeroAdapter, R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.IN_THE_MORNING, inTheMorningAdapter, R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.NOON, noonAdapter, R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.AFTERNOON, afternoonAdapter, R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.NIGHT, nightAdapter, R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.notifyDataSetChanged();
		} else {
			// A day without entries opens the detail screen with its date instead of the list.
			ToastUtil.toastLong(getActivity(), dateStr + "日，" + "没有日程列表");
			Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
			intent.putExtra("dateStr", dateStr);
			startActivityForResult(intent, RESULT_CODE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid cells handle taps through itemClickListener, so this branch only logs.
		if (gridView == parent) {
			Log.i(TAG, "gridview onItemClick position=" + position);
		} else {
			Log.i(TAG, "listview onItemClick position=" + position);
			SectionedAdapter adapter = (SectionedAdapter) parent.getAdapter();
			ServerRcModel rc = (ServerRcModel) adapter.getItem(position);
			// Placeholder rows open nothing.
			if ("null".equals(rc.Subject))
				return;
			Log.i(TAG, "rc.Subject=" + rc.Subject);
			Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
			intent.putExtra("ServerRcModel", rc);
			startActivityForResult(intent, RESULT_CODE);
		}

	}

	@Override
	public void topbar_backAction() {
		if (gridView.getVisibility() == View.GONE) {
			gridView.setVisibility(View.VISIBLE);
			dateItemListView.setVisibility(View.GONE);
		} else {
			super.topbar_backAction();
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		if (gridView.getVisibility() == View.GONE) {
			gridView.setVisibility(View.VISIBLE);
			dateItemListView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the detail screen returns to the grid and redraws and reloads
		// the month, so a day left without schedules loses its mark.
		if (RESULT_CODE == resultCode) {
			gridView.setVisibility(View.VISIBLE);
			dateItemListView.setVisibility(View.GONE);
			// dayCount goes back to 1 so the redraw numbers the cells from the 1st.
			dayCount = 1;
			reDrawGridViewWhenLineOver5();
			adapter.notifyDataSetChanged();
			getScheduleTask();
		}
	}
}
