package com.quaralia.mobileframe.view.todo;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianju.showpdf.DJContentView;
import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.TodoServiceProbe;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	/**
	 * User guids the stub service knows; the assertions compare submitted handler guids with
	 * these.
	 */
	static final String ZHANGSAN = "8f1c2a30-0001-4c1e-9a10-000000000001";
	static final String CHENQI = "8f1c2a30-0004-4c1e-9a10-000000000004";
	static final String ZHOUBA = "8f1c2a30-0005-4c1e-9a10-000000000005";

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
		DBFrameUtil.setConfigValue("userguid", ZHANGSAN);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Titles the list shows. */
	static List<String> titles(EAD_TodoList_Activity list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter a = list.lvTodo.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			titles.add(text(a.getView(i, null, list.lvTodo), R.id.tvTodoTitle));
		return titles;
	}

	/** The todo list as a Type 1 push opens it: no extras. */
	static EAD_TodoList_Activity openList() {
		EAD_TodoList_Activity list = Robolectric.buildActivity(EAD_TodoList_Activity.class, new Intent()).setup().get();
		// The list loads asynchronously; returning before it has rows would let position-based
		// clicks miss.
		waitFor(() -> list.lvTodo.getAdapter().getCount() > 0);
		return list;
	}

	static EAD_TodoDetail_Activity openDetail(EAD_TodoList_Activity list, int position) {
		// Clicks by position with a null view and the position as id; the detail screen loads its
		// model in the background, so the helper waits for activityInfoModel.
		list.lvTodo.performItemClick(null, position, position);
		EAD_TodoDetail_Activity detail = next(list, EAD_TodoDetail_Activity.class);
		waitFor(() -> detail.activityInfoModel != null);
		return detail;
	}

	/** 送下一步; with several operations, picks one from the menu. */
	static EAD_TodoNextStep_Activity openNextStep(EAD_TodoDetail_Activity detail, int operation) {
		detail.getTvTopBarRight().performClick();
		// The operation menu appears only when there is more than one operation; with a single
		// operation the next-step screen opens directly and the index is ignored.
		if (detail.operationList.size() > 1) {
			assertEquals("请选择操作步骤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			menuPick(operation);
		}
		EAD_TodoNextStep_Activity ns = next(detail, EAD_TodoNextStep_Activity.class);
		waitFor(() -> ns.personStrings != null);
		return ns;
	}

	static void menuPick(int item) {
		// Acts on whichever AlertDialog was shown last, so it must be called right after the click
		// that opens the menu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The add-person button of the field tagged with that activity. */
	static ImageButton addButton(View v, String tag) {
		// Depth-first search for the first ImageButton whose tag equals the given tag; returns
		// null when none matches, which makes choose fail with a NullPointerException.
		if (v instanceof ImageButton && tag.equals(v.getTag()))
			return (ImageButton) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageButton b = addButton(((ViewGroup) v).getChildAt(i), tag);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Opens the chooser from the field's add button, toggles those rows, confirms. */
	static void choose(EAD_TodoNextStep_Activity ns, String tag, int... rows) {
		addButton(ns.getWindow().getDecorView(), tag).performClick();
		EAD_PersonChoose_Activity chooser = next(ns, EAD_PersonChoose_Activity.class);
		ListView people = (ListView) chooser.findViewById(R.id.lvPerson);
		waitFor(() -> people.getAdapter().getCount() > 0);
		// Each click toggles a row, so a row already selected by default is removed: in the first
		// next-step test, rows 0 and 1 turn the one default name into a different single name.
		for (int r : rows)
			people.performItemClick(null, r, r);
		chooser.getTvTopBarRight().performClick();
	}

	/** 提交, then hands the result 100 back through detail to list as Android would. */
	static void submitAndReturn(EAD_TodoList_Activity list, Intent detailIntent, EAD_TodoDetail_Activity detail,
			Intent nsIntent, EAD_TodoNextStep_Activity ns) {
		ns.getTvTopBarRight().performClick();
		waitFor(ns::isFinishing);
		// A successful submit finishes the next-step screen with result 100.
		assertEquals(100, shadowOf(ns).getResultCode());
		// The detail screen finishes when it receives that result, and its own result is then
		// handed to the list, which reloads it.
		shadowOf(detail).receiveResult(nsIntent, shadowOf(ns).getResultCode(), null);
		assertTrue(detail.isFinishing());
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
	}

	@Test
	public void listOpensDetailWithFormStepsAndAttachments() {
		EAD_TodoList_Activity list = openList();
		// The pending tab shows the stub's three items in this order; the positions used by the
		// other tests refer to it.
		assertEquals(Arrays.asList("关于召开全市信息化工作会议的通知", "关于2027年度部门预算编制工作的请示", "关于申请2027年度信息化项目经费的请示"),
				titles(list));
		assertEquals("2026-12-08 15:20", text(list.lvTodo.getAdapter().getView(1, null, list.lvTodo), R.id.tvTodoDate));
		// btSeg2 switches to the done tab and btSeg1 back to pending; both reload asynchronously,
		// hence the waits.
		list.findViewById(R.id.btSeg2).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList("关于做好冬季安全生产工作的通知")));
		list.findViewById(R.id.btSeg1).performClick();
		waitFor(() -> titles(list).size() == 3);

		EAD_TodoDetail_Activity detail = openDetail(list, 1);
		assertEquals("待办详情", detail.getTvTopBarTitle().getText().toString());
		assertEquals("送下一步", detail.getTvTopBarRight().getText().toString());
		// Item 1002 loads its form page from the stub service's form path.
		assertEquals("http://mobile.example/MobileService/form/1002.html", shadowOf(detail.fromWv).getLastLoadedUrl());
		// tvAttachTips shows the attachment count.
		assertEquals("1", detail.tvAttachTips.getText().toString());

		// The operation block swaps the form web view for the step list.
		detail.rlOperationBlock.performClick();
		assertEquals("表单", detail.tvOperationTitle.getText().toString());
		assertEquals(View.VISIBLE, detail.stepList.getVisibility());
		assertEquals(View.GONE, detail.fromWv.getVisibility());
		ListAdapter steps = detail.stepList.getAdapter();
		assertEquals(2, steps.getCount());
		// Row 0 is a plain TextView holding the step name; row 1 is a full step row with the
		// handler, operator and opinion fields.
		assertEquals("登记", ((TextView) steps.getView(0, null, detail.stepList)).getText().toString());
		View step = steps.getView(1, null, detail.stepList);
		assertEquals("陈七", text(step, R.id.ead_tododetail_flow_adapter_blr));
		assertEquals("张三;", text(step, R.id.ead_tododetail_flow_adapter_czr));
		assertEquals("请办公室拟办。", text(step, R.id.ead_tododetail_flow_adapter_blyj));

		detail.rlAttachBlock.performClick();
		Intent attach = shadowOf(detail).getNextStartedActivity();
		assertEquals(EAD_AttachDownload_Activity.class.getName(), attach.getComponent().getClassName());
		// FileList is a serializable list of maps, one per attachment, keyed by the field names
		// checked below.
		Map<?, ?> file = (Map<?, ?>) ((List<?>) attach.getSerializableExtra("FileList")).get(0);
		assertEquals("预算表.zip", file.get("FileName"));
		assertEquals("http://mobile.example/MobileService/attach/1002/budget.zip", file.get("FileUrl"));
		assertEquals("mi-1002-b", file.get("FolderGuid"));
		assertEquals("1", file.get("isBigFile"));
		assertEquals("待办", file.get("FromType"));
	}

	@Test
	public void nextStepSendsOpinionAndChosenHandlerAndMovesItemToDone() {
		EAD_TodoList_Activity list = openList();
		EAD_TodoDetail_Activity detail = openDetail(list, 0);
		Intent detailIntent = detail.getIntent();
		EAD_TodoNextStep_Activity ns = openNextStep(detail, 0);
		Intent nsIntent = ns.getIntent();

		ns.personalBtn.performClick();
		menuPick(0);
		// Entry 0 of the personal phrase menu fills the opinion box with that phrase.
		assertEquals("拟同意，请领导批示。", ns.inputEt.getText().toString());
		ns.importantViewLayout.performClick();
		menuPick(2);
		assertEquals("紧急", ns.important.getText().toString());
		// Before choosing, the act-nb field holds the default handler from the operation data.
		assertEquals(Arrays.asList("李四"), ns.activityGuidsKeyAndEpointTextFieldValue.get("act-nb").getNameList());
		choose(ns, "act-nb", 0, 1);
		assertEquals(Arrays.asList("陈七"), ns.activityGuidsKeyAndEpointTextFieldValue.get("act-nb").getNameList());

		submitAndReturn(list, detailIntent, detail, nsIntent, ns);
		// After the round trip the list reloads; the handled item leaves pending and shows first
		// on the done tab.
		waitFor(() -> titles(list).size() == 2);
		assertTrue(!titles(list).contains("关于召开全市信息化工作会议的通知"));
		list.findViewById(R.id.btSeg2).performClick();
		waitFor(() -> titles(list).size() == 2);
		assertEquals("关于召开全市信息化工作会议的通知", titles(list).get(0));

		// The recorded step is the operation guid, the opinion, two fixed fields, and
		// "activity:guids" for the chosen handler.
		assertEquals(Arrays.asList("op-dj-nb", "拟同意，请领导批示。", "3", "0", "act-nb:" + CHENQI), TodoServiceProbe.step("mi-1001-a"));
		assertEquals(Arrays.asList("act-nb"), TodoServiceProbe.pendingActivities("doc-1001", CHENQI));
	}

	@Test
	public void pdfItemSignsThenSplitType30SendsTheChosenBranch() throws Exception {
		// needHandwrite on makes item 2 render as a PDF view instead of the form web view.
		DBFrameUtil.setConfigValue("needHandwrite", "true");
		EAD_TodoList_Activity list = openList();
		EAD_TodoDetail_Activity detail = openDetail(list, 2);
		Intent detailIntent = detail.getIntent();
		waitFor(() -> detail.contentView != null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ead_tododetail_fragment).getVisibility());
		assertEquals(View.GONE, detail.fromWv.getVisibility());
		DJContentView pdf = detail.contentView;
		assertEquals(2, pdf.getPageCount());
		// Pages count from 0, so next moves from the first page to 1.
		detail.findViewById(R.id.sxqp_next).performClick();
		assertEquals(1, pdf.getCurrPage());
		detail.findViewById(R.id.sxqp_write).performClick();
		// Write mode is shown by the themecolor background on its button.
		assertEquals(detail.getResources().getColor(R.color.themecolor),
				((ColorDrawable) detail.findViewById(R.id.sxqp_write).getBackground()).getColor());
		detail.findViewById(R.id.sxqp_set).performClick();
		// The set button opens a dialog, and its positive button is confirmed before moving on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		EAD_TodoNextStep_Activity ns = openNextStep(detail, 0);
		Intent nsIntent = ns.getIntent();
		// Split type 30 starts on its first branch with that branch's default user; menu entry 1
		// switches both the step name and the user list.
		assertEquals("承办", ns.stepName_30.getText().toString());
		assertEquals(Arrays.asList("王五"), ns.userShowField_30.getNameList());
		ns.rightLayout_30.performClick();
		menuPick(1);
		assertEquals("归档", ns.stepName_30.getText().toString());
		assertEquals(Arrays.asList("吴九"), ns.userShowField_30.getNameList());
		// Rows 5 and 4 are toggled in that order, leaving one chosen user for the act-gd field.
		choose(ns, "act-gd", 5, 4);
		assertEquals(Arrays.asList("周八"), ns.userShowField_30.getNameList());

		submitAndReturn(list, detailIntent, detail, nsIntent, ns);
		assertEquals("act-gd:" + ZHOUBA, TodoServiceProbe.step("mi-1003-c").get(4));
		// The signed PDF the probe stored for doc-1003 must equal the source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA, "www/mobile.example/MobileService/pdf/1003.pdf").toPath()),
				TodoServiceProbe.signedPdf("doc-1003"));
		waitFor(() -> titles(list).size() == 2);
	}
}
