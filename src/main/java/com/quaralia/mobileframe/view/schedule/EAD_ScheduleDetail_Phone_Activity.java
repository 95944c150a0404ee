/*
 * Lets the user create a new schedule entry or edit one passed in, then saves it through a
 * background task. onCreate fills the form with default times: start now, end an hour later,
 * reminder an hour earlier. When a day arrives as dateStr, those defaults are put on that day, and
 * in edit mode the ServerRcModel extra overwrites them. The save button in onClick picks
 * addSchedule or editSchedule by whether rcModel is null. Each builds a parameter map and starts a
 * task whose result comes back through refreshMain, which closes the screen with RESULT_CODE.
 */
package com.quaralia.mobileframe.view.schedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_Add;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_Update;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 新增，编辑 日程
 * 
 * 
 */
public class EAD_ScheduleDetail_Phone_Activity extends EpointPhoneActivity5
{
	EditText etSubject;// 主题
	EditText etAddress;// 地点
	TextView tvStartTime;// 开始时间
	TextView tvEndTime;// 结束时间
	Switch swSmsWarn;// 短信提醒开关
	TextView tvImportance;// 重要性
	EditText etInputContent;// 內容
	TextView tvWarnTime;// 提醒时间
	LinearLayout smsWarnLayout;

	LinearLayout layoutImportance;

	/**
	 * The index in this array is the importance value sent to the server and read back: 0 low, 1
	 * medium, 2 high.
	 */
	String importanceStrs[] = { "低", "中", "高" };// 重要性
	/**
	 * In add mode this stays 0 (low) until the user picks from the menu; in edit mode it is parsed
	 * from rcModel.Importance.
	 */
	int importanceFlag;// 重要性

	/**
	 * These ids let refreshMain tell an add result from an update result; both branches there act
	 * the same.
	 */
	int ADD_TADKID = 1;// 任务id
	int EDIT_TASKID = 2;// 任务id
	
	/**
	 * Passed to setResult after a successful save, so the calling screen can tell that an entry
	 * was saved.
	 */
	int RESULT_CODE=100; //成功执行
	
	String selectDateStr=""; //选择的日期

	/**
	 * Null means add mode. A value from the "ServerRcModel" extra means edit mode, and onClick
	 * uses it to choose editSchedule.
	 */
	ServerRcModel rcModel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTopbarTitle("新增日程");
		addSubContentView(R.layout.ead_scheduledetail_activity);

		etSubject = (EditText) findViewById(R.id.ead_scheduledetail_activity_subject_et);
		etAddress = (EditText) findViewById(R.id.ead_scheduledetail_activity_address_et);
		tvStartTime = (TextView) findViewById(R.id.ead_scheduledetail_activity_starttime_tv);
		tvEndTime = (TextView) findViewById(R.id.ead_scheduledetail_activity_endtime_tv);
		swSmsWarn = (Switch) findViewById(R.id.ead_scheduledetail_activity_sms_sw);
		tvImportance = (TextView) findViewById(R.id.ead_scheduledetail_activity_importance_et);
		etInputContent = (EditText) findViewById(R.id.ead_scheduledetail_activity_content_et);
		layoutImportance = (LinearLayout) findViewById(R.id.ead_scheduledetail_activity_importance_layout);

		layoutImportance.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		
		//短信提醒开关
		swSmsWarn.setOnCheckedChangeListener(smsCheckListener);

		tvWarnTime = (TextView) findViewById(R.id.ead_scheduledetail_activity_sms_tv);
		// smsWarnLayout must be assigned before the edit-mode setChecked calls below, because a
		// change of checked state fires smsCheckListener, which sets this layout's visibility.
		smsWarnLayout=(LinearLayout) findViewById(R.id.ead_scheduledetail_activity_sms_warnLayout);
		tvWarnTime.setOnClickListener(this);

