/*
 * Builds and sends one V5 web service request. call makes a WebServiceUtilDAL from the URL and
 * namespace in params, adds ValidateData and a ParasXml document whose paras element starts with
 * UserGuid, then returns the raw response. Callers use el to build each escaped element and join
 * them into paras.
 */
package com.quaralia.androidmobile.v5.common;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;

import java.util.Map;

/**
 * 调用 V5 的 WebService 方法：ValidateData 加 ParasXml（&lt;paras&gt; 里先是 UserGuid，再是各参数）
 */
public class WSParas {

	/**
	 * params must hold the URL, namespace and validata keys, because a missing key makes toString
	 * throw NullPointerException.
	 */
	public static String call(Map<String, Object> params, String method, String paras) {
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(params.get("Epoint_MobileOAWebService_URL").toString(), method,
				params.get("namespace").toString());
		webservice.addProperty("ValidateData", params.get("validata").toString());
		// paras goes in without escaping, so callers pass text already built with el.
		webservice.addProperty("ParasXml", "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>" + el("UserGuid", params.get("userguid"))
				+ paras + "</paras>");
		return webservice.start();
	}

	/**
	 * &lt;tag&gt;转义后的值&lt;/tag&gt;，null 为空
	 */
	public static String el(String tag, Object value) {
		return "<" + tag + ">" + StringHelp.filterXmlString(value == null ? "" : value.toString()) + "</" + tag + ">";
	}
}
