package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 信息的一条回复；AttachNames 为 "名1;名2"
 */
public class FeedBackModel {
	public String UserName;
	public String FeedBackContent;
	public String FeedBackDate;
	public String AttachNames;
}