		getTvTopBarRight().setText("保存");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);

		// 修改内容初始化
		rcModel = (ServerRcModel) getIntent().getSerializableExtra("ServerRcModel");
		String dateStr=getIntent().getStringExtra("dateStr");

		Date date = new Date();
		String st = DateUtil.convertDate(date, "yyyy-MM-dd HH:mm");

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		// Calendar is lenient by default, so hour 23 plus one rolls to 00 of the next day rather
		// than failing; a current time of 14:30 gives an end time of 15:30.
		cal.set(Calendar.HOUR_OF_DAY, h + 1);
		String et = DateUtil.convertDate(cal.getTime(), "yyyy-MM-dd HH:mm");
		tvStartTime.setText(st);
		tvEndTime.setText(et);

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);
		int h1 = cal1.get(Calendar.HOUR_OF_DAY);
		// Likewise hour 0 minus one becomes 23 of the previous day; 14:30 gives a default reminder
		// time of 13:30.
		cal1.set(Calendar.HOUR_OF_DAY, h1 - 1);
		String wt = DateUtil.convertDate(cal1.getTime(), "yyyy-MM-dd HH:mm");
		tvWarnTime.setText(wt);
		
		// When a day is passed in, only the clock part of each default is kept and joined after
		// it, so 14:30 gives "<dateStr> 14:30", "<dateStr> 15:30" and "<dateStr> 13:30".
		if(dateStr!=null&&!dateStr.equals("")){
			st = DateUtil.convertDate(date, "HH:mm");	
			et = DateUtil.convertDate(cal.getTime(), "HH:mm");
			wt = DateUtil.convertDate(cal1.getTime(), "HH:mm");		
			tvStartTime.setText(dateStr+" "+st);
			tvEndTime.setText(dateStr+" "+et);
			tvWarnTime.setText(dateStr+" "+wt);
			
		}
		
		if (rcModel != null)
		{
			// The edit-mode reminder default takes the first ten characters of the stored start
			// time (its yyyy-MM-dd part) plus the current hour minus one; a non-blank SendTime
			// then replaces it.
			wt = DateUtil.convertDate(cal1.getTime(), "HH:mm");
			tvWarnTime.setText(rcModel.FromDateTime.subSequence(0, 10)+" "+wt);
			setTopbarTitle("修改日程");
			etSubject.setText(rcModel.Subject);
			etAddress.setText(rcModel.Location);
			tvStartTime.setText(rcModel.FromDateTime);
			tvEndTime.setText(rcModel.ToDateTime);
			if (rcModel.SendTime != null && !"".equals(rcModel.SendTime.trim()))
			{
				tvWarnTime.setText(rcModel.SendTime);
			}
			// Only "0" turns the reminder switch off; any other IFNotice value, null included,
			// turns it on.
			if ("0".equals(rcModel.IFNotice))
			{
				swSmsWarn.setChecked(false);
			}
			else
			{
				swSmsWarn.setChecked(true);
			}
			// Importance must be a numeric string from "0" to "2", since it indexes importanceStrs
			// directly.
			tvImportance.setText(importanceStrs[Integer.parseInt(rcModel.Importance)]);
			importanceFlag = Integer.parseInt(rcModel.Importance);
			etInputContent.setText(rcModel.ActivityDescription);
		}

	}

	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// rcModel being null or set is the only switch between creating and updating.
		if (getTvTopBarRight() == v)
		{
			// 保存按钮
			if (rcModel == null)
				addSchedule();
			else
				editSchedule();
		}
		else if (layoutImportance == v)
		{
			AlertUtil.showAlertMenu(getContext(), "选择", importanceStrs, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					tvImportance.setText(importanceStrs[which]);
					// which is the menu position, so it equals the index into importanceStrs and
					// is stored as the importance value.
					importanceFlag = which;
				}
			});
		}
		else if (tvStartTime == v)
		{
			// The tapped view itself is passed to the picker; the start, end and reminder fields
			// all use the same call.
			AlertUtil.chooseDateAndTime(getContext(), v);
		}
		else if (tvEndTime == v)
		{
			AlertUtil.chooseDateAndTime(getContext(), v);
		}
		else if (tvWarnTime == v)
		{
			AlertUtil.chooseDateAndTime(getContext(), v);
		}
	}

	/**
	 * 添加日程
	 */
	private void addSchedule()
	{
		// Only the subject is required, and only an exact empty string is rejected; a subject of
		// spaces passes.
		if (etSubject.getText().toString().equals(""))
		{
			ToastUtil.toastShort(this, "主题不能为空!");
		}
		else
		{
			String StartTime=tvStartTime.getText().toString();
			String EndTime=tvEndTime.getText().toString();
			
			Log.i("time",StartTime+"\\"+EndTime);
			
			// This pattern matches the format onCreate writes into the time fields, so the
			// defaults parse.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			Date sdate;
			Date edate;
			try
			{
				sdate = formatter.parse(StartTime);
				edate = formatter.parse(EndTime);
				// Equal start and end times pass; only an end strictly before the start is
				// refused.
				if(edate.before(sdate)){
					ToastUtil.toastShort(this, "开始时间不能晚于结束时间!");
					return;
				}
			}
			catch (ParseException e)
			{
				// An unparsable time ends the save here after logging the stack trace; no task is
				// started.
				e.printStackTrace();
				return;
			}
			
			HashMap<String, Object> map = getTaskParams();
			map.put("Subject", etSubject.getText());
			map.put("Location", etAddress.getText());
			map.put("Importance", importanceFlag);
			// Only the description goes through StringHelp.filterXmlString; the other fields are
			// sent as their text.
			map.put("ActivityDescription", StringHelp.filterXmlString(etInputContent.getText().toString()));
			map.put("FromDateTime", tvStartTime.getText());
			map.put("ToDateTime", tvEndTime.getText());
			// IFNotice is sent as "1" or "0", the same encoding onCreate reads back in edit mode.
			map.put("IFNotice", (swSmsWarn.isChecked()) ? "1" : "0");
			map.put("SendTime", tvWarnTime.getText());
			new Task_Schedule_Add(this, map, ADD_TADKID, true);
		}
	}

	/**
	 * 编辑日程
	 */
	private void editSchedule()
	{

		HashMap<String, Object> map = getTaskParams();
		// ActivityID from the loaded model identifies the entry to update; the remaining keys
		// match addSchedule.
		map.put("ActivityID", rcModel.ActivityID);
		map.put("Subject", etSubject.getText());
		map.put("Location", etAddress.getText());
		map.put("Importance", importanceFlag);
		map.put("ActivityDescription", StringHelp.filterXmlString(etInputContent.getText().toString()));
		map.put("FromDateTime", tvStartTime.getText());
		map.put("ToDateTime", tvEndTime.getText());
		map.put("SendTime", tvWarnTime.getText());
		map.put("IFNotice", (swSmsWarn.isChecked()) ? "1" : "0");
		new Task_Schedule_Update(this, map, EDIT_TASKID, true);
	}

	@Override
	public void refreshMain(int taskId, Object obj)
	{
		super.refreshMain(taskId, obj);
		// Nothing happens unless checkTaskMsg accepts the task result.
		if (!checkTaskMsg(obj))
			return;
		if (taskId == ADD_TADKID)
		{
			ToastUtil.toastLong(getContext(), "保存成功");
			setResult(RESULT_CODE);
			finish();
		}
		else if (taskId == EDIT_TASKID)
		{
			ToastUtil.toastLong(getContext(), "保存成功");
			setResult(RESULT_CODE);
			finish();
		}
	}
	
	/**
	 * Shows the reminder time row only while the SMS reminder switch is on.
	 */
	CompoundButton.OnCheckedChangeListener smsCheckListener=new CompoundButton.OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Log.i("tracy","isChecked="+isChecked);
			if(isChecked){
				smsWarnLayout.setVisibility(View.VISIBLE);
			}else{
				smsWarnLayout.setVisibility(View.GONE);
			}
		}
	};

}
