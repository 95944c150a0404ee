/*
 * Asks the GetMobileCategoryUrl web service for the category list and reports it as a map from
 * category name to URL. The request sends the JSON {"code":"1"} as ParasXml, together with the
 * validation data. XYAction.check turns the reply into a TaskResponse. A nonzero code leads to
 * executeSuccess with the map, and zero leads to executeFailure with the response description.
 */
package com.quaralia.mobileframe.wmh.bizlogic.main;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.bizlogic.model.CateListModel;
import com.quaralia.mobileframe.wmh.bizlogic.utils.JsonUtil;
import com.quaralia.mobileframe.wmh.bizlogic.utils.TaskResponse;
import com.quaralia.mobileframe.wmh.bizlogic.utils.XYAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Task_GetMobileCategoryUrl extends EpointWSTask {

    public Task_GetMobileCategoryUrl(EpointActivityBase5 eab, Map<String, Object> Parameters,
                                     int TaskId, boolean bshowDialog) {
        super(eab, Parameters, TaskId, bshowDialog);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void executeInSubThread(Map<String, Object> params) {
        // The base step runs before the request here, unlike in Task_GetInfoHeadPic, where it runs
        // last.
        super.executeInSubThread(params);
        String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
        String namespace = params.get("namespace").toString();
        String validata = params.get("validata").toString();

        String method = "GetMobileCategoryUrl";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
        JsonObject paras = new JsonObject();
        paras.addProperty("code", "1");
        webservice.addProperty("ParasXml", paras.toString());
        webservice.addProperty("ValidateData", validata);
        String bs = webservice.start();

        TaskResponse taskResponse = XYAction.check(bs);

        if (taskResponse.code != 0) {
            List<CateListModel> list = new ArrayList<CateListModel>();
            // The array is read at CateList, then Cate, inside the response object. If it is
            // absent, the map stays empty and success is still reported.
            JsonArray ja = JsonUtil.getJsonArray((JsonObject) taskResponse.responseObject,
                    "CateList", "Cate");
            if (ja != null) {
                list = JsonUtil.DocumentJson(ja, CateListModel.class, "");
            }
            HashMap<String, String> map = new HashMap<String, String>();
            // Duplicate CateName values keep the last CateUrl, because put overwrites the earlier
            // entry.
            for (CateListModel c : list) {
                map.put(c.CateName, c.CateUrl);
            }
            executeSuccess(map);
        } else {
            executeFailure(taskResponse.description);
        }
    }
}
