/*
 * Asks GetInfoList for one page of a category. The paging and filter values are sent as a JSON
 * object in the ParasXml property. XYAction.check turns the reply into a TaskResponse. A code of 0
 * means failure and reports the description; any other code stores the whole response object under
 * a page-specific key, then converts its InfoList/Info array into InfoListModel objects. This task
 * writes the cache but never reads it back on failure.
 */
package com.quaralia.mobileframe.wmh.bizlogic.news;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.utils.JsonUtil;
import com.quaralia.mobileframe.wmh.bizlogic.utils.TaskResponse;
import com.quaralia.mobileframe.wmh.bizlogic.utils.XYAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * 获取信息列表
 * 
 * 
 */
public class Task_GetInfoList extends EpointWSTask
{
	/**
	 * 
	 * 获取信息列表
	 * 
	 */
	public Task_GetInfoList(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "GetInfoList";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
		String CurrentPageIndex = params.get("CurrentPageIndex").toString();
		String PageSize = params.get("PageSize").toString();
		String CateNum = params.get("CateNum").toString();
		String IsHeadNews = params.get("IsHeadNews").toString();
		String Title = params.get("Title").toString();

		JsonObject paras = new JsonObject();
		// Every value is sent as a JSON string under a lowercase key, e.g.
		// {"currentpageindex":"1","pagesize":"10",...}.
		paras.addProperty("currentpageindex", CurrentPageIndex);
		paras.addProperty("pagesize", PageSize);
		paras.addProperty("catenum", CateNum);
		paras.addProperty("isheadnews", IsHeadNews);
		paras.addProperty("title", Title);

		webservice.addProperty("ParasXml", paras.toString());
		webservice.addProperty("ValidateData", validata);

		TaskResponse taskResponse = XYAction.check(webservice.start());

		// With CateNum "001", PageSize "10" and CurrentPageIndex "2", the key is NEWSLIST followed
		// by "001102".
		String cachekey = WMH_ConfigKey.NEWSLIST + CateNum + PageSize + CurrentPageIndex;

		if (taskResponse.code == 0)
		{
			executeFailure(taskResponse.description);
		}
		else
		{
			List<InfoListModel> list = new ArrayList<InfoListModel>();
			// On success responseObject is cast to JsonObject, so XYAction.check must supply one
			// whenever the code is non-zero.
			JsonArray ja = JsonUtil.getJsonArray((JsonObject) taskResponse.responseObject, "InfoList", "Info");
			// The full response object is cached, not just the extracted array.
			DBFrameUtil.setConfigValue(cachekey, ((JsonObject) taskResponse.responseObject).toString());
			// If the InfoList/Info array is missing, an empty list is still delivered as success.
			if (ja != null)
			{
				list = JsonUtil.DocumentJson(ja, InfoListModel.class, "");
			}
			executeSuccess(list);
		}

		// Called after the result has been dispatched.
		super.executeInSubThread(params);
	}
}
