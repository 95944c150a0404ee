package com.quaralia.mobileframe.wmh.view.zwdt;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.wmh.bizlogic.model.CateNumModel;
import com.quaralia.mobileframe.wmh.bizlogic.zwdt.Task_GetSubCategory;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CallProbe;

@RunWith(RobolectricTestRunner.class)
public class AffairsHallTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	@Test
	public void tabsToggleTheGridShowsNineCellsInAlternatingRowsAndTheSubCategoriesAreAsked() {
		AtomicInteger calls = CallProbe.count("GetSubCategory");
		WMH_AffairsHall_Main_Activity a = Robolectric.buildActivity(WMH_AffairsHall_Main_Activity.class).setup().get();
		assertEquals("政务大厅", ((TextView) a.findViewById(R.id.tvTopBarTitle)).getText().toString());
		Button person = (Button) a.findViewById(R.id.smbsBtn), company = (Button) a.findViewById(R.id.qybsBtn);
		assertFalse(person.isEnabled());
		company.performClick();
		assertTrue(person.isEnabled());
		assertFalse(company.isEnabled());
		person.performClick();
		assertFalse(person.isEnabled());
		assertTrue(company.isEnabled());

		GridView gv = (GridView) a.findViewById(R.id.gv_zwdt);
		assertEquals(9, gv.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			Button cell = (Button) gv.getAdapter().getView(i, null, gv).findViewById(R.id.btn_zwdt_cate);
			assertEquals(i == 0 ? "测试" : "测试" + i, cell.getText().toString());
			assertEquals(i / 3 == 1 ? R.drawable.wmh_zwdt_cate_btn2_selector : R.drawable.wmh_zwdt_cate_btn_selector,
					shadowOf(cell.getBackground()).getCreatedFromResId());
		}
		waitFor(() -> calls.get() == 1);

		// what the server answers for 035
		List<Object> got = new ArrayList<Object>();
		HashMap<String, Object> params = ApplicationUtils.getPassMap(a);
		params.put("CateNum", "035");
		new Task_GetSubCategory(new EpointActivityBase5() {
			public void refreshMain(int taskId, Object obj) {
				got.add(obj);
			}

			public Context getContext() {
				return RuntimeEnvironment.getApplication();
			}
		}, params, 1, false);
		waitFor(() -> got.size() == 1);
		@SuppressWarnings("unchecked")
		List<CateNumModel> cates = (List<CateNumModel>) ((List<Object>) got.get(0)).get(2);
		assertEquals(6, cates.size());
		assertEquals("户籍办理", cates.get(0).CateName);
		assertEquals("035006", cates.get(5).CateNum);
	}
}
