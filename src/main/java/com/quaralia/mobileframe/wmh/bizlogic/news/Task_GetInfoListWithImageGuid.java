/*
 * Requests GetInfoListWithImageGuid for one page of a category, with fixed big and small image
 * sizes, and delivers the parsed PicInfoListModel list through executeSuccess. On success the
 * InfoList fragment of the reply is cached under a NEWSLIST-based page key. On failure any cached
 * entry is parsed and delivered instead, and executeFailure is called only when nothing is cached.
 * Unlike the other tasks, super.executeInSubThread runs before the request rather than after the
 * result.
 */
package com.quaralia.mobileframe.wmh.bizlogic.news;

import android.text.TextUtils;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.model.PicInfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.utils.PrintHelp;

import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * 获取带图片的信息列表
 * 
 * 
 */
public class Task_GetInfoListWithImageGuid extends EpointWSTask
{
	/**
	 * 
	 * 获取带图片的信息列表
	 * 
	 */
	public Task_GetInfoListWithImageGuid(EpointActivityBase5 eab, Map<String, Object> params, int TaskId,
			boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{

		// Runs before the request is built, whereas the other tasks call it last.
		super.executeInSubThread(params);
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String method = "GetInfoListWithImageGuid";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
		String CurrentPageIndex = params.get("CurrentPageIndex").toString();
		String PageSize = params.get("PageSize").toString();
		String CateNum = params.get("CateNum").toString();
		String IsHeadNews = params.get("IsHeadNews").toString();
		String Title = params.get("Title").toString();

		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
		xml += "<paras>";
		xml += "<currentpageindex>%s</currentpageindex>";
		xml += "<pagesize>%s</pagesize>";
		xml += "<catenum>%s</catenum>";
		xml += "<isheadnews>%s</isheadnews>";
		xml += "<title>%s</title>";
		// Each request asks for 210x170 big images and 100x70 small images, whatever the caller
		// passes.
		xml += "<bigimgwidth>210</bigimgwidth>";
		xml += "<bigimgheight>170</bigimgheight>";
		xml += "<smallimgwidth>100</smallimgwidth>";
		xml += "<smallimgheight>70</smallimgheight>";
		xml += "</paras>";

		// The five %s slots are filled in order. Only Title, the free-text field, is escaped:
		// "A&B" becomes "A&amp;B".
		xml = String.format(xml, CurrentPageIndex, PageSize, CateNum, IsHeadNews, escapeXml(Title));

		webservice.addProperty("ParasXml", xml);
		webservice.addProperty("ValidateData", validata);

		String bs = webservice.start();

		PrintHelp.printAll(method, xml, bs);

		List<?> list = EpointBizTools.validateXMLWS(bs);
		// The first item is the success flag; the second is the error message passed to
		// executeFailure.
		boolean isSuccess = (Boolean) list.get(0);

		// Built like Task_GetInfoList's key, so both tasks write the same entry for the same
		// category, page size and page.
		String cachekey = WMH_ConfigKey.NEWSLIST + CateNum + PageSize + CurrentPageIndex;

		if (isSuccess)
		{
			String InfoListXml = StringHelp.getXMLAttOut(bs, "InfoList");
			// Only the InfoList fragment is stored, not the whole reply.
			DBFrameUtil.setConfigValue(cachekey, InfoListXml);
			List<PicInfoListModel> listtemp = XMLUtil.DomAnalysisCommon(InfoListXml, PicInfoListModel.class);
			executeSuccess(listtemp);
		}
		else if (!TextUtils.isEmpty(DBFrameUtil.getConfigValue(cachekey)))
		{
			bs = DBFrameUtil.getConfigValue(cachekey);
			// The cached value goes through the same extraction and parsing as a fresh reply.
			String InfoListXml = StringHelp.getXMLAttOut(bs, "InfoList");
			List<PicInfoListModel> listtemp = XMLUtil.DomAnalysisCommon(InfoListXml, PicInfoListModel.class);
			executeSuccess(listtemp);
		}
		else
		{
			// Reached only when the request failed and nothing is cached for this page.
			executeFailure(list.get(1).toString());
		}
	}

	/**
	 * 转义XML特殊字符，避免标题中的内容破坏请求参数结构
	 */
	private static String escapeXml(String text)
	{
		// "&" is replaced first so that the entities added afterwards are not escaped again: "a<b"
		// gives "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
