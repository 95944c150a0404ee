package com.quaralia.androidmobile.core.net;

import android.content.Context;

import com.quaralia.androidmobile.core.io.IOHelp;

/**
 * 下载 url 到 savePath（自动建目录），完成后（成功与否）在本线程回调 doAfterDownloaded(savePath)
 */
public class EpointDownloadThread extends Thread {

	public interface EpointDownloadNofify {
		void doAfterDownloaded(String path);
	}

	private String url;
	private String savePath;
	private EpointDownloadNofify notify;

	public EpointDownloadThread(Context con, String url, String savePath, EpointDownloadNofify notify) {
		this.url = url;
		this.savePath = savePath;
		this.notify = notify;
	}

	@Override
	public void run() {
		byte[] data = HttpUtil.getHttpData(url);
		if (data != null)
			IOHelp.saveFile(data, savePath);
		notify.doAfterDownloaded(savePath);
	}
}
