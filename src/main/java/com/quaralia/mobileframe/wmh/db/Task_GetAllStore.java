/*
 * Loads every saved news row, newest first, and passes the list of column-to-string maps to
 * executeSuccess. It always reports success, and a query error just yields an empty list.
 */
package com.quaralia.mobileframe.wmh.db;

import android.content.Context;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 获取所有收藏的内容
 */
public class Task_GetAllStore extends EpointWSTask
{

	public Task_GetAllStore(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		Context con = (Context)params.get("Context");
		DBHelper dbHelper = new DBHelper(con);
		
		String sql = "select * from news order by date desc";
		// No arguments are passed because the statement has no placeholders.
		List<Map<String, String>> result = dbHelper.query(sql, null);

		executeSuccess(result);
	}
	
}
