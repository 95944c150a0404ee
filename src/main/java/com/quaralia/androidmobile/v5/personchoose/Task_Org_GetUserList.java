/*
 * Fetches the organization user list from Org_GetUserList. The UserList section, parsed into
 * OrgUserModel objects by DomAnalysisCommon, goes to executeSuccess.
 */
package com.quaralia.androidmobile.v5.personchoose;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.personchoose.model.OrgUserModel;

import java.util.List;
import java.util.Map;

/**
 * 组织机构人员列表，结果为 List&lt;OrgUserModel&gt;
 */
public class Task_Org_GetUserList extends EpointWSTask {

	public Task_Org_GetUserList(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// The request is built here rather than through WSParas.call. The URL, namespace and
		// validata keys are still required, but no UserGuid element is sent.
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(params.get("Epoint_MobileOAWebService_URL").toString(),
				"Org_GetUserList", params.get("namespace").toString());
		webservice.addProperty("ValidateData", params.get("validata").toString());
		// The paras element is always sent empty.
		webservice.addProperty("ParasXml", "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras></paras>");
		String bs = webservice.start();
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			// Parsed with DomAnalysisCommon, not the DomAnalysis used by the mail tasks.
			executeSuccess(XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(bs, "UserList"), OrgUserModel.class));
		} else {
			executeFailure(list.get(1).toString());
		}
	}
}
