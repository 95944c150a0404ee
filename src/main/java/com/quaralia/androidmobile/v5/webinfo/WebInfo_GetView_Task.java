/*
 * Requests one page of WebInfo_GetView for a category and returns the InfoListModel list parsed
 * from the InfoList element. On failure it returns the server's message through executeFailure.
 */
package com.quaralia.androidmobile.v5.webinfo;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoListModel;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.List;
import java.util.Map;

/**
 * 一个栏目的一页信息（最新的在前），可按关键字搜索
 */
public class WebInfo_GetView_Task extends EpointWSTask {

	public WebInfo_GetView_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// The four elements are concatenated in this order into one parameter string. WSParas.el
		// receives the raw params objects, not strings converted here.
		String bs = WSParas.call(params, "WebInfo_GetView", WSParas.el("CategoryGuid", params.get("CategoryGuid"))
				+ WSParas.el("KeyWord", params.get("KeyWord")) + WSParas.el("CurrentPageIndex", params.get("CurrentPageIndex"))
				+ WSParas.el("PageSize", params.get("PageSize")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0))
			executeSuccess(XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "InfoList"), InfoListModel.class));
		else
			executeFailure(list.get(1).toString());
	}
}
