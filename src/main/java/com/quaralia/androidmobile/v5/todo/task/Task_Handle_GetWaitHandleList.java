package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.todo.model.Handle;

import java.util.List;
import java.util.Map;

/**
 * 当前用户的待办（IsDone 为 "0"）或已办（"1"）列表，结果为 List&lt;Handle&gt;
 */
public class Task_Handle_GetWaitHandleList extends EpointWSTask {

	public Task_Handle_GetWaitHandleList(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// userguid and IsDone must both be in params; IsDone chooses between pending and done
		// items.
		String bs = TodoWS.call(params, "Handle_GetWaitHandleList",
				TodoWS.paras("UserGuid", params.get("userguid").toString(), "IsDone", params.get("IsDone").toString()));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			executeSuccess(XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(bs, "HandleList"), Handle.class));
		} else {
			// Only the validation message reaches the caller on failure.
			executeFailure(list.get(1).toString());
		}
	}
}
