package com.quaralia.androidmobile.core.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaralia.androidmobile.core.date.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class AlertUtil {

	/**
	 * 列表菜单
	 */
	public static void showAlertMenu(Context con, String title, String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(con).setTitle(title).setItems(items, listener).show();
	}

	/**
	 * 日期选择，默认今天
	 */
	public static void showDatePickDialog(Context con, DatePickerDialog.OnDateSetListener listener, String title) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(con, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * 先选日期再选时间，结果 yyyy-MM-dd HH:mm 写到 v（TextView）上
	 */
	public static void chooseDateAndTime(final Context con, View v) {
		final TextView tv = (TextView) v;
		Date d = DateUtil.convertString2Date(tv.getText().toString(), "yyyy-MM-dd HH:mm");
		final Calendar c = Calendar.getInstance();
		if (d != null)
			c.setTime(d);
		new DatePickerDialog(con, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				c.set(year, monthOfYear, dayOfMonth);
				new TimePickerDialog(con, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						tv.setText(DateUtil.convertDate(c.getTime(), "yyyy-MM-dd HH:mm"));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
