/*
 * Plain data holder for one to-do item; every field is a String, including the flag saying whether
 * the item can be handled.
 */
package com.quaralia.androidmobile.v5.todo.model;

public class Handle {
	/**
	 * 标题
	 */
	public String Title;
	/**
	 * 是否可以处理
	 */
	public String CanHanle;
	/**
	 * 来文时间
	 */
	public String GenerateDate;
	/**
	 * 文件类型
	 */
	public String FileType;
	/**
	 * 来文单位名称
	 */
	public String FromDispName;
	/**
	 * 客户端标识
	 */
	public String ClientIdentifier;
	/**
	 * 待办标识
	 */
	public String MessageItemGuid;

	/**
	 * 来文号
	 */
	public String ArchiveNo;
}
