/*
 * Turns JSON service replies into a TaskResponse with code 0 for failure or 1 for success, plus a
 * description or payload. check and uploadCheck expect different reply layouts.
 */
package com.quaralia.mobileframe.wmh.bizlogic.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 返回状态判断，解析JSON对象
 *
 */
public class XYAction {

	// 检查是否错误
	public static TaskResponse check(String bs) {
		JsonObject jsonObject = null;// json对象
		if (bs != null) {
			// The reply is expected to hold EpointDataBody.DATA as nested objects; only a null bs
			// yields the timeout result.
			jsonObject = new JsonParser().parse(bs).getAsJsonObject()
					.get("EpointDataBody").getAsJsonObject().get("DATA")
					.getAsJsonObject();
		}
		TaskResponse taskResponse = new TaskResponse();
		if (jsonObject == null) {
			taskResponse.code = 0;// 失败
			taskResponse.description = "网络连接超时！";// 失败描述信息
		} else {
			// A DATA object without ReturnInfo counts as success. A Status other than True in any
			// letter case, such as "False", returns code 0 with its Description at once.
			if (jsonObject.has("ReturnInfo")) {
				JsonObject ReturnInfo = jsonObject.get("ReturnInfo")
						.getAsJsonObject();
				if (!ReturnInfo.get("Status").getAsString().equalsIgnoreCase("True")) {
					taskResponse.code = 0;// 失败
					taskResponse.description = ReturnInfo.get("Description")
							.getAsString();// 失败描述信息
					return taskResponse;
				}
			}
			taskResponse.code = 1;// 成功添加或者获取

			// 获取结果
			if (jsonObject.has("UserArea")) {
				JsonObject UserArea = jsonObject.get("UserArea")
						.getAsJsonObject();
				taskResponse.code = 1;
				taskResponse.responseObject = UserArea;
			}

		}
		return taskResponse;
	}

	// 判断upload文件时的结果
	public static TaskResponse uploadCheck(String bs) {

		TaskResponse taskResponse = new TaskResponse();
		// The literal text "null" is treated like a missing reply.
		if ((bs == null) || (bs.equals("")) | (bs.equals("null"))) {
			taskResponse.code = 0;// 失败
			taskResponse.description = "网络连接超时！";// 失败描述信息
		} else {
			JsonObject jsonObject = new JsonParser().parse(bs)
					.getAsJsonObject();
			if (jsonObject.has("BusinessInfo")) {
				JsonObject BusinessInfo = jsonObject.get("BusinessInfo")
						.getAsJsonObject();
				// Only code "0" fails; any other code, such as "1", succeeds, and Description is
				// copied either way.
				if (BusinessInfo.get("Code").getAsString().equals("0")) {
					taskResponse.code = 0;// 失败
					taskResponse.description = BusinessInfo.get("Description")
							.getAsString();// 失败描述信息
				} else {
					taskResponse.code = 1;// 成功添加或者获取
					taskResponse.description = BusinessInfo.get("Description")
							.getAsString();
				}
			} else {
				taskResponse.code = 0;// 失败
				taskResponse.description = "解析错误！";// 失败描述信息
			}
		}
		return taskResponse;
	}
}
