/*
 * Builds and sends one feedback submission to the WebInfo_AddFeedBack web service on a worker
 * thread. executeInSubThread takes the user, info and feedback strings and a list of attachments
 * from the task parameters. It wraps each attachment as an ATTACHInfo element holding the file
 * read as Base64, then formats everything into one paras XML document declared as gb2312. The
 * validation string is sent as a separate ValidateData property, and the raw service reply is
 * returned unchanged as the task result.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.io.File;
import java.util.List;
import java.util.Map;

public class WebInfo_AddFeedBack_Task extends EpointTask {

	public WebInfo_AddFeedBack_Task(EpointActivityBase eab,
			Map<String, Object> params) {
		super(eab, params);

	}

	@Override
	public Object executeInSubThread() {
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();
		String InfoGuid = getParams().get("InfoGuid").toString();
		// The caller has already escaped FeedBackContent for XML.
		String FeedBackContent = getParams().get("FeedBackContent").toString();
		// The list must be present because the loop below reads it directly; an empty list
		// produces just the pair of ATTACHList tags.
		List<SendAttachModel> attachList = (List<SendAttachModel>) getParams()
				.get("ATTACHList");
		// 附件XML处理
		StringBuilder attachXML = new StringBuilder();
		attachXML.append("<ATTACHList>");
		String base64content;
		for (SendAttachModel s : attachList) {
			attachXML.append("<ATTACHInfo>");
			attachXML.append("<AttachGuid>");
			attachXML.append(s.fileguid);
			attachXML.append("</AttachGuid>");
			attachXML.append("<AttachName>");
			attachXML.append(StringHelp.filterXmlString(s.filename));
			attachXML.append("</AttachName>");
			attachXML.append("<FileContent>");
			File f = new File(s.path);
			// Reset for every attachment, so a missing or zero-length file sends an empty
			// FileContent element instead of the previous file's data.
			base64content = "";
			if (f.exists() && f.length() > 0)
				base64content = IOHelp.File2Base64(f);
			attachXML.append(base64content);
			attachXML.append("</FileContent>");
			attachXML.append("</ATTACHInfo>");
		}
		attachXML.append("</ATTACHList>");
		String method = "WebInfo_AddFeedBack";//WebService名称
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		// 设置参数
		webservice.addProperty("ValidateData", ValidateData);// 验证字符串
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
				+ "<UserGuid>%s</UserGuid>"
				+ "<InfoGuid>%s</InfoGuid>"
				+ "<FeedBackContent>%s</FeedBackContent>"
				+ "%s</paras>";

		// The attachment block fills the fourth placeholder, so it becomes the last child of paras
		// after FeedBackContent; the StringBuilder is formatted through its toString.
		ParasXml = String.format(ParasXml, UserGuid, InfoGuid, FeedBackContent,
				attachXML);
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
