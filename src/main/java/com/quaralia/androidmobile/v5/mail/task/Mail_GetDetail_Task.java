/*
 * Fetches one mail by MailGuid from Mail_GetDetail. On success it hands executeSuccess a map:
 * MailDetail holds the parsed MailDetailModel and ATTACHList holds the AttachInfoModel list, both
 * cut from the response with getXMLAttOut and parsed by DomAnalysis.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.AttachInfoModel;
import com.quaralia.androidmobile.bizlogic.mail.model.MailDetailModel;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取一封邮件（收件人打开即签收）："MailDetail" 为 MailDetailModel，"ATTACHList" 为附件列表
 */
public class Mail_GetDetail_Task extends EpointWSTask {

	public Mail_GetDetail_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String bs = WSParas.call(params, "Mail_GetDetail", WSParas.el("MailGuid", params.get("MailGuid")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The MailDetail content is wrapped in a root element so that DomAnalysis treats it as
			// one item. get(0) then takes that single model and assumes at least one was parsed.
			map.put("MailDetail", XMLUtil.DomAnalysis("<root>" + StringHelp.getXMLAttOut(bs, "MailDetail") + "</root>", MailDetailModel.class).get(0));
			// The attachment section is parsed as returned, with no wrapper added.
			map.put("ATTACHList", XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "ATTACHList"), AttachInfoModel.class));
			executeSuccess(map);
		} else
			executeFailure(list.get(1).toString());
	}
}
