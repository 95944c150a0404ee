/*
 * The text of one opinion template, parsed from OpinionList by Task_Opinion_GetComm.
 */
package com.quaralia.androidmobile.v5.todo.model;

/**
 * 意见模板
 */
public class OpinionInfoModel {
	public String OpinionText;
}
