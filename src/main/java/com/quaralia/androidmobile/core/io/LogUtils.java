package com.quaralia.androidmobile.core.io;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class LogUtils {

	/**
	 * 日志文件
	 */
	public static File getLogFile() {
		return new File(ApplicationUtils.getAppContext().getFilesDir(), "log.txt");
	}

	/**
	 * 追加一行日志到存储
	 */
	public static synchronized void Log2Storage(String msg) {
		try {
			FileWriter w = new FileWriter(getLogFile(), true);
			w.write("[" + DateUtil.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss") + "]" + msg + "\n");
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
