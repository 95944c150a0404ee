package com.quaralia.androidmobile.v5.attach;

import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Map;

/**
 * 清空已下载附件：删除每个文件及其记录
 */
public class Task_DeleteAllAttach extends EpointWSTask {

	public Task_DeleteAllAttach(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		for (Map<String, Object> file : EpointDownloadUtils.getAttachList(""))
			EpointDownloadUtils.deleteAttach(file.get("FilePath").toString());
		executeSuccess("");
	}
}
