/*
 * Requests one page from Mail_GetList using boxType, KeyWord, CurrentPageIndex and PageSize taken
 * from params. On success the MailList section, parsed into MailInfoModel objects, goes to
 * executeSuccess.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.List;
import java.util.Map;

/**
 * 收件箱（boxType 100000）或发件箱（100001）的一页邮件，可按关键字搜索
 */
public class Mail_GetList_Task extends EpointWSTask {

	public Mail_GetList_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// Elements are sent in the order they are joined here. A key missing from params is sent
		// as an empty element, so an empty KeyWord means no filtering term.
		String bs = WSParas.call(params, "Mail_GetList", WSParas.el("boxType", params.get("boxType")) + WSParas.el("KeyWord", params.get("KeyWord"))
				+ WSParas.el("CurrentPageIndex", params.get("CurrentPageIndex")) + WSParas.el("PageSize", params.get("PageSize")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		// On failure only the message at index 1 is passed on.
		if ((Boolean) list.get(0))
			executeSuccess(XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "MailList"), MailInfoModel.class));
		else
			executeFailure(list.get(1).toString());
	}
}
