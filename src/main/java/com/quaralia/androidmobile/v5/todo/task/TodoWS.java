package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待办各任务共用：组 ParasXml，带 ValidateData 调用 WebService 方法
 */
class TodoWS {

	/**
	 * 返回结果文本，失败为 null
	 */
	static String call(Map<String, Object> params, String method, String parasXml) {
		// The service URL, the namespace and validata all come from params, so a missing key
		// throws NullPointerException at toString.
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(params.get("Epoint_MobileOAWebService_URL").toString(), method,
				params.get("namespace").toString());
		webservice.addProperty("ValidateData", params.get("validata").toString());
		webservice.addProperty("ParasXml", parasXml);
		return webservice.start();
	}

	/**
	 * tagAndValues 为 标签, 值, 标签, 值...；值按 XML 转义
	 */
	static String paras(String... tagAndValues) {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>");
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. For
		// example, paras("UserGuid", v) yields the gb2312 header and then
		// <paras><UserGuid>…</UserGuid></paras> with the escaped v inside; tag names are written
		// unescaped.
		for (int i = 0; i < tagAndValues.length; i += 2) {
			sb.append("<").append(tagAndValues[i]).append(">").append(StringHelp.filterXmlString(tagAndValues[i + 1]))
					.append("</").append(tagAndValues[i]).append(">");
		}
		return sb.append("</paras>").toString();
	}

	/**
	 * {flag, msg, data}：界面不走 checkTaskMsg 时用，数据位置放界面要读的内容
	 */
	static List<Object> result(String flag, String msg, Object data) {
		List<Object> list = new ArrayList<Object>();
		list.add(flag);
		list.add(msg);
		list.add(data);
		return list;
	}
}
