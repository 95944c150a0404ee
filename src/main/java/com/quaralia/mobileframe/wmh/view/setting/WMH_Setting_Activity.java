/*
 * Holds only a static table of three font size labels, indexed from 0.
 */
package com.quaralia.mobileframe.wmh.view.setting;

/**
 * 正文字号设置的名称：大、中、小，与 WMH_ConfigKey.fontsizes 顺序一致（新闻详情按下标取字号）
 */
public class WMH_Setting_Activity {

	public static String[] fontsizename = new String[] { "大", "中", "小" };

}
