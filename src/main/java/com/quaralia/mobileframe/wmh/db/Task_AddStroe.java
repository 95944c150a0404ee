/*
 * Saves an item to the local news table as a favourite on the task's worker thread and stamps it
 * with the current time. Title, url and viewtitle come from params, along with the Android Context
 * the database needs. The outcome is reported through executeSuccess or executeFailure with an
 * empty payload.
 */
package com.quaralia.mobileframe.wmh.db;

import android.content.Context;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Date;
import java.util.Map;

/**
 * 写入数据库
 */
public class Task_AddStroe extends EpointWSTask
{

	public Task_AddStroe(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		Context con = (Context)params.get("Context");
		DBHelper dbHelper = new DBHelper(con);
		
		String sql = "insert into news(title,url,date,viewtitle) values(?,?,?,?)";
		// The zero-padded "yyyy-MM-dd HH:mm:ss" text sorts in time order (hour 09 before 10),
		// which the "order by date desc" query depends on.
		Object[] param = {params.get("title").toString(),params.get("url").toString()
				,DateUtil.convertDate(new Date(),"yyyy-MM-dd HH:mm:ss"),params.get("viewtitle").toString()};

		
		boolean flag = dbHelper.add(sql, param);
		
		if (flag) {
			executeSuccess("");
		}
		else {
			executeFailure("");
		}
	}
}
