/*
 * Tests for the person chooser activity, which hands its result to the static
 * EpointPhoneActivity5.chooseCallBack; setUp points that callback at a lambda that stores its six
 * arguments in got, and chooseTag comes back as the first. Intent extras preselect people, cap the
 * number chosen with "maxCount" and restrict the list to the guids in "TransctorUserList".
 * Confirming with the top-bar right button returns the selection in row order and finishes the
 * activity.
 */
package com.quaralia.mobileframe.view.personchoose;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.v5.todo.model.TransactorModel;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonChooseTest {

	static final String LISI = "8f1c2a30-0002-4c1e-9a10-000000000002";
	static final String WANGWU = "8f1c2a30-0003-4c1e-9a10-000000000003";
	static final String CHENQI = "8f1c2a30-0004-4c1e-9a10-000000000004";

	/**
	 * The callback's arguments in order: tag, guid list, joined guids, name list, joined names, dp
	 * list; null until a confirm.
	 */
	Object[] got;

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
		// Both fields are static, so each test sets them again rather than relying on what an
		// earlier test left.
		EpointPhoneActivity5.chooseTag = "act-ldps";
		EpointPhoneActivity5.chooseCallBack = (tag, guidList, guids, nameList, names, dpList) -> got = new Object[] { tag, guidList,
				guids, nameList, names, dpList };
	}

	private static EAD_PersonChoose_Activity open(Intent intent) {
		EAD_PersonChoose_Activity a = Robolectric.buildActivity(EAD_PersonChoose_Activity.class, intent).setup().get();
		// Waits because the staff list loads from the stub server after the activity is set up.
		waitFor(() -> a.lvPerson.getAdapter().getCount() > 0);
		return a;
	}

	private static View row(EAD_PersonChoose_Activity a, int i) {
		ListView lv = a.lvPerson;
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(EAD_PersonChoose_Activity a, int i) {
		a.lvPerson.performItemClick(null, i, i);
	}

	@Test
	public void choosesWithinFilterAndMaxCountAndReturnsThroughCallback() {
		TransactorModel[] filter = new TransactorModel[3];
		String[] guids = { LISI, WANGWU, CHENQI };
		for (int i = 0; i < 3; i++) {
			filter[i] = new TransactorModel();
			filter[i].UserGuid = guids[i];
		}
		// Preselects LISI with a DP value, caps the choice at "2", given as a string, and limits
		// the rows to the three guids in the filter.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EAD_PersonChoose_Activity.class)
				.putStringArrayListExtra("GUID_LIST", new ArrayList<String>(Arrays.asList(LISI)))
				.putStringArrayListExtra("NAME_LIST", new ArrayList<String>(Arrays.asList("李四")))
				.putStringArrayListExtra("DP_LIST", new ArrayList<String>(Arrays.asList("默认处理人")))
				.putExtra("maxCount", "2").putExtra("TransctorUserList", new ArrayList<TransactorModel>(Arrays.asList(filter)));
		EAD_PersonChoose_Activity a = open(intent);

		assertEquals(3, a.lvPerson.getAdapter().getCount());
		assertEquals("李四", text(row(a, 0), R.id.tvPersonName));
		assertEquals("办公室", text(row(a, 0), R.id.tvPersonDept));
		assertTrue(((CheckBox) row(a, 0).findViewById(R.id.cbPerson)).isChecked());
		assertEquals("财务科", text(row(a, 1), R.id.tvPersonDept));

		// Row 1 makes a second choice and reaches the cap; row 2 would be a third, so it shows the
		// toast and is not added.
		tap(a, 1);
		tap(a, 2);
		assertEquals("最多只能选择2人", ShadowToast.getTextOfLatestToast());
		a.getTvTopBarRight().performClick();

		assertTrue(a.isFinishing());
		assertEquals("act-ldps", got[0]);
		assertEquals(Arrays.asList(LISI, WANGWU), got[1]);
		// Joined strings put a ';' after every entry, the last one included.
		assertEquals(LISI + ";" + WANGWU + ";", got[2]);
		assertEquals("李四;王五;", got[4]);
		// A preselected person keeps the DP value passed in, while a newly tapped one contributes
		// the department shown on the row.
		assertEquals(Arrays.asList("默认处理人", "财务科"), got[5]);
	}

	@Test
	public void withoutListsOrLimitsListsAllStaffAndUnchecks() {
		// With no extras, all 6 staff are listed.
		EAD_PersonChoose_Activity a = open(new Intent(RuntimeEnvironment.getApplication(), EAD_PersonChoose_Activity.class));
		assertEquals(6, a.lvPerson.getAdapter().getCount());
		assertEquals("吴九", text(row(a, 5), R.id.tvPersonName));
		assertEquals("信息科", text(row(a, 5), R.id.tvPersonDept));
		// Row 0 is tapped twice, on then off, so only rows 3 and 5 are returned, in row order.
		for (int i : new int[] { 0, 3, 5, 0 })
			tap(a, i);
		a.getTvTopBarRight().performClick();
		assertEquals("陈七;吴九;", got[4]);
		assertEquals(Arrays.asList("财务科", "信息科"), (List<?>) got[5]);
	}
}
