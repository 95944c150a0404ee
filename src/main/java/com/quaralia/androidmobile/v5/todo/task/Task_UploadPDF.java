/*
 * Uploads the file named by params "filepath" to UploadPDF, Base64-encoded, together with the user
 * guid and MessageItemGuid. If that file does not exist, the task reports executeSuccess with an
 * empty string and makes no network call.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 上传手写签批后的 PDF（filepath）；本事项没有 PDF 时无可上传，直接成功。失败时说明放在数据位置
 */
public class Task_UploadPDF extends EpointWSTask {

	public Task_UploadPDF(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		File f = new File(params.get("filepath").toString());
		if (!f.exists()) {
			executeSuccess("");
			return;
		}
		String bs = TodoWS.call(params, "UploadPDF", TodoWS.paras("UserGuid", params.get("userguid").toString(),
				"MessageItemGuid", params.get("MessageItemGuid").toString(), "FileContent", IOHelp.File2Base64(f)));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		// On success the raw response text is handed on. On failure the result goes through
		// postRefresh with flag "0" and an empty message, and the server's message sits in the
		// data slot, so the screen reads it at index 2.
		if ((Boolean) list.get(0)) {
			executeSuccess(bs);
		} else {
			postRefresh(TodoWS.result("0", "", list.get(1)));
		}
	}
}
