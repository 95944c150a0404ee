/*
 * Runs Syn and, if validation passes, applies the result in three steps. First, each element child
 * of the Config section becomes a DBFrameUtil config entry named after the element. Next, the
 * CategoryList section is saved through WebInfoDb.saveCategoryList. Last, dsTime records the
 * finish time. A failed validation or an exception while handling Config stops the task before the
 * categories and dsTime are written.
 */
package com.quaralia.androidmobile.v5.syn;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 数据同步：服务端的设置（Config 下每个元素）存入配置，信息栏目存入 WebInfoDb，再记下同步时间 dsTime
 */
public class SynTask extends EpointWSTask {

	public SynTask(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String bs = WSParas.call(params, "Syn", "");
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if (!(Boolean) list.get(0)) {
			executeFailure(list.get(1).toString());
			return;
		}
		try {
			// Parsed with a plain DOM parser, so the config keys are whatever element names the
			// server sends.
			Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(StringHelp.getXMLAttOut(bs, "Config")))).getDocumentElement();
			NodeList nl = config.getChildNodes();
			// Only element nodes count, so whitespace text between elements is skipped.
			for (int i = 0; i < nl.getLength(); i++)
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
					DBFrameUtil.setConfigValue(nl.item(i).getNodeName(), nl.item(i).getTextContent());
		} catch (Exception e) {
			// Config entries written before the exception are not undone.
			executeFailure("同步数据有误！");
			return;
		}
		WebInfoDb.saveCategoryList(XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(bs, "CategoryList"), WebInfo_GetCateGory_Model.class));
		// dsTime is written last, so it changes only after both the config and the categories have
		// been stored.
		DBFrameUtil.setConfigValue("dsTime", DateUtil.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		executeSuccess(bs);
	}
}
