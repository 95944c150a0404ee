/*
 * Runs Opinion_GetUserOpinion for the userguid parameter on the sub-thread, validates the returned
 * XML and posts one result: status "1" and an empty message when validation passes, otherwise "0"
 * and the validator's message; the data is the OpinionInfoModel list parsed from the reply's
 * OpinionList part in both cases.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.todo.model.OpinionInfoModel;

import java.util.List;
import java.util.Map;

/**
 * 当前用户的个人意见模板，数据为 List&lt;OpinionInfoModel&gt;（失败时为空列表）
 */
public class Task_Opinion_GetUserOpinion extends EpointWSTask {

	public Task_Opinion_GetUserOpinion(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// params must hold "userguid": if the key is missing, toString() on the null value throws
		// a NullPointerException before any call is made.
		String bs = TodoWS.call(params, "Opinion_GetUserOpinion", TodoWS.paras("UserGuid", params.get("userguid").toString()));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		boolean ok = (Boolean) list.get(0);
		postRefresh(TodoWS.result(ok ? "1" : "0", ok ? "" : list.get(1).toString(),
				XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(bs, "OpinionList"), OpinionInfoModel.class)));
	}
}
