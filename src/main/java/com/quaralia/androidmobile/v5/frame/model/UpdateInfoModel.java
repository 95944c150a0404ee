/*
 * Holds the info fields of an update description as public strings, with no checks or conversion.
 */
package com.quaralia.androidmobile.v5.frame.model;

/**
 * 更新描述文件中的 info：版本号、提示框标题与按钮、更新时间、是否强制、安装包地址、更新说明
 */
public class UpdateInfoModel {
	public String version;
	public String updatetitle;
	public String confirmtitle;
	public String updatetime;
	public String must;
	public String updateurl;
	public String updateinfo;
}
