/*
 * Serializable data holder of public strings; Task_GetInfoList fills lists of it from JSON.
 */
package com.quaralia.mobileframe.wmh.bizlogic.model;

import java.io.Serializable;

/**
 * 
 * 信息列表
 * 
 */
public class InfoListModel implements Serializable
{
	/**
	 * A fixed value keeps serialized instances readable after the class changes.
	 */
	private static final long serialVersionUID = 6576566198316815187L;
	public String InfoID;
	public String InfoDate;
	public String Title;
	public String InfoWebUrl;
	public String infotype;

	public String HeadNewsAttachGuid;
	public String HeadNewsAttachUrl;

}
