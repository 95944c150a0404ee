package com.quaralia.androidmobile.core.tools;

import java.security.MessageDigest;

public class MDUtil {

	/**
	 * 密码摘要：UTF-8 文本的 MD5，32 位小写十六进制
	 */
	public static String authPassword(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
