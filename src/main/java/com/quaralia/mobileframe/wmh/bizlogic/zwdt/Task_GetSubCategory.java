/*
 * Fetches the child categories of one content category from a web service on the task's worker
 * thread and hands them to the success callback. The service URL, namespace, validation data and
 * parent category come from the params map; the category is wrapped in a small XML request sent to
 * the GetSubCategory method. The reply is validated first. On success its CateList section is
 * parsed into CateNumModel objects, otherwise the error text goes to executeFailure.
 */
package com.quaralia.mobileframe.wmh.bizlogic.zwdt;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.bizlogic.model.CateNumModel;
import com.quaralia.mobileframe.wmh.bizlogic.utils.PrintHelp;

import java.util.List;
import java.util.Map;

/**
 * 获得内容分类下一级分类
 */
public class Task_GetSubCategory extends EpointWSTask
{

	public Task_GetSubCategory(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		// All four keys read here must be present in params, because calling toString on a missing
		// entry throws.
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String namespace = params.get("namespace")
				.toString();
		String validata = params.get("validata")
				.toString();
		String method = "GetSubCategory";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);
		String parentcategory = params.get("CateNum").toString();

		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		xml += "<parentcategory>" + parentcategory + "</parentcategory>";
		xml += "</paras>";

		webservice.addProperty("ParasXml", xml);
		webservice.addProperty("ValidateData", validata);

		String bs = webservice.start();
		// 打印日志
		PrintHelp.printAll(method, xml, bs);

		// 验证xml是否正确
		List<?> list = EpointBizTools.validateXMLWS(bs);

		// validateXMLWS is used as returning a Boolean at index 0 and, on failure, a message at
		// index 1.
		boolean isSuccess = (Boolean) list.get(0);

		if (isSuccess)
		{
			// CDATA wrappers are stripped first so the CateList section can be found and parsed as
			// plain XML.
			String catnumListXml = StringHelp.getXMLAttOut(
					StringHelp.filterCDATA(bs), "CateList");

			List<CateNumModel> cateNumList = XMLUtil.DomAnalysisCommon(
					catnumListXml, CateNumModel.class);

			executeSuccess(cateNumList);
		}
		else
		{
			executeFailure(list.get(1).toString());
		}
	}
}
