package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TransactorModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 待办详情，结果为返回的整段文本（失败时为 ""）
 */
public class Task_Handle_GetWaitHandleDetail extends EpointWSTask {

	public Task_Handle_GetWaitHandleDetail(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * Subclasses override this to reuse the same request and result handling for a different
	 * server method.
	 */
	protected String getMethodName() {
		return "Handle_GetWaitHandleDetail";
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// userguid and MessageItemGuid must both be in params, because toString on a missing value
		// throws.
		String bs = TodoWS.call(params, getMethodName(), TodoWS.paras("UserGuid", params.get("userguid").toString(),
				"MessageItemGuid", params.get("MessageItemGuid").toString()));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0)) {
			executeSuccess(bs);
		} else {
			executeFailure(list.get(1).toString());
		}
	}

	/**
	 * 解析 OperationList：每个操作含 TargetActivityList，每个目标步骤含 DefaultTransactorList、TransactorFilterList
	 */
	public static List<OperationInfoModel> getOperationInfoModelList(String xml) throws Exception {
		List<OperationInfoModel> list = new ArrayList<OperationInfoModel>();
		// Null or blank input returns an empty list without parsing.
		if (xml == null || xml.trim().equals(""))
			return list;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
		// Each element child of the root is one operation; the root's own name is not checked.
		for (Element op : children(root)) {
			OperationInfoModel oim = fill(op, new OperationInfoModel());
			oim.TargetActivityList = new ArrayList<TargetActivityInfoModel>();
			// If TargetActivityList is absent, child returns null and children of null is empty,
			// so the operation ends up with an empty list.
			for (Element target : children(child(op, "TargetActivityList"))) {
				TargetActivityInfoModel tm = fill(target, new TargetActivityInfoModel());
				tm.DefaultTransactorList = transactors(child(target, "DefaultTransactorList"));
				tm.TransactorFilterList = transactors(child(target, "TransactorFilterList"));
				oim.TargetActivityList.add(tm);
			}
			list.add(oim);
		}
		return list;
	}

	/**
	 * Each element child becomes one TransactorModel; a null section gives an empty list.
	 */
	private static List<TransactorModel> transactors(Element e) throws Exception {
		List<TransactorModel> list = new ArrayList<TransactorModel>();
		for (Element t : children(e))
			list.add(fill(t, new TransactorModel()));
		return list;
	}

	/**
	 * Keeps element children only and skips text nodes such as indentation.
	 */
	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		if (e == null)
			return list;
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) nl.item(i));
		}
		return list;
	}

	/**
	 * Returns the first direct child with that name, or null if there is none.
	 */
	private static Element child(Element e, String name) {
		for (Element c : children(e)) {
			if (c.getNodeName().equals(name))
				return c;
		}
		return null;
	}

	/**
	 * public String 字段取同名子元素的文本，没有时为 ""
	 */
	private static <T> T fill(Element e, T t) throws Exception {
		// getFields lists public fields, including inherited ones. Only String fields are set, so
		// the list fields are left for the caller. For example, a transactor element that has
		// UserGuid but no DisplayName gets DisplayName set to "".
		for (Field f : t.getClass().getFields()) {
			if (f.getType() == String.class) {
				Element c = child(e, f.getName());
				f.set(t, c == null ? "" : c.getTextContent());
			}
		}
		return t;
	}
}
