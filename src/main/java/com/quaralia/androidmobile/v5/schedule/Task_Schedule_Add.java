/*
 * Adds a calendar activity by calling the Schedule_Add web service on a worker thread. The service
 * URL comes from stored configuration, while the validation string, the namespace and every field
 * value come from the task parameters. The fields are formatted in a fixed order into a paras XML
 * document declared as gb2312, and ReceivePhone is always sent empty. EpointBizTools.validateXMLWS
 * checks the reply: its first element chooses between executeSuccess with the raw reply and
 * executeFailure with the second element as the message.
 */
package com.quaralia.androidmobile.v5.schedule;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Task_Schedule_Add extends EpointWSTask {

	public Task_Schedule_Add(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String url = DBFrameUtil
				.getConfigValue("Epoint_MobileOAWebService_URL");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		// Only Subject and Location pass through filterXmlString; the remaining values are
		// inserted exactly as given.
		String Subject = StringHelp.filterXmlString(params.get("Subject").toString());
		String Location = StringHelp.filterXmlString(params.get("Location").toString());
		String Importance = params.get("Importance").toString();
		String ActivityDescription = params.get("ActivityDescription")
				.toString();
		String FromDateTime = params.get("FromDateTime").toString();
		String ToDateTime = params.get("ToDateTime").toString();
		String SendTime = params.get("SendTime").toString();
		String IFNotice = params.get("IFNotice").toString();
		// The user id is read from the lower-case key userguid, not UserGuid.
		String UserGuid = params.get("userguid").toString();
		String method = "Schedule_Add";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
				+ "<UserGuid>%s</UserGuid>" + "<Subject>%s</Subject>"
				+ "<Location>%s</Location>" + "<Importance>%s</Importance>"
				+ "<ActivityDescription>%s</ActivityDescription>"
				+ "<FromDateTime>%s</FromDateTime>"
				+ "<ToDateTime>%s</ToDateTime>"
				+ "<ReceivePhone></ReceivePhone>"
				+ "<SendTime>%s</SendTime>"
				+ "<IFNotice>%s</IFNotice>"
				+ "</paras>";
		// The arguments must follow the placeholder order in the template; swapping Location and
		// Importance, for example, would put each value into the other's element without any
		// error.
		ParasXml = String.format(ParasXml, UserGuid, Subject, Location,
				Importance, ActivityDescription, FromDateTime, ToDateTime,
				SendTime, IFNotice);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();
		// Element 0 of the result is read as a Boolean success flag, and element 1 is read only on
		// failure.
		List list = EpointBizTools.validateXMLWS(bsDnet);
		if ((Boolean) list.get(0)) {
			executeSuccess(bsDnet);
		} else {
			executeFailure(list.get(1).toString());
		}
	}

}
