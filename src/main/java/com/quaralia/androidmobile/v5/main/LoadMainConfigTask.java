/*
 * Downloads the main-screen module configuration from configurl and stores the whole XML under
 * MainConfigXml with DBFrameUtil. It then posts the parsed phone modules through postRefresh.
 * getPhoneArrByStore parses the stored copy with the same getPhoneArr, so both paths give the same
 * model list.
 */
package com.quaralia.androidmobile.v5.main;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;

import java.util.List;
import java.util.Map;

/**
 * 读取主界面模块配置（params 中 configurl 指向的 android.xml），保存后把手机端模块列表原样交给界面；
 * 取不到配置时不回调
 */
public class LoadMainConfigTask extends EpointWSTask {

	/**
	 * The same key is used for the save in executeInSubThread and the read in getPhoneArrByStore.
	 */
	private static final String ConfigKey = "MainConfigXml";

	public LoadMainConfigTask(EpointActivityBase5 eab, Map<String, Object> params, int TaskId) {
		super(eab, params, TaskId, false);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		String xml = HttpUtil.get(params.get("configurl").toString(), false);
		// If the download is null or the phone section is empty, the task ends quietly: nothing is
		// stored, no callback is made, and the previously stored config stays.
		if (xml == null || StringHelp.getXMLAttOut(xml, "phone").equals(""))
			return;
		DBFrameUtil.setConfigValue(ConfigKey, xml);
		postRefresh(getPhoneArr(xml));
	}

	/**
	 * 上次保存的手机端模块，没有时为 null
	 */
	public static List<EpointMainConfigModel> getPhoneArrByStore() {
		String xml = DBFrameUtil.getConfigValue(ConfigKey);
		// An empty stored value gives null rather than an empty list.
		if (xml.equals(""))
			return null;
		return getPhoneArr(xml);
	}

	/**
	 * &lt;phone&gt; 下每个 &lt;module&gt; 为一个模块
	 */
	private static List<EpointMainConfigModel> getPhoneArr(String xml) {
		return XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(xml, "phone"), EpointMainConfigModel.class);
	}
}
