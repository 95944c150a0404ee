/*
 * Stores the push binding flag in config value PushBind as "1" or "0".
 */
package com.quaralia.mobileframe.service;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

/**
 * 推送服务（PushManager）的绑定状态，记在配置 PushBind 中
 */
public class Utils {

	public static void setBind(Context con, boolean flag) {
		DBFrameUtil.setConfigValue("PushBind", flag ? "1" : "0");
	}
}
