/*
 * Uploads the local error log to UploadErrLog. The file from LogUtils.getLogFile is read as UTF-8
 * and sent as the ErrLog element. The file is deleted only after the response passes validation,
 * so after a failed upload the log is still there for a later run.
 */
package com.quaralia.androidmobile.v5.frame;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * 上传错误日志：把 LogUtils.Log2Storage 记下的日志交给服务端，成功后删除本地日志；没有日志时不上传
 */
public class Task_UploadErrLog extends EpointWSTask {

	public Task_UploadErrLog(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		File log = LogUtils.getLogFile();
		// A missing or empty log file counts as success with an empty result, and no request is
		// sent.
		if (!log.isFile() || log.length() == 0) {
			executeSuccess("");
			return;
		}
		// The whole file is read into memory and decoded before el escapes it.
		String errLog = new String(IOHelp.File2Byte(log), Charset.forName("UTF-8"));
		String bs = WSParas.call(params, "UploadErrLog", WSParas.el("ErrLog", errLog));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			log.delete();
			executeSuccess(bs);
		} else
			executeFailure(list.get(1).toString());
	}
}
