package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 邮件或信息的附件：名称与下载地址
 */
public class AttachInfoModel {
	public String AttachName;
	public String AttachUrl;
}
