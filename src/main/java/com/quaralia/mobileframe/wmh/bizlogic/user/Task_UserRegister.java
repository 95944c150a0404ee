/*
 * Registers an account through the UserRegister web-service method on a worker thread. It builds
 * the same paras XML as Task_ModityRegister, with login id, name, password, phone, email and
 * address, and sends it with ValidateData. After logging the exchange, it lets
 * EpointBizTools.validateXMLWS decide between executeSuccess with the raw reply and executeFailure
 * with the reported message.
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

public class Task_UserRegister extends EpointWSTask {

	public Task_UserRegister(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);

	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String WSURL = params.get("Epoint_MobileOAWebService_URL")
				.toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "UserRegister";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);
		String loginid = params.get("loginid").toString();
		String name = params.get("name").toString();
		String phone = params.get("phone").toString();
		String email = params.get("email").toString();
		String address = params.get("address").toString();
		// Six keys are read and each must be present, or toString throws before the request.
		String password = params.get("password").toString();
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		xml += "<loginid>" + TextUtils.htmlEncode(loginid) + "</loginid>";
		xml += "<name>" + TextUtils.htmlEncode(name) + "</name>";
		// The password is not HTML-encoded but replaced with the result of MDUtil.authPassword;
		// its tag sits between name and phone.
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
		// A failed check reads the message from the second list element, and the base
		// executeInSubThread is called afterwards in both branches.
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess == true) {
			executeSuccess(bs);
		} else {
			executeFailure(list.get(1).toString());
		}
		super.executeInSubThread(params);
	}

}
