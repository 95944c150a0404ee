package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 邮件列表的一行；haveread、IsAllSign、HasAttach 为 "0"/"1"
 */
public class MailInfoModel {
	public String MAILGUID;
	public String Subject;
	public String FROMDISPNAME;
	public String SENDTIME;
	public String haveread;
	public String IsAllSign;
	public String HasAttach;
}
