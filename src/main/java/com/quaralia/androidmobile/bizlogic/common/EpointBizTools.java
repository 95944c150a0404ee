package com.quaralia.androidmobile.bizlogic.common;

import com.quaralia.androidmobile.core.string.StringHelp;

import java.util.ArrayList;
import java.util.List;

public class EpointBizTools {

	/**
	 * 校验 WebService 返回：{Boolean 是否成功, Description}
	 */
	public static List<Object> validateXMLWS(String bs) {
		List<Object> list = new ArrayList<Object>();
		if (bs == null || bs.equals("")) {
			list.add(Boolean.FALSE);
			list.add("网络连接超时！");
			return list;
		}
		list.add(Boolean.valueOf(StringHelp.getXMLAtt(bs, "Status").equalsIgnoreCase("True")));
		list.add(StringHelp.getXMLInFilterCData(bs, "Description"));
		return list;
	}
}
