/*
 * Name, download address and big-file flag for one attachment.
 */
package com.quaralia.androidmobile.v5.todo.model;

/**
 * 待办材料（附件）
 */
public class MaterialInfo {
	public String MaterialInstanceName;
	public String DownLoadUrl;
	public String isBigFile;
}
