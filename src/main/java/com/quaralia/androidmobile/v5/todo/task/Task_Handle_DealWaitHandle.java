package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 送办：提交界面组好的 ParasXml；失败时说明放在数据位置（界面提示的是它）
 */
public class Task_Handle_DealWaitHandle extends EpointWSTask {

	public Task_Handle_DealWaitHandle(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// ParasXml must be in params; if it is missing, toString throws.
		String bs = TodoWS.call(params, "Handle_DealWaitHandle", params.get("ParasXml").toString());
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			executeSuccess(bs);
		} else {
			postRefresh(TodoWS.result("0", "", list.get(1)));
		}
	}
}
