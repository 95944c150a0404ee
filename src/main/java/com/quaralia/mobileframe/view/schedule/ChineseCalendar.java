/*
 * Converts a Date to its Chinese lunar year, month and day, and to the solar term, if any, that
 * falls on that calendar day. The constructor does all the work once and stores the results; the
 * getters only format them. The solar term comes from julianDay and sunLongitude.
 */
package com.quaralia.mobileframe.view.schedule;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历：年、月、日由 android.icu.util.ChineseCalendar 算出；节气按太阳视黄经计算，
 * 当天（东八区 0 时至 24 时）黄经跨过 15° 的整数倍即为该节气
 */
public class ChineseCalendar {

	private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
	private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_PREFIX = { "初", "十", "廿" };
	private static final String NUMBERS = "一二三四五六七八九十";
	/** 黄经 0°、15°、30°……的节气 */
	private static final String[] TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
			"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };

	private final int cyclicalYear;
	private final int month;
	private final boolean leapMonth;
	private final int day;
	private final String solarTerm;

	public ChineseCalendar(Date date) {
		android.icu.util.ChineseCalendar cc = new android.icu.util.ChineseCalendar();
		cc.setTime(date);
		cyclicalYear = cc.get(android.icu.util.ChineseCalendar.YEAR);
		month = cc.get(android.icu.util.ChineseCalendar.MONTH);
		leapMonth = cc.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
		day = cc.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Start of the local day at UTC+8 as a Julian day. julianDay gives 0h UT, and 0h at UTC+8
		// is 16h UT on the previous day, hence minus 8/24.
		double start = julianDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) - 8 / 24.0;
		int from = (int) (sunLongitude(start) / 15);
		int to = (int) (sunLongitude(start + 1) / 15);
		// A term is found when the 15° sector changes within the day. E.g. a longitude of 14.9° to
		// 15.9° gives sectors 0 and 1, so TERMS[1] 清明; a wrap from 359.5° to 0.5° gives 23 and 0,
		// so 春分.
		solarTerm = from != to ? TERMS[to] : "";
	}

	/**
	 * 干支纪年，如 甲辰
	 */
	public String getCyclical() {
		// ICU's YEAR is the 1-to-60 position in the sexagenary cycle; e.g. year 41 gives index 40,
		// and 40%10=0 is 甲 while 40%12=4 is 辰.
		return "" + GAN.charAt((cyclicalYear - 1) % 10) + ZHI.charAt((cyclicalYear - 1) % 12);
	}

	/**
	 * 生肖，如 龙
	 */
	public String getAnimalsYear() {
		return String.valueOf(ANIMALS.charAt((cyclicalYear - 1) % 12));
	}

	/**
	 * 农历月日，如 正月初一、闰四月十五
	 */
	public String getChineseMouthDay() {
		return (leapMonth ? "闰" : "") + MONTHS[month] + "月" + getChineseDay();
	}

	/**
	 * 农历日，如 初一、廿三
	 */
	public String getChineseDay() {
		// The general formula would give 十十 for day 20 and 廿十 for day 30, so those two days are
		// handled first. Day 21 gives 20/10=2, which is 廿, and 20%10=0, which is 一.
		if (day == 20)
			return "二十";
		if (day == 30)
			return "三十";
		return DAY_PREFIX[(day - 1) / 10] + NUMBERS.charAt((day - 1) % 10);
	}

	/**
	 * 节气名，当天不是节气时为 ""
	 */
	public String getSolartem() {
		return solarTerm;
	}

	/**
	 * 某日 0 时（世界时）的儒略日
	 */
	private static double julianDay(int y, int m, int d) {
		// January and February count as months 13 and 14 of the previous year; e.g. 2000-01-01
		// becomes y=1999, m=13 and yields 2451544.5.
		if (m <= 2) {
			y -= 1;
			m += 12;
		}
		int a = y / 100;
		int b = 2 - a + a / 4;
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
	}

	/**
	 * 太阳视黄经（度，0～360），低精度公式，误差约 0.01°
	 */
	private static double sunLongitude(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
				+ 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lon = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		// Java's % keeps the sign, so adding 360 maps e.g. -10 to 350.
		return (lon % 360 + 360) % 360;
	}
}
