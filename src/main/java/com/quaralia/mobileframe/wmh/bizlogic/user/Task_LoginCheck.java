/*
 * Calls the LoginCheck web service on a worker thread. Connection settings and credentials are
 * read from params and packed into a paras XML document, which is sent as ParasXml with
 * ValidateData; EpointBizTools.validateXMLWS then checks the reply. A passing reply goes whole to
 * executeSuccess; otherwise only the failure text goes to executeFailure.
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

public class Task_LoginCheck extends EpointWSTask {

	public Task_LoginCheck(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);

	}


	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String WSURL = params.get("Epoint_MobileOAWebService_URL")
				.toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "LoginCheck";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);
		// Both keys must be in params, since a missing one fails on toString before anything is
		// sent.
		String loginid = params.get("loginid").toString();
		String password = params.get("password").toString();
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		// Only the login id is HTML-encoded, so & or < in it cannot break the XML; the password is
		// replaced by the result of MDUtil.authPassword.
		xml += "<loginid>" + TextUtils.htmlEncode(loginid) + "</loginid>";
		xml += "<password>" + MDUtil.authPassword(password) + "</password>";
		xml += "</paras>";
		webservice.addProperty("ParasXml", xml);
		webservice.addProperty("ValidateData", validata);
		String bs = webservice.start();
		PrintHelp.printAll(method,xml,bs);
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
