package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 一封邮件；ReceiverDispNames 为 "名1;名2;"
 */
public class MailDetailModel {
	public String MailGuid;
	public String Subject;
	public String FromDispName;
	public String SendTime;
	public String ReceiverDispNames;
	public String Content;
}
