/*
 * Fetches a remote update descriptor on a worker thread and, when its version differs from the
 * installed one, offers to download the new APK. The descriptor URL is derived from the configured
 * mobile-manager service URL, and the descriptor file is chosen by whether the device is a phone
 * or a pad. The reply is trimmed to its info content, wrapped in a root element and parsed into
 * UpdateInfoModel objects, and only the first of these is used. The dialog is posted through
 * handler so that it is built on the UI thread. Its positive button passes a file map to
 * EpointDownloader; when the version is unchanged, postRefresh is called with an empty string
 * instead.
 */
package com.quaralia.androidmobile.v5.frame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.net.download.EpointDownloader;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.frame.model.UpdateInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 升级检测Task
 *
 */
public class Task_CheckUpdate extends EpointWSTask {

	public Task_CheckUpdate(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(final Map<String, Object> params) {
		super.executeInSubThread(params);
		final Context con = (Context) params.get("Context");
		String Epoint_MobileManager_URL = params
				.get("Epoint_MobileManager_URL").toString();//获取更新地址
		String filetype = "update_androidphone.xml";
		if (!ApplicationUtils.isPhone()) {//是平板的话
			filetype = "update_androidpad.xml";
		}
		// For example, a URL ending in services/MobileOaManage?wsdl becomes one ending in
		// mobileconfig/updateclient/update_androidphone.xml; if that suffix is absent, replace
		// leaves the URL as it is.
		String remotexml = HttpUtil.get(Epoint_MobileManager_URL.replace(
				"services/MobileOaManage?wsdl", "mobileconfig/updateclient/"
						+ filetype), false);//获取远程服务器上的更新xml
		// A null reply, an empty info section or an empty parse result all end the task with
		// neither a dialog nor a postRefresh call.
		if (remotexml != null) {
			String raxml = StringHelp.getAttOut(remotexml, "info");//去除xml多余内容
			if (!raxml.equals("")) {
				List<UpdateInfoModel> ulist = XMLUtil.DomAnalysis(
						"<root>" + raxml + "</root>", UpdateInfoModel.class);//增加root包装
				if (ulist == null || ulist.size() == 0) {
					return;
				}
				UpdateInfoModel m = ulist.get(0);
				final String removeversion = m.version;
				final String updatetitle = m.updatetitle;
				final String confirmtitle = m.confirmtitle;
				final String updatetime = m.updatetime;
				final String must = m.must;
				final String updateurl = m.updateurl;
				// Turns literal backslash-n and backslash-t sequences in the descriptor text into
				// real line breaks and tabs for the dialog message.
				final String updateinfo = m.updateinfo.replace("\\n", "\n")
						.replace("\\t", "\t");
				// Versions are compared as exact strings, so any difference, older or newer, shows
				// the prompt.
				if (!removeversion.equals(PhoneHelp
						.getVersionName(ApplicationUtils.getAppContext()))) {
					handler.post(new Runnable() {
						public void run() {
							AlertDialog ad = new AlertDialog.Builder(con)
									.setTitle(updatetitle)
									.setMessage(updateinfo)
									.setPositiveButton(confirmtitle,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Map<String, Object> fileMap = new HashMap<String, Object>();
													fileMap.put("FileName",
															"app_V"
																	+ removeversion
																	+ ".apk");
													fileMap.put("FolderGuid",
															"updateclient");
													fileMap.put("FileUrl",
															updateurl);
													fileMap.put("isBigFile", "0");//下载的不是大附件
													fileMap.put("FromTitle", "");
													fileMap.put("FromType",
															"更新");
													// The target path is the attachment storage root,
													// then FolderGuid, then FileName; for version 2.1
													// that is root/updateclient/app_V2.1.apk.
													String path = ApplicationUtils
															.getAttachStoragePath()
															+ "/"
															+ fileMap.get(
																	"FolderGuid")
																	.toString()
															+ "/"
															+ fileMap.get(
																	"FileName")
																	.toString();
													fileMap.put("FilePath",
															path);
													new EpointDownloader(con,
															fileMap).start();
												}
											}).setNegativeButton("取消", null)
									.create();
							ad.show();
						}
					});
				} else {
					postRefresh("");
				}
			}
		}
	}
}
