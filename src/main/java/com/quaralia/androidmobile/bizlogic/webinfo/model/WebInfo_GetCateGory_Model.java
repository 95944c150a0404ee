package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 信息栏目；根栏目的 ParentGuid 为 ""
 */
public class WebInfo_GetCateGory_Model {
	public String CategoryGuid;
	public String CategoryName;
	public String ParentGuid;
}
