/*
 * Gson helpers that turn JSON into instances of a caller-given class and pull an array from one or
 * two levels of nesting.
 */
package com.quaralia.mobileframe.wmh.bizlogic.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 解析Json 的辅助类。
 *
 */
public class JsonUtil {

	/**
	 * Json数组数据转换成对象列表
	 * @param objectArray Json数组
	 * @param c 目标类型
	 * @param itemTitle 每个元素中需要解析的子对象的键，为空时解析元素本身
	 * @return 对象列表
	 */
	public static ArrayList DocumentJson(JsonArray objectArray, Class<?> c,
										 String itemTitle) {
		ArrayList list = new ArrayList();
		Gson gson = new Gson();
		for (JsonElement je : objectArray) {
			JsonObject object = je.getAsJsonObject();
			// With a non-empty itemTitle, each element's child object is parsed instead; for
			// example, [{"user":{"id":1}}] with itemTitle "user" parses {"id":1}.
			if (!itemTitle.equals("")) {
				object = object.get(itemTitle).getAsJsonObject();
			}
			String tempStr = object.toString();
			Object nc;
			try {
				// The new instance only supplies its class, which is c itself, so c needs an
				// accessible no-arg constructor; without one, the element is logged and skipped.
				nc = c.newInstance();
				nc = gson.fromJson(tempStr, nc.getClass());
				list.add(nc);
			} catch (InstantiationException e) {
				e.printStackTrace();
				Log.w("Erroc", "解析错误!");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.w("Erroc", "解析错误!");
			}
		}
		return list;
	}
	
	/**
	 * 将Json对象转换为指定类型的对象
	 * @param jsonObject Json对象
	 * @param c 目标类型
	 * @return 转换后的对象，失败时为null
	 */
	public static Object DocumentJson(JsonObject jsonObject, Class<?> c) {
		Gson gson = new Gson();
		Object nc;
		try {
			Class myclass = c.newInstance().getClass();
			nc = gson.fromJson(jsonObject.toString(), myclass);
		} catch (Exception e) {
			// Any failure here, whether from instantiation or from Gson parsing, yields null.
			e.printStackTrace();
			nc = null;
		}

		return nc;
	}
	
	/**
	 *  得到指定Json项中的Json数组项
	 * @param jsonObject Json对象
	 * @param item1 项键
	 * @param item2 子项键
	 * @return Json数组项
	 */
	public static JsonArray getJsonArray(JsonObject jsonObject, String item1,
			String item2) {
		JsonArray array = null;
		// An empty item1 reads item2 at the top level; otherwise item2 is read inside the item1
		// object. Null comes back when the value is not an array or item1 is JSON null.
		if (item1.equals("")) {// 加此判断，如果父节点的名字为空，即只含有一层

			if (jsonObject.get(item2).isJsonArray())
				array = jsonObject.get(item2).getAsJsonArray();

		} else {

			if (!jsonObject.get(item1).isJsonNull()
					&& jsonObject.get(item1).getAsJsonObject().get(item2)
							.isJsonArray())
				array = jsonObject.get(item1).getAsJsonObject().get(item2)
						.getAsJsonArray();
		}
		return array;
	}

}
