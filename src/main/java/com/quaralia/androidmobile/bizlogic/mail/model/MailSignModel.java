package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 一位收件人的签收情况，未签收时 SignDate 为 ""
 */
public class MailSignModel {
	public String SignUserGuid;
	public String SignUserDispName;
	public String SignDate;
}
