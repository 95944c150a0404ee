/*
 * Checks the server for a different client version and offers to download it. On the worker thread
 * it derives the update descriptor URL from the manager web-service URL, fetches the XML, parses
 * the first info entry and compares its version with the installed version name. When they differ
 * it posts a confirmation dialog to the UI thread through handler, and the confirm button starts
 * an EpointDownloader for the APK. When they match it calls postRefresh with an empty string.
 */
package com.quaralia.mobileframe.wmh.bizlogic.main;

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

public class Task_CheckUpdate extends EpointWSTask {

    public Task_CheckUpdate(EpointActivityBase5 eab, Map<String, Object> Parameters, int TaskId, boolean bshowDialog) {
        super(eab, Parameters, TaskId, bshowDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);
        //检测更新
        final Context con = (Context) params.get("Context");
        // 该url需要服务器路径配合
        String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL")
                .toString();
        String filetype = "update_androidphone.xml";
        if (!ApplicationUtils.isPhone()) {
            filetype = "update_androidpad.xml";
        }
        final String remotexml = HttpUtil.get(
                Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl",
                        "mobileconfig/updateclient/" + filetype), false);
        if (remotexml != null) {
            String raxml = StringHelp.getAttOut(remotexml, "info");
            if (!raxml.equals("")) {
                // The inner content of the info element is wrapped in a root element so
                // DomAnalysis can parse it, and only the first model is used.
                List<UpdateInfoModel> ulist = XMLUtil.DomAnalysis("<root>" + raxml + "</root>",
                        UpdateInfoModel.class);

                if (ulist != null && ulist.size() != 0) {
                    UpdateInfoModel m = ulist.get(0);
                    final String removeversion = m.version;
                    final String updatetitle = m.updatetitle;
                    final String confirmtitle = m.confirmtitle;
                    final String updatetime = m.updatetime;
                    final String must = m.must;

                    final String updateurl = m.updateurl;
                    // Turns the two-character escapes backslash-n and backslash-t written in the
                    // XML text into real line breaks and tabs for the dialog message.
                    final String updateinfo = m.updateinfo.replace("\\n",
                            "\n").replace("\\t", "\t");

                    // This is a plain string inequality, not an ordering: a remote "2.0" against
                    // an installed "2.1" still offers the download.
                    if (!(removeversion.equals(
                            PhoneHelp.getVersionName(ApplicationUtils.getAppContext())))) {

                        // Dialogs must be created on the UI thread, so this code posts the dialog
                        // to handler instead of showing it from the worker thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog ad = new AlertDialog.Builder(con).setTitle(updatetitle)
                                        .setMessage(updateinfo).setPositiveButton(confirmtitle,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        Map<String, Object> fileMap = new HashMap<String, Object>();

                                                        // The APK is saved as attach
                                                        // storage/updateclient/app_V<version>.apk; version
                                                        // "3.2" gives app_V3.2.apk. FilePath is built from
                                                        // the same FolderGuid and FileName values, so the
                                                        // path and the map entries always agree.
                                                        fileMap.put("FileName", "app_V" + removeversion + ".apk");
                                                        fileMap.put("FolderGuid", "updateclient");
                                                        fileMap.put("FileUrl", updateurl);
                                                        fileMap.put("isBigFile", "0");
                                                        fileMap.put("FromTitle", "");
                                                        fileMap.put("FromType", "更新");
                                                        String path = ApplicationUtils.getAttachStoragePath() + "/"
                                                                + fileMap.get("FolderGuid").toString() + "/"
                                                                + fileMap.get("FileName").toString();
                                                        fileMap.put("FilePath", path);
                                                        EpointDownloader downloader = new EpointDownloader(con, fileMap);
                                                        downloader.start();
                                                    }
                                                }).setNegativeButton("取消", null).create();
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
}
