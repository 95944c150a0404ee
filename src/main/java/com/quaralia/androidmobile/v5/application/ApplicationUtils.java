package com.quaralia.androidmobile.v5.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.File;
import java.util.HashMap;

/**
 * 应用（manifest 中的 Application），以及全局参数
 */
public class ApplicationUtils extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 任务参数，每次新建
	 */
	public static HashMap<String, Object> getPassMap(Context con) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Context", con);
		map.put("Epoint_MobileOAWebService_URL", DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL"));
		map.put("namespace", "http://tempuri.org/");
		map.put("validata", "QuaraliaMobile_ValidateData");
		map.put("userguid", DBFrameUtil.getConfigValue("userguid"));
		map.put("Epoint_MobileManager_URL", con.getString(R.string.Epoint_MobileManager_URL));
		return map;
	}

	public static boolean isPhone() {
		int size = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getCloseAppBroadcastReceiverName() {
		return "com.quaralia.mobileframe.CloseApp";
	}

	public static String getMqttLostBroadcastReceiverName() {
		return "com.quaralia.mobileframe.MqttLost";
	}

	public static String getStopMqttServiceReceiver() {
		return "com.quaralia.mobileframe.StopMqttService";
	}

	public static String getStartMqttInitReceiverName() {
		return "com.quaralia.mobileframe.StartMqttInit";
	}

	/**
	 * 附件存放目录
	 */
	public static String getAttachStoragePath() {
		File dir = appContext.getExternalFilesDir(null);
		if (dir == null)
			dir = appContext.getFilesDir();
		return dir.getAbsolutePath() + "/attach";
	}

	/**
	 * 附件地址：完整地址原样返回；相对地址接在 WebService 地址所在目录后
	 */
	public static String getRealDownloadUrl(String downLoadUrl) {
		if (downLoadUrl.startsWith("http://") || downLoadUrl.startsWith("https://"))
			return downLoadUrl;
		String wsUrl = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		return wsUrl.substring(0, wsUrl.lastIndexOf('/') + 1) + downLoadUrl;
	}
}
