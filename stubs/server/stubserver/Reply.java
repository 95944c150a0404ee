package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server replacement: the reply bodies the app's tasks read,
 * EpointDataBody/DATA/{ReturnInfo{Status,Description}, UserArea}, as XML or as JSON.
 */
public class Reply {

	public static String ok(String userArea) {
		return xml(true, "", userArea);
	}

	public static String fail(String description) {
		return xml(false, description, "");
	}

	public static String xml(boolean ok, String description, String userArea) {
		return "<EpointDataBody><DATA><ReturnInfo><Status>" + (ok ? "True" : "False") + "</Status><Description>"
				+ esc(description) + "</Description></ReturnInfo><UserArea>" + userArea + "</UserArea></DATA></EpointDataBody>";
	}

	public static String json(boolean ok, String description, JsonElement userArea) {
		JsonObject info = new JsonObject();
		info.addProperty("Status", ok ? "True" : "False");
		info.addProperty("Description", description);
		JsonObject data = new JsonObject();
		data.add("ReturnInfo", info);
		if (userArea != null)
			data.add("UserArea", userArea);
		JsonObject body = new JsonObject();
		body.add("DATA", data);
		JsonObject root = new JsonObject();
		root.add("EpointDataBody", body);
		return root.toString();
	}

	/** &lt;tag&gt;escaped value&lt;/tag&gt; */
	public static String el(String tag, String value) {
		return "<" + tag + ">" + esc(value) + "</" + tag + ">";
	}

	public static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
