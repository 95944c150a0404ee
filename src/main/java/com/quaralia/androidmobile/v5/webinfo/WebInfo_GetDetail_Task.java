/*
 * Fetches one info item by InfoGuid from WebInfo_GetDetail. On success it hands executeSuccess a
 * map of three parts parsed from the response: the InfoDetailModel, the AttachInfoModel list and
 * the FeedBackModel list. On failure the server's message, the second element from validateXMLWS,
 * goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.webinfo;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.AttachInfoModel;
import com.quaralia.androidmobile.bizlogic.webinfo.model.FeedBackModel;
import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoDetailModel;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取一条信息（同时记为已读）："InfoDetail"、"ATTACHList"（附件）、"FeedBackList"（回复）
 */
public class WebInfo_GetDetail_Task extends EpointWSTask {

	public WebInfo_GetDetail_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String bs = WSParas.call(params, "WebInfo_GetDetail", WSParas.el("InfoGuid", params.get("InfoGuid")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// InfoDetail holds a single record, so it is wrapped in a <root> element to let
			// DomAnalysis parse it as a one-element list, and get(0) takes that record. An empty
			// parse here throws IndexOutOfBoundsException.
			map.put("InfoDetail", XMLUtil.DomAnalysis("<root>" + StringHelp.getXMLAttOut(bs, "InfoDetail") + "</root>", InfoDetailModel.class).get(0));
			map.put("ATTACHList", XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "ATTACHList"), AttachInfoModel.class));
			map.put("FeedBackList", XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "FeedBackList"), FeedBackModel.class));
			executeSuccess(map);
		} else
			executeFailure(list.get(1).toString());
	}
}
