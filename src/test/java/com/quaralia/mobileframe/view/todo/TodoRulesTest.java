package com.quaralia.mobileframe.view.todo;

import static com.quaralia.mobileframe.view.todo.TodoTest.choose;
import static com.quaralia.mobileframe.view.todo.TodoTest.menuPick;
import static com.quaralia.mobileframe.view.todo.TodoTest.openDetail;
import static com.quaralia.mobileframe.view.todo.TodoTest.openList;
import static com.quaralia.mobileframe.view.todo.TodoTest.openNextStep;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetWaitHandleDetail;
import com.quaralia.mobileframe.view.commonview.EpointEditTextView;
import com.quaralia.mobileframe.view.commonview.uitableview.SectionedAdapter;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.TodoServiceProbe;

@RunWith(RobolectricTestRunner.class)
public class TodoRulesTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
		DBFrameUtil.setConfigValue("userguid", TodoTest.ZHANGSAN);
	}

	@Test
	public void operationListParsesNestedTargetsAndTransactors() throws Exception {
		// o1 has two targets: the first has two default transactors and one filter transactor
		// without DisplayName, and the second target has no lists. o2 has no target list at all.
		// The asserts show that missing elements parse to "" and missing lists parse to empty
		// lists, never null.
		String xml = "<OperationList><OperationInfo><OperationGuid>o1</OperationGuid><OperationName>送审</OperationName>"
				+ "<TargetActivityList><TargetActivityInfo><ActivityGuid>a1</ActivityGuid><TransactorAllowMaxCount>2</TransactorAllowMaxCount>"
				+ "<DefaultTransactorList><Transactor><UserGuid>u1</UserGuid><DisplayName>甲</DisplayName></Transactor>"
				+ "<Transactor><UserGuid>u2</UserGuid><DisplayName>乙</DisplayName></Transactor></DefaultTransactorList>"
				+ "<TransactorFilterList><Transactor><UserGuid>u3</UserGuid></Transactor></TransactorFilterList></TargetActivityInfo>"
				+ "<TargetActivityInfo><ActivityGuid>a2</ActivityGuid></TargetActivityInfo></TargetActivityList></OperationInfo>"
				+ "<OperationInfo><OperationGuid>o2</OperationGuid></OperationInfo></OperationList>";
		List<OperationInfoModel> ops = Task_Handle_GetWaitHandleDetail.getOperationInfoModelList(xml);
		assertEquals(2, ops.size());
		assertEquals("送审", ops.get(0).OperationName);
		assertEquals("", ops.get(0).Is_RequireOpinion);
		TargetActivityInfoModel t = ops.get(0).TargetActivityList.get(0);
		assertEquals("2", t.TransactorAllowMaxCount);
		assertEquals("乙", t.DefaultTransactorList.get(1).DisplayName);
		assertEquals("u3", t.TransactorFilterList.get(0).UserGuid);
		assertEquals("", t.TransactorFilterList.get(0).DisplayName);
		TargetActivityInfoModel empty = ops.get(0).TargetActivityList.get(1);
		assertTrue(empty.DefaultTransactorList.isEmpty() && empty.TransactorFilterList.isEmpty());
		assertTrue(ops.get(1).TargetActivityList.isEmpty());
		// Empty input yields an empty list rather than an exception.
		assertTrue(Task_Handle_GetWaitHandleDetail.getOperationInfoModelList("").isEmpty());
	}

	@Test
	public void sectionedAdapterPlacesHeadersAndRowsAndDisablesHeaders() {
		// The anonymous subclass supplies only the header view; row views come from the adapters
		// that are added as sections.
		SectionedAdapter a = new SectionedAdapter(RuntimeEnvironment.getApplication()) {
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView tv = new TextView(parent.getContext());
				tv.setText(caption + index);
				return tv;
			}
		};
		// There are two view types: 0 for headers and 1 for section rows.
		assertEquals(2, a.getViewTypeCount());
		// A one-element array lets the anonymous observer increment a counter the test can read.
		final int[] changes = { 0 };
		a.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		// The row adapter tags whatever convertView it is given and never inflates one, so a
		// non-null row view means SectionedAdapter supplied one.
		ArrayAdapter<String> rows = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, Arrays.asList("r1", "r2")) {
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView.setTag(getItem(position));
				return convertView;
			}
		};
		// The same row adapter is added twice; each addSection notifies observers once, so the
		// count is 2.
		a.addSection("拟办", rows, R.layout.ead_todolist_adapter);
		a.addSection("批示", rows, R.layout.ead_todolist_adapter);
		assertEquals(2, changes[0]);
		// Each section is one header plus its rows: 2 × (1 + 2) = 6. Positions 0 and 3 are
		// headers, 1, 2, 4 and 5 are rows, and 4 maps back to the second section's item 0.
		assertEquals(6, a.getCount());
		int[] types = new int[6];
		for (int i = 0; i < 6; i++)
			types[i] = a.getItemViewType(i);
		assertEquals("[0, 1, 1, 0, 1, 1]", Arrays.toString(types));
		assertFalse(a.areAllItemsEnabled());
		// Header positions are disabled and row positions enabled, which is why areAllItemsEnabled
		// is false.
		assertFalse(a.isEnabled(3));
		assertTrue(a.isEnabled(5));
		assertEquals("批示", a.getItem(3));
		assertEquals("r1", a.getItem(4));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// The header index passed to getHeaderView is the section number, so the second section's
		// caption gets 1 appended.
		assertEquals("批示1", ((TextView) a.getView(3, null, parent)).getText().toString());
		// Position 5 is the second section's item 1; with a null convertView the adapter inflates
		// the section's layout, which is why tvTodoTitle is found in the row.
		View row = a.getView(5, null, parent);
		assertEquals("r2", row.getTag());
		assertTrue(row.findViewById(R.id.tvTodoTitle) != null);
	}

	@Test
	public void splitType30SwitchSendsTheChosenBranchWithItsDefaults() {
		// Item 2 offers a split type 30 choice. Picking menu entry 1 switches to the second
		// branch, and field 4 of the recorded step holds "activity:user guids" for that branch's
		// default handler.
		EAD_TodoDetail_Activity detail = openDetail(openList(), 2);
		EAD_TodoNextStep_Activity ns = openNextStep(detail, 0);
		ns.rightLayout_30.performClick();
		menuPick(1);
		ns.getTvTopBarRight().performClick();
		waitFor(ns::isFinishing);
		assertEquals("act-gd:8f1c2a30-0006-4c1e-9a10-000000000006", TodoServiceProbe.step("mi-1003-c").get(4));
	}

	@Test
	public void splitType20RequiresTheOpinionThenSendsEveryTarget() {
		// With needHandwrite on, item 1 needs an opinion; the first submit must stop at the toast,
		// and the probe has no step recorded.
		DBFrameUtil.setConfigValue("needHandwrite", "true");
		EAD_TodoDetail_Activity detail = openDetail(openList(), 1);
		EAD_TodoNextStep_Activity ns = openNextStep(detail, 0);
		ns.getTvTopBarRight().performClick();
		waitFor(() -> "必须填写意见！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TodoServiceProbe.step("mi-1002-b"));

		// The common-phrase menu fills the opinion; entry 0 is the text checked in field 1 of the
		// recorded step.
		ns.commBtn.performClick();
		menuPick(0);
		ns.getTvTopBarRight().performClick();
		waitFor(ns::isFinishing);
		// Split type 20 sends every target: activities are separated by ";" and the user guids
		// within one activity by ",".
		assertEquals("act-cy:8f1c2a30-0005-4c1e-9a10-000000000005,8f1c2a30-0006-4c1e-9a10-000000000006;"
				+ "act-ldps:8f1c2a30-0001-4c1e-9a10-000000000001", TodoServiceProbe.step("mi-1002-b").get(4));
		assertEquals("同意。", TodoServiceProbe.step("mi-1002-b").get(1));
		// Because this user was one of the targets, the new act-ldps step is now pending for them
		// on doc-1002.
		assertEquals(Arrays.asList("act-ldps"), TodoServiceProbe.pendingActivities("doc-1002", TodoTest.ZHANGSAN));
	}

	@Test
	public void pdfToolsDoNothingWhenThePdfDownloadFailed() {
		DBFrameUtil.setConfigValue("needHandwrite", "true");
		// The service still answers on this path, but the PDF fetched beside it is not found.
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", "http://mobile.example/MobileService/gone/Service.asmx");
		// The download failure is reported by a toast, and the test waits for it before touching
		// the tools.
		EAD_TodoDetail_Activity detail = openDetail(openList(), 2);
		waitFor(() -> "PDF文件渲染失败!".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.sxqp_write).performClick();
		detail.findViewById(R.id.sxqp_next).performClick();
		detail.findViewById(R.id.sxqp_back).performClick();
		// Write, next and back must all ignore the clicks while no PDF view exists, leaving
		// contentView null.
		assertNull(detail.contentView);
	}

	@Test
	public void reviewWithoutReadersSendsAnEmptyReaderList() {
		// Builds the next-step intent by hand with no service data: Is_ShowOperationPage "10", and
		// the chained assignment sets both IsSongPY and PYNeedUsers to "1".
		OperationInfoModel op = new OperationInfoModel();
		op.OperationGuid = "op-dj-nb";
		op.Is_ShowOperationPage = "10";
		op.IsSongPY = op.PYNeedUsers = "1";
		ActivityInfoModel act = new ActivityInfoModel();
		act.ActivityName = "登记";
		Intent intent = new Intent().putExtra("OperationInfoModel", op).putExtra("ActivityInfoModel", act)
				.putExtra("MessageItemGuid", "mi-1001-a");
		EAD_TodoNextStep_Activity ns = Robolectric.buildActivity(EAD_TodoNextStep_Activity.class, intent).setup().get();
		// personStrings becomes non-null once the screen has loaded its people, which is the point
		// where the fields can be used.
		waitFor(() -> ns.personStrings != null);
		// Choosing one row for the piyue field fills only the first list, so the second list must
		// still be sent as an empty element.
		choose(ns, "piyue", 1);
		ns.getTvTopBarRight().performClick();
		// submitXml is read right after the click without waiting, so it is built synchronously on
		// submit.
		String xml = ns.submitXml.toString();
		assertTrue(xml, xml.contains("<PiBanUserGuidLst>8f1c2a30-") && xml.contains("<YueDuUserGuidLst></YueDuUserGuidLst>"));
	}

	/**
	 * Returns n entries numbered from 0; many("g", 3) gives g0, g1, g2.
	 */
	static ArrayList<String> many(String prefix, int n) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			list.add(prefix + i);
		return list;
	}

	@Test
	public void userFieldWrapsOnceAndDeletesWhatItShows() {
		EAD_TodoNextStep_Activity ns = openNextStep(openDetail(openList(), 2), 0);
		EpointEditTextView f = ns.userShowField_30;
		String tag = f.getTag().toString();
		// Twelve users are more than one line holds, so the field grows past its base height
		// mHeight.
		ns.onCheckUsers(tag, many("g", 12), "", many("办公室同事", 12), "", many("dp", 12));
		int h = f.getLayoutParams().height;
		assertTrue(h > f.getmHeight());
		ns.onCheckUsers(tag, many("g", 12), "", many("办公室同事", 12), "", many("dp", 12));
		// Repeating the same twelve users leaves the height unchanged, so the field wraps only
		// once and does not grow further.
		assertEquals(h, f.getLayoutParams().height);

		// a tap, then the keyboard shows and hides (two layout passes), then DEL
		f.onTouchUp(f);
		f.layout(0, 0, f.getWidth(), f.getHeight() + 1);
		f.layout(0, 0, f.getWidth(), f.getHeight() - 1);
		// After the tap and the show-and-hide layout passes, DEL removes one shown user: 12 become
		// 11.
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(11, f.getDatas().size());
		// Clearing all users empties the ids and guid list and returns the field to its base
		// height.
		f.DelAllUsers();
		assertEquals("", f.getUserIds());
		assertTrue(f.getGuidList().isEmpty());
		assertEquals(f.getmHeight(), f.getLayoutParams().height);

		EpointEditTextView wide = new EpointEditTextView(ns);
		wide.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40));
		wide.setUsers(many("张", 3), many("g", 3), many("dp", 3));
		// With a full-width field, three short entries end up in a single child view.
		assertEquals(1, wide.getChildCount());
	}

	@Test
	public void userFieldStopsBlinkingWhenTheScreenCloses() {
		// Rebuilds the next-step screen from the same intent under a controller the test keeps, so
		// it can later destroy it.
		ActivityController<EAD_TodoNextStep_Activity> c = Robolectric.buildActivity(EAD_TodoNextStep_Activity.class,
				openNextStep(openDetail(openList(), 2), 0).getIntent()).setup();
		waitFor(() -> c.get().personStrings != null);
		EpointEditTextView f = c.get().userShowField_30;
		// a tap, then the keyboard shows (a layout pass)
		f.onTouchUp(f);
		f.layout(0, 0, f.getWidth(), f.getHeight() + 1);
		// The tap sets isFocuse and the layout pass that grows the height sets isKeyBoardShow.
		assertTrue(f.isFocuse && f.isKeyBoardShow);
		// Pausing, stopping and destroying must clear both flags.
		c.pause().stop().destroy();
		assertFalse(f.isFocuse || f.isKeyBoardShow);
	}
}
