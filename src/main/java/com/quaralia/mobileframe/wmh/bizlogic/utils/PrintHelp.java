/*
 * Writes a call's method name, request XML and reply to stdout and to the andli log, first masking
 * any tag whose name ends in password; for example, <oldpassword>x</oldpassword> becomes
 * <oldpassword>***</oldpassword>.
 */
package com.quaralia.mobileframe.wmh.bizlogic.utils;

import android.util.Log;

public class PrintHelp {

	public static void printAll(String method, String xml, String bs) {
		// 隐藏密码字段的内容
		String loggedXml = xml == null ? null
				: xml.replaceAll("<(\\w*password)>[^<]*</\\1>", "<$1>***</$1>");
		System.out.println("方法名称:\n" + method);
		System.out.println("输入参数:\n" + loggedXml);
		System.out.println("返回参数:\n" + bs);
		Log.i("andli", "方法名称:\n" + method);
		Log.i("andli", "输入参数:\n" + loggedXml);
		Log.i("andli", "返回参数:\n" + bs);

	}

}
