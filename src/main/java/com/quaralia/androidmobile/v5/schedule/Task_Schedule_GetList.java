/*
 * Fetches the schedules between FromDateTime and ToDateTime, filtered by KeyWord, from
 * Schedule_GetList. The ScheduleList section is parsed into ServerRcModel objects and passed
 * through group. executeSuccess receives two maps keyed by day: one of counts and one of entry
 * lists.
 */
package com.quaralia.androidmobile.v5.schedule;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取一段日期内的日程，按开始日期分组
 */
public class Task_Schedule_GetList extends EpointWSTask {

	public Task_Schedule_GetList(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String bs = WSParas.call(params, "Schedule_GetList", WSParas.el("KeyWord", params.get("KeyWord"))
				+ WSParas.el("FromDateTime", params.get("FromDateTime")) + WSParas.el("ToDateTime", params.get("ToDateTime")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0))
			executeSuccess(group(XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "ScheduleList"), ServerRcModel.class)));
		else
			executeFailure(list.get(1).toString());
	}

	/**
	 * 按 FromDateTime 的日期（yyyy-MM-dd）分组："DateCount" 为每天的条数，"DateObject" 为每天的日程列表
	 */
	public static HashMap<String, Object> group(List<ServerRcModel> list) {
		// count mirrors the size of each list in object and uses the same date keys.
		HashMap<String, Integer> count = new HashMap<String, Integer>();
		HashMap<String, Object> object = new HashMap<String, Object>();
		// An empty list gives two empty maps. Within a day, entries keep the order the server sent
		// them in.
		for (ServerRcModel rc : list) {
			// The first ten characters are the yyyy-MM-dd part of a yyyy-MM-dd HH:mm value. A
			// shorter string throws StringIndexOutOfBoundsException and a null throws
			// NullPointerException.
			String date = rc.FromDateTime.substring(0, 10);
			@SuppressWarnings("unchecked")
			ArrayList<ServerRcModel> day = (ArrayList<ServerRcModel>) object.get(date);
			if (day == null) {
				day = new ArrayList<ServerRcModel>();
				object.put(date, day);
			}
			day.add(rc);
			// The count is rewritten after every add, so it always equals the list size; for
			// example, three entries on one day end with a count of 3.
			count.put(date, day.size());
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DateCount", count);
		map.put("DateObject", object);
		return map;
	}
}
