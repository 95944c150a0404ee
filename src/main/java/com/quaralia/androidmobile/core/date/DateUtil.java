package com.quaralia.androidmobile.core.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String convertDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 解析失败返回 null
	 */
	public static Date convertString2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 列表刷新时间
	 */
	public static String getListUpdateStr() {
		return convertDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 某月天数，month 从 1 开始
	 */
	public static int getMonthLastDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 1 为周日，2 为周一，……
	 */
	public static String getWeekNameByNum(int num) {
		return "日一二三四五六".substring(num - 1, num);
	}
}
