package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 信息列表的一行；IsRead、HasAttach 为 "0"/"1"，FeedBackCount 为回复条数
 */
public class InfoListModel {
	public String InfoGuid;
	public String txtTitle;
	public String PostUserName;
	public String PostDate;
	public String IsRead;
	public String HasAttach;
	public String FeedBackCount;
}
