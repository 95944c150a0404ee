/*
 * Calls the GetInfoDetail web service on the task's worker thread, sending an XML parameter block
 * built from the params map, and passes the raw response string to executeSuccess. A successful
 * response is stored in DBFrameUtil's config store under NEWSDETAIL plus the InfoID. When a later
 * call fails, that stored response is delivered instead; executeFailure gets the service's message
 * only when nothing is stored. Every key read from params must be present, since toString() is
 * called on each value.
 */
package com.quaralia.mobileframe.wmh.bizlogic.news;

import android.text.TextUtils;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.utils.PrintHelp;

import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * 获取信息类容详细
 * 
 */
public class Task_GetInfoDetail extends EpointWSTask
{
	/**
	 * 获取信息类容详细
	 * 
	 */

	public Task_GetInfoDetail(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "GetInfoDetail";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
		String InfoID = params.get("InfoID").toString();
		String CateNum = params.get("CateNum").toString();
		String IsNeedUrl = params.get("IsNeedUrl").toString();
		String isvideo = params.get("isvideo").toString();
		String imgwidth = params.get("imgwidth").toString();

		// The values are concatenated into the elements as they are, so they must not contain XML
		// markup characters.
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		xml += "<InfoID>" + InfoID + "</InfoID>";
		xml += "<CateNum>" + CateNum + "</CateNum>";
		xml += "<IsNeedUrl>" + IsNeedUrl + "</IsNeedUrl>";
		xml += "<isvideo>" + isvideo + "</isvideo>";
		xml += "<imgwidth>" + imgwidth + "</imgwidth>";
		xml += "</paras>";

		webservice.addProperty("ParasXml", xml);
		webservice.addProperty("ValidateData", validata);

		String bs = webservice.start();

		PrintHelp.printAll(method, xml, bs);

		List<?> list = EpointBizTools.validateXMLWS(bs);
		// validateXMLWS returns a list whose first item is the Boolean success flag and whose
		// second is the error message, used on failure.
		boolean isSuccess = (Boolean) list.get(0);

		// For InfoID "123" the key is NEWSDETAIL followed by "123", so each item has its own
		// cached copy.
		String cachekey = WMH_ConfigKey.NEWSDETAIL + InfoID;

		if (isSuccess)
		{
			DBFrameUtil.setConfigValue(cachekey, bs);
			executeSuccess(bs);
		}
		else if (!TextUtils.isEmpty(DBFrameUtil.getConfigValue(cachekey)))
		{
			// A failed request falls back to the last good response for this item, so callers
			// cannot tell stale data from fresh.
			bs = DBFrameUtil.getConfigValue(cachekey);
			executeSuccess(bs);
		}
		else
		{
			executeFailure(list.get(1).toString());
		}
		// Runs after the result has been dispatched to executeSuccess or executeFailure.
		super.executeInSubThread(params);
	}

}
