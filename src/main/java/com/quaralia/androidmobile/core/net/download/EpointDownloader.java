package com.quaralia.androidmobile.core.net.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.HttpUtil;

import java.util.Map;

/**
 * 下载 FileUrl 到 FilePath，记入已下载附件，然后用系统程序打开
 */
public class EpointDownloader {

	private Context con;
	private Map<String, Object> fileMap;

	public EpointDownloader(Context con, Map<String, Object> fileMap) {
		this.con = con;
		this.fileMap = fileMap;
	}

	public void start() {
		final ProgressDialog dialog = ProgressDialog.show(con, null, "正在下载...", true, false);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final byte[] data = HttpUtil.getHttpData(fileMap.get("FileUrl").toString());
				final String path = fileMap.get("FilePath").toString();
				if (data != null) {
					IOHelp.saveFile(data, path);
					EpointDownloadUtils.addAttach(fileMap);
				}
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (data == null)
							ToastUtil.toastShort(con, "下载失败！");
						else
							IOHelp.doOpenFile(con, path);
					}
				});
			}
		}.start();
	}
}
