package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 要上传的附件：path 为本地文件
 */
public class SendAttachModel {
	public String fileguid;
	public String filename;
	public String path;
}
