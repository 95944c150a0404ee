/*
 * Calls Mail_SignLst for the MailGuid in params. On success it passes on a list of MailSignModel
 * parsed from the SignList section of the response.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.MailSignModel;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.List;
import java.util.Map;

/**
 * 发出的邮件各收件人的签收情况
 */
public class Mail_SignLst_Task extends EpointWSTask {

	public Mail_SignLst_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String bs = WSParas.call(params, "Mail_SignLst", WSParas.el("MailGuid", params.get("MailGuid")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		// Only the SignList section is parsed and the rest of the response is dropped. On failure
		// executeFailure receives the message at index 1 of the validated list.
		if ((Boolean) list.get(0))
			executeSuccess(XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "SignList"), MailSignModel.class));
		else
			executeFailure(list.get(1).toString());
	}
}
