/*
 * Requests GetInfoImageWithContent for one InfoID. On success it extracts the UserArea section of
 * the XML reply, parses it into NewsPicModel objects and passes the list to executeSuccess;
 * otherwise the service's message goes to executeFailure. No response is cached, so a failed call
 * always ends in executeFailure. The params map must hold the URL, namespace, validata and InfoID
 * keys.
 */
package com.quaralia.mobileframe.wmh.bizlogic.news;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.bizlogic.model.NewsPicModel;
import com.quaralia.mobileframe.wmh.bizlogic.utils.PrintHelp;

import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * 获取信息类容
 * 
 */
public class Task_GetInfoImageWithContent extends EpointWSTask
{
	/**
	 * 获取信息类容
	 * 
	 */

	public Task_GetInfoImageWithContent(EpointActivityBase5 eab, Map<String, Object> params, int TaskId,
			boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "GetInfoImageWithContent";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
		String InfoID = params.get("InfoID").toString();

		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		xml += "<InfoID>%s</InfoID>";
		xml += "</paras>";

		// Only the template is parsed for format specifiers, so a "%" inside InfoID is inserted
		// literally. InfoID "42" gives "<InfoID>42</InfoID>".
		xml = String.format(xml, InfoID);

		webservice.addProperty("ParasXml", xml);
		webservice.addProperty("ValidateData", validata);

		String bs = webservice.start();

		PrintHelp.printAll(method, xml, bs);

		List<?> list = EpointBizTools.validateXMLWS(bs);
		// The first item of the validation result is the success flag; the second, used below, is
		// the failure message.
		boolean isSuccess = (Boolean) list.get(0);

		if (isSuccess)
		{
			// Only the UserArea part of the reply is parsed into NewsPicModel objects.
			String InfoListXml = StringHelp.getXMLAttOut(bs, "UserArea");
			List<NewsPicModel> listtemp = XMLUtil.DomAnalysisCommon(InfoListXml, NewsPicModel.class);
			executeSuccess(listtemp);
		}
		else
		{
			executeFailure(list.get(1).toString());
		}
		// Called after executeSuccess or executeFailure has run.
		super.executeInSubThread(params);
	}

}
