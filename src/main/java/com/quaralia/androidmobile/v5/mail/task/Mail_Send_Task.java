/*
 * Sends a mail through Mail_Send with Subject, Content, ReceiverGuids and ReceiverNames taken from
 * params.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.List;
import java.util.Map;

/**
 * 发送邮件：ReceiverGuids、ReceiverNames 为 "值1;值2;"
 */
public class Mail_Send_Task extends EpointWSTask {

	public Mail_Send_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// el escapes every value, so Subject and Content may contain markup characters. Each
		// receiver list is sent as one string, in the semicolon-joined form given in the class
		// comment.
		String bs = WSParas.call(params, "Mail_Send", WSParas.el("Subject", params.get("Subject")) + WSParas.el("Content", params.get("Content"))
				+ WSParas.el("ReceiverGuids", params.get("ReceiverGuids")) + WSParas.el("ReceiverNames", params.get("ReceiverNames")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		// The raw response is the success result.
		if ((Boolean) list.get(0))
			executeSuccess(bs);
		else
			executeFailure(list.get(1).toString());
	}
}
