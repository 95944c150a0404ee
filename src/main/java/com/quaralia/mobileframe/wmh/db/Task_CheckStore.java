/*
 * Tells the caller whether a url is already saved in the news table. Success means at least one
 * row matches and failure means none. DBHelper.query returns an empty list on errors, so a
 * database failure is also reported as not saved.
 */
package com.quaralia.mobileframe.wmh.db;

import android.content.Context;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 判断收藏状态
 */
public class Task_CheckStore extends EpointWSTask
{

	public Task_CheckStore(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		Context con = (Context)params.get("Context");
		DBHelper dbHelper = new DBHelper(con);
		
		String sql = "select * from news where url=?";
		List<Map<String, String>> result = dbHelper.query(sql, new String[]{params.get("url").toString()});
		
		// Any count above zero counts as saved, so duplicate rows for one url still give success.
		if (result.size()>0) {
			executeSuccess("");
		}
		else {
			executeFailure("");
		}
	}
	
}
