package com.quaralia.androidmobile.core.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML 解析：根节点下每个子元素为一条记录，同名子元素的文本填入 public String 字段
 */
public class XMLUtil {

	public static <T> List<T> DomAnalysisCommon(String xml, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (xml == null || xml.trim().equals(""))
			return list;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
			NodeList records = root.getChildNodes();
			for (int i = 0; i < records.getLength(); i++) {
				if (records.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element record = (Element) records.item(i);
				T t = cls.newInstance();
				for (Field f : cls.getFields()) {
					if (f.getType() != String.class || Modifier.isStatic(f.getModifiers()))
						continue;
					f.set(t, childText(record, f.getName()));
				}
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		}
		return list;
	}

	public static <T> List<T> DomAnalysis(String xml, Class<T> cls) {
		return DomAnalysisCommon(xml, cls);
	}

	private static String childText(Element record, String name) {
		NodeList children = record.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return n.getTextContent();
		}
		return "";
	}
}
