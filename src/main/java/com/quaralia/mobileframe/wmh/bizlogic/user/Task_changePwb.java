/*
 * Changes a user's password through the changePwb web-service method, run on a worker thread. The
 * login id and the old and new passwords are wrapped in a paras XML document sent as ParasXml with
 * ValidateData. The reply is logged, checked with EpointBizTools.validateXMLWS, and routed to
 * executeSuccess or executeFailure.
 */
package com.quaralia.mobileframe.wmh.bizlogic.user;

import android.text.TextUtils;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.tools.MDUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.bizlogic.utils.PrintHelp;

import java.util.List;
import java.util.Map;

public class Task_changePwb extends EpointWSTask {

	public Task_changePwb(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);

	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String WSURL = params.get("Epoint_MobileOAWebService_URL")
				.toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "changePwb";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);
		String loginid = params.get("loginid").toString();
		// loginid, oldpassword and newpassword must all be present in params, or toString throws
		// before any request.
		String oldpassword = params.get("oldpassword").toString();
		String newpassword = params.get("newpassword").toString();
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		xml += "<loginid>" + TextUtils.htmlEncode(loginid) + "</loginid>";
		// Both passwords pass through MDUtil.authPassword, the same call the login and register
		// tasks apply to their password; only the login id is HTML-encoded.
		xml += "<oldpassword>" + MDUtil.authPassword(oldpassword) + "</oldpassword>";
		xml += "<newpassword>" + MDUtil.authPassword(newpassword) + "</newpassword>";
		xml += "</paras>";
		webservice.addProperty("ParasXml", xml);
		webservice.addProperty("ValidateData", validata);
		
		String bs = webservice.start();
		PrintHelp.printAll(method, xml, bs);
		List<?> list = EpointBizTools.validateXMLWS(bs);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess == true) {
			executeSuccess(bs);
		} else {
			executeFailure(list.get(1).toString());
		}
		super.executeInSubThread(params);
	}

}
