/*
 * Deletes every saved row whose url matches the url in params, on the task's worker thread.
 * Success only means the statement ran without throwing. The number of deleted rows is never
 * checked, so removing a url that was never saved still reports success.
 */
package com.quaralia.mobileframe.wmh.db;

import android.content.Context;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Map;

/**
 * 从数据库删除收藏
 */
public class Task_RemoveStore extends EpointWSTask
{

	public Task_RemoveStore(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		Context con = (Context)params.get("Context");
		DBHelper dbHelper = new DBHelper(con);
		
		String sql = "delete from news where url = ?";
		Object[] param = {params.get("url").toString()};

		
		boolean flag = dbHelper.delete(sql, param);
		
		if (flag) {
			executeSuccess("");
		}
		else {
			executeFailure("");
		}
	}
}
