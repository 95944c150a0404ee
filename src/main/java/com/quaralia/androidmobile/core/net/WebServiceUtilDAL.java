package com.quaralia.androidmobile.core.net;

import com.quaralia.androidmobile.core.string.StringHelp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * WebService（SOAP 1.1）调用：按添加顺序发送参数，返回 {method}Result 的文本，失败返回 null
 */
public class WebServiceUtilDAL {

	private String url;
	private String methodName;
	private String namespace;
	private List<String[]> properties = new ArrayList<String[]>();

	public WebServiceUtilDAL(String url, String methodName, String namespace) {
		this.url = url;
		this.methodName = methodName;
		this.namespace = namespace;
	}

	public void addProperty(String name, String value) {
		properties.add(new String[] { name, value });
	}

	public String start() {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		body.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		body.append("<").append(methodName).append(" xmlns=\"").append(namespace).append("\">");
		for (String[] p : properties) {
			body.append("<").append(p[0]).append(">").append(StringHelp.filterXmlString(p[1])).append("</").append(p[0]).append(">");
		}
		body.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
		HttpURLConnection conn = null;
		try {
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + namespace + methodName + "\"");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				bos.write(buf, 0, n);
			is.close();
			String reply = bos.toString("UTF-8");
			String tag = methodName + "Result";
			if (reply.indexOf("<" + tag + "/>") >= 0 || reply.indexOf("<" + tag + " />") >= 0)
				return "";
			int start = reply.indexOf("<" + tag + ">");
			int end = reply.indexOf("</" + tag + ">");
			if (start < 0 || end < start)
				return null;
			return unescapeXml(reply.substring(start + tag.length() + 2, end));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String unescapeXml(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, semi);
			if (ent.equals("lt"))
				sb.append('<');
			else if (ent.equals("gt"))
				sb.append('>');
			else if (ent.equals("amp"))
				sb.append('&');
			else if (ent.equals("quot"))
				sb.append('"');
			else if (ent.equals("apos"))
				sb.append('\'');
			else if (ent.startsWith("#x"))
				sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			else if (ent.startsWith("#"))
				sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
			else
				sb.append('&').append(ent).append(';');
			i = semi + 1;
		}
		return sb.toString();
	}
}
