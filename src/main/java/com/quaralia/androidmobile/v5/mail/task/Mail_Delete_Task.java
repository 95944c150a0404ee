/*
 * Asks Mail_Delete to remove the mail named by MailGuid in params. On success the raw response
 * goes to executeSuccess; on failure the message at index 1 of the validateXMLWS result goes to
 * executeFailure.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.List;
import java.util.Map;

/**
 * 从收件箱删除一封邮件
 */
public class Mail_Delete_Task extends EpointWSTask {

	public Mail_Delete_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String bs = WSParas.call(params, "Mail_Delete", WSParas.el("MailGuid", params.get("MailGuid")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		// Index 0 of the validated list is cast to Boolean and picks the branch.
		if ((Boolean) list.get(0))
			executeSuccess(bs);
		else
			executeFailure(list.get(1).toString());
	}
}
