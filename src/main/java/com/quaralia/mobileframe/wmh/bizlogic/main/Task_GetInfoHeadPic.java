/*
 * Fetches the head-news picture for one InfoListModel through the GetInfoHeadPic web service and
 * hands the outcome to postRefresh. The result list holds the model first, then "1" on success or
 * "0" otherwise. On success it also holds a third item: the HeadPicModel list, whose first entry
 * has its Base64 AttContent decoded into bitmap. The decoded bytes are also saved as path plus
 * AttID, but only when isWithinFolder confirms the target stays inside the directory of path.
 */
package com.quaralia.mobileframe.wmh.bizlogic.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.bizlogic.model.HeadPicModel;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.utils.PrintHelp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Task_GetInfoHeadPic extends EpointWSTask {

    public Task_GetInfoHeadPic(EpointActivityBase5 eab, Map<String, Object> Parameters,
                               int TaskId, boolean bshowDialog) {
        super(eab, Parameters, TaskId, bshowDialog);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void executeInSubThread(Map<String, Object> params) {
        // Every parameter read here, including "path", "w" and "h", is converted with toString, so
        // each key must be present in params.
        String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
        String namespace = params.get("namespace").toString();
        String validata = params.get("validata").toString();

        InfoListModel headNewsModel = (InfoListModel) params.get("HeadNewsModel");
        String path = params.get("path").toString();

        String w = params.get("w").toString();
        String h = params.get("h").toString();

        String method = "GetInfoHeadPic";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
        // 生成接口需要的xml (ParasXml)
        String xml = "";
        xml += "<?xml version=\"1.0\" encoding=\"gb2312\" ?>";
        xml += "<paras>";
        xml += "<HeadNewsAttachGuid>" + headNewsModel.HeadNewsAttachGuid + "</HeadNewsAttachGuid>";
        xml += "</paras>";
        webservice.addProperty("ParasXml", xml);
        webservice.addProperty("ValidateData", validata);
        String bs = webservice.start();
        // 打印xml报文
        PrintHelp.printAll(method, xml, bs);

        // A null reply is replaced by an empty string before parsing. If getXMLAtt throws, status
        // stays empty and the result reports "0".
        if (bs == null) {
            bs = "";
        }
        String status = "";
        try {
            // 解析接口返回的代表状态的字段
            status = StringHelp.getXMLAtt(bs, "Status");
        } catch (Exception e) {

            e.printStackTrace();
        }

        List<Object> list = new ArrayList<Object>();
        list.add(headNewsModel);
        // Only the exact string "True" counts as success.
        if (status.equals("True")) {
            list.add("1");
            List<HeadPicModel> infoList = XMLUtil.DomAnalysisCommon(
                    StringHelp.getXMLAttOut(bs, "UserArea"), HeadPicModel.class);
            HeadPicModel info = infoList.get(0);
            byte[] attBytes = Base64.decode(info.AttContent, Base64.DEFAULT);
            info.bitmap = getBitmapFromByte(attBytes);
            infoList.set(0, info);
            list.add(infoList);
            // AttID is appended directly to path, so path needs a trailing separator: "/sd/att/"
            // with "p1.jpg" gives "/sd/att/p1.jpg".
            String savePath = path + info.AttID;
            if (isWithinFolder(path, savePath)) {
                IOHelp.saveFile(attBytes, savePath);
            }
        } else {
            list.add("0");
        }

        // postRefresh runs before the base executeInSubThread, so the list is delivered before the
        // base-class step.
        postRefresh(list);
        super.executeInSubThread(params);

    }

    /**
     * Appending "_" before taking the parent makes a trailing separator irrelevant: both
     * "/sd/att/" and "/sd/att/x" resolve to "/sd/att". The canonical directory gets a trailing
     * separator, so "/sd/attic" cannot pass as inside "/sd/att". An AttID such as "../x"
     * canonicalises to "/sd/x" and is refused. Any IOException counts as outside, so the file is
     * not written.
     */
    private static boolean isWithinFolder(String basePath, String fullPath) {
        try {
            File baseDir = new File(basePath + "_").getAbsoluteFile().getParentFile();
            String dir = baseDir.getCanonicalPath();
            if (!dir.endsWith(File.separator)) {
                dir += File.separator;
            }
            return new File(fullPath).getCanonicalPath().startsWith(dir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for null input. BitmapFactory also returns null when the bytes are not a
     * decodable image.
     */
    public static Bitmap getBitmapFromByte(byte[] temp) {
        if (temp != null) {
            return BitmapFactory.decodeByteArray(temp, 0, temp.length);
        } else {
            return null;
        }
    }
}
