/*
 * Sends a ModityRegister call to the web service from a worker thread. It carries the login id,
 * name, password, phone, email and address as a paras XML document in ParasXml, plus ValidateData.
 * The raw reply is logged through PrintHelp and checked with EpointBizTools.validateXMLWS. Success
 * hands the whole reply to executeSuccess, and failure hands its message to executeFailure.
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

public class Task_ModityRegister extends EpointWSTask {

	public Task_ModityRegister(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);

	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String WSURL = params.get("Epoint_MobileOAWebService_URL")
				.toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "ModityRegister";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);
		// All six user fields must be in params; a missing key throws on toString before any
		// request is made.
		String loginid = params.get("loginid").toString();
		String name = params.get("name").toString();
		String phone = params.get("phone").toString();
		String email = params.get("email").toString();
		String address = params.get("address").toString();
		String password = params.get("password").toString();
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		// Free-text fields are HTML-encoded so characters like & or < stay inside their tags; for
		// example, an address "A&B" is sent as A&amp;B.
		xml += "<loginid>" + TextUtils.htmlEncode(loginid) + "</loginid>";
		xml += "<name>" + TextUtils.htmlEncode(name) + "</name>";
		xml += "<password>" + MDUtil.authPassword(password) + "</password>";
		xml += "<phone>" + TextUtils.htmlEncode(phone) + "</phone>";
		xml += "<email>" + TextUtils.htmlEncode(email) + "</email>";
		xml += "<address>" + TextUtils.htmlEncode(address) + "</address>";
		xml += "</paras>";
		webservice.addProperty("ParasXml", xml);
		webservice.addProperty("ValidateData", validata);
		String bs = webservice.start();
		PrintHelp.printAll(method, xml, bs);
		List<?> list = EpointBizTools.validateXMLWS(bs);
		// The code expects validateXMLWS to put a Boolean success flag first and, when that flag
		// is false, the message second.
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess == true) {
			executeSuccess(bs);
		} else {
			executeFailure(list.get(1).toString());
		}
		super.executeInSubThread(params);
	}

}
