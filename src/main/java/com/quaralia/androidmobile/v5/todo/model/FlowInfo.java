/*
 * String fields for one handled step: times, handler, transactor and opinion.
 */
package com.quaralia.androidmobile.v5.todo.model;

/**
 * 流程中已处理的一步
 */
public class FlowInfo {
	public String ActivityName;
	public String ReceiveDateTime;
	public String HandleDateTime;
	public String HandleUserName;
	public String TransactorName;
	public String Opinion;
}
