package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 一条信息的内容
 */
public class InfoDetailModel {
	public String txtTitle;
	public String PostUserName;
	public String PostDate;
	public String Content;
	public String FeedBackCount;
}
