/*
 * Pins down framework helpers under Robolectric: status parsing of XML and JSON web service
 * replies, the unreachable-endpoint path, tag extraction and XML-to-model mapping, how
 * EpointWSTask delivers results to refreshMain, and config defaults. Each test calls a helper
 * directly with literal inputs, so each assertion reads as a worked example of its rule.
 */
package com.quaralia.androidmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.wmh.bizlogic.model.CateNumModel;
import com.quaralia.mobileframe.wmh.bizlogic.utils.TaskResponse;
import com.quaralia.mobileframe.wmh.bizlogic.utils.XYAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	/**
	 * Fixture reply: the first Cate has a CDATA name and a CateNum, the second a plain name and
	 * only IsLeaf, so missing fields can be checked.
	 */
	static final String OK = "<EpointDataBody><DATA><ReturnInfo><Status>True</Status><Description></Description></ReturnInfo>"
			+ "<UserArea><CateList><Cate><CateName><![CDATA[办事指南]]></CateName><CateNum>035001</CateNum></Cate>"
			+ "<Cate><CateName>表格下载</CateName><IsLeaf>1</IsLeaf></Cate></CateList></UserArea></DATA></EpointDataBody>";

	@Test
	public void validateXMLWSReadsStatusAndDescription() {
		// The result is a two-element list, status then description.
		assertEquals(Arrays.asList(Boolean.TRUE, ""), EpointBizTools.validateXMLWS(OK));
		assertEquals(Arrays.asList(Boolean.FALSE, "用户名或密码错误！"), EpointBizTools.validateXMLWS(
				"<ReturnInfo><Status>False</Status><Description><![CDATA[用户名或密码错误！]]></Description></ReturnInfo>"));
		// A reply without Status counts as failure.
		assertEquals(Boolean.FALSE, EpointBizTools.validateXMLWS("<ReturnInfo><Description>x</Description></ReturnInfo>").get(0));
		// Null and empty replies both map to the timeout message.
		assertEquals(Arrays.asList(Boolean.FALSE, "网络连接超时！"), EpointBizTools.validateXMLWS(null));
		assertEquals(Arrays.asList(Boolean.FALSE, "网络连接超时！"), EpointBizTools.validateXMLWS(""));
	}

	@Test
	public void xyActionCheckReadsJsonStatus() {
		TaskResponse r = XYAction.check("{\"EpointDataBody\":{\"DATA\":{\"ReturnInfo\":{\"Status\":\"true\",\"Description\":\"\"},\"UserArea\":{\"a\":1}}}}");
		// code 1 means success, and responseObject holds the UserArea object.
		assertEquals(1, r.code);
		assertEquals("{\"a\":1}", r.responseObject.toString());
		r = XYAction.check("{\"EpointDataBody\":{\"DATA\":{\"ReturnInfo\":{\"Status\":\"False\",\"Description\":\"无权限\"}}}}");
		assertEquals(0, r.code);
		assertEquals("无权限", r.description);
		// A body without ReturnInfo still yields code 1.
		assertEquals(1, XYAction.check("{\"EpointDataBody\":{\"DATA\":{}}}").code);
		assertEquals("网络连接超时！", XYAction.check(null).description);
	}

	@Test
	public void webServiceReturnsNullWhenNothingAnswers() {
		// Nothing answers on this loopback port, so start returns null instead of throwing, and a
		// second start behaves the same.
		WebServiceUtilDAL ws = new WebServiceUtilDAL("http://127.0.0.1:9/Service.asmx", "LoginCheck", "http://tempuri.org/");
		ws.addProperty("ParasXml", "<paras/>");
		assertNull(ws.start());
		assertEquals(Boolean.FALSE, EpointBizTools.validateXMLWS(ws.start()).get(0));
	}

	@Test
	public void stringHelpCutsByTagsAndXmlUtilFillsFields() {
		// getXMLAttOut keeps the surrounding tags; getXMLAtt returns the inner text, or an empty
		// string when the tag or the input is missing.
		assertEquals("<CateNum>035001</CateNum>", StringHelp.getXMLAttOut(OK, "CateNum"));
		assertEquals("", StringHelp.getXMLAtt(OK, "Missing"));
		assertEquals("", StringHelp.getXMLAtt(null, "name"));
		// The search works on any string: the list prints as [1, , <a>x</a>] and the tag is still
		// found.
		assertEquals("x", StringHelp.getXMLAtt(Arrays.asList("1", "", "<a>x</a>").toString(), "a"));
		// CDATA wrapping is stripped from the value.
		assertEquals("办事指南", StringHelp.getXMLInFilterCData(OK, "CateName"));
		// Escapes &, < and > as entities.
		assertEquals("a&amp;b&lt;c&gt;", StringHelp.filterXmlString("a&b<c>"));

		// Each Cate element becomes one model whose fields are filled from same-named child tags;
		// an absent tag leaves the field as an empty string.
		List<CateNumModel> list = XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(OK, "CateList"), CateNumModel.class);
		assertEquals(2, list.size());
		assertEquals("办事指南", list.get(0).CateName);
		assertEquals("035001", list.get(0).CateNum);
		assertEquals("", list.get(0).IsLeaf);
		assertEquals("1", list.get(1).IsLeaf);
		// Truncated or empty input yields an empty list rather than an exception.
		assertEquals(0, XMLUtil.DomAnalysisCommon("<CateList><Cate>", CateNumModel.class).size());
		assertEquals(0, XMLUtil.DomAnalysisCommon("", CateNumModel.class).size());
	}

	@Test
	public void taskResultsArriveLaterOnTheMainLooper() {
		final List<Object[]> got = new ArrayList<Object[]>();
		// A bare host that is never launched, so getContext is pointed at the application context.
		EpointActivityBase5 host = new EpointActivityBase5() {
			public void refreshMain(int taskId, Object obj) {
				got.add(new Object[] { taskId, obj, Thread.currentThread() });
			}

			public Context getContext() {
				return ApplicationUtils.getAppContext();
			}
		};
		// Each of the three calls inside executeInSubThread leads to one refreshMain call with
		// task id 7, in the same order.
		new EpointWSTask(host, null, 7, false) {
			public void executeInSubThread(Map<String, Object> params) {
				executeSuccess("data");
				executeFailure("失败");
				postRefresh("");
			}
		};
		TestHelper.waitFor(() -> got.size() == 3);
		assertEquals(7, got.get(0)[0]);
		// executeSuccess wraps data as ["1", "", data] and executeFailure as ["0", message, ""];
		// postRefresh passes its object through unchanged.
		assertEquals(Arrays.asList("1", "", "data"), got.get(0)[1]);
		assertEquals(Arrays.asList("0", "失败", ""), got.get(1)[1]);
		assertEquals("", got.get(2)[1]);
		// Delivery happens on the main looper's thread, which is why waitFor must idle it.
		assertTrue(got.get(0)[2] == android.os.Looper.getMainLooper().getThread());
	}

	@Test
	public void configValueIsEmptyUntilSet() {
		// An unset key reads as an empty string, and a second set overwrites the first.
		assertEquals("", DBFrameUtil.getConfigValue("neverSet"));
		DBFrameUtil.setConfigValue("k", "1");
		DBFrameUtil.setConfigValue("k", "2");
		assertEquals("2", DBFrameUtil.getConfigValue("k"));
	}
}
