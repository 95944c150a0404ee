/*
 * Calls GetUserInfo with no parameters of its own, so only the UserGuid element that WSParas.call
 * always adds is sent. On success the raw response is stored under USERINFO and then passed to
 * executeSuccess.
 */
package com.quaralia.androidmobile.v5.main;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.List;
import java.util.Map;

/**
 * 取当前登录用户（userguid）的资料，存入配置 USERINFO（用户详情从中读 name、phone、email、address）
 */
public class Task_GetUserInfo extends EpointWSTask {

	public Task_GetUserInfo(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String bs = WSParas.call(params, "GetUserInfo", "");
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			// The response is stored before the callback, so code that reads USERINFO on success
			// sees the new data.
			DBFrameUtil.setConfigValue("USERINFO", bs);
			executeSuccess(bs);
		} else
			executeFailure(list.get(1).toString());
	}
}
