package com.quaralia.androidmobile.core.string;

/**
 * 按字符串查找截取 XML 片段（不要求输入是合法 XML）
 */
public class StringHelp {

	/**
	 * 第一个 &lt;tag&gt; 与其后 &lt;/tag&gt; 之间的文本，没有时为 ""
	 */
	public static String getXMLAtt(String xml, String tag) {
		if (xml == null)
			return "";
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0)
			return "";
		start += tag.length() + 2;
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0)
			return "";
		return xml.substring(start, end);
	}

	/**
	 * 含标签本身的元素，没有时为 ""
	 */
	public static String getXMLAttOut(String xml, String tag) {
		if (xml == null)
			return "";
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0)
			return "";
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0)
			return "";
		return xml.substring(start, end + tag.length() + 3);
	}

	public static String getAttOut(String xml, String tag) {
		return getXMLAttOut(xml, tag);
	}

	/**
	 * 标签内文本，去掉 CDATA 包装
	 */
	public static String getXMLInFilterCData(String xml, String tag) {
		return filterCDATA(getXMLAtt(xml, tag));
	}

	public static String filterCDATA(String s) {
		if (s == null)
			return "";
		return s.replace("<![CDATA[", "").replace("]]>", "");
	}

	/**
	 * 转义为 XML 文本
	 */
	public static String filterXmlString(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
