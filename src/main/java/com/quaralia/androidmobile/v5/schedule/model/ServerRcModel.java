/*
 * Serializable holder for one schedule entry from the server. group reads FromDateTime, and the
 * time strings use the yyyy-MM-dd HH:mm form.
 */
package com.quaralia.androidmobile.v5.schedule.model;

import java.io.Serializable;

/**
 * 服务端的一条日程；时间为 yyyy-MM-dd HH:mm，Importance 为 0/1/2
 */
public class ServerRcModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ActivityID;
	public String Subject;
	public String Location;
	public String Importance;
	public String ActivityDescription;
	public String FromDateTime;
	public String ToDateTime;
	public String SendTime;
	public String IFNotice;
}
