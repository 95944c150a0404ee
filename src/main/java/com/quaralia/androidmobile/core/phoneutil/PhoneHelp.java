package com.quaralia.androidmobile.core.phoneutil;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

import java.util.UUID;

public class PhoneHelp {

	public static String getVersionName(Context con) {
		try {
			return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备标识，不为 null：ANDROID_ID，没有时用首次生成并保存的 UUID
	 */
	public static String getDeviceId(Context con) {
		String id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = DBFrameUtil.getConfigValue("DeviceId");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				DBFrameUtil.setConfigValue("DeviceId", id);
			}
		}
		return id;
	}

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getPackageName(Context con) {
		return con.getPackageName();
	}

	public static int getPhoneWidth(Context con) {
		return con.getResources().getDisplayMetrics().widthPixels;
	}
}
