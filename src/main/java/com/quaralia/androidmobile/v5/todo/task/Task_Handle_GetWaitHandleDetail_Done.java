/*
 * Reuses the parent's request, result handling and parsing for the detail of a done item, by
 * returning Handle_GetWaitHandleDetail_Done from getMethodName.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;

import java.util.Map;

/**
 * 已办详情，结果同待办详情
 */
public class Task_Handle_GetWaitHandleDetail_Done extends Task_Handle_GetWaitHandleDetail {

	public Task_Handle_GetWaitHandleDetail_Done(EpointActivityBase5 eab, Map<String, Object> params, int TaskId,
			boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * Only the method name changes; the params keys stay the same.
	 */
	@Override
	protected String getMethodName() {
		return "Handle_GetWaitHandleDetail_Done";
	}
}
