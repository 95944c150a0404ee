/*
 * Public String fields for one module of the main configuration, filled when LoadMainConfigTask
 * parses the phone section.
 */
package com.quaralia.androidmobile.v5.main.model;

/**
 * 主界面模块（mobileconfig/android.xml 中的一个 module）
 */
public class EpointMainConfigModel {
	public String modulename;
	/** "1" 为动态模块，打开 dyUrl */
	public String type;
	public String dyUrl;
	/** mobileconfig/mainimg/ 下的图标文件名 */
	public String iconUrl;
	/** 角标，"" 或 "0" 不显示 */
	public String tips;
	/** JSON 参数，可含 categoryguid */
	public String paData;
	/** 要打开的 Activity 全名 */
	public String launchclass;
}
