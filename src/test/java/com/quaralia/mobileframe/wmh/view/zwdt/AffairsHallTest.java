/*
 * Drives WMH_AffairsHall_Main_Activity under Robolectric against the test server started in setUp.
 * It checks the top bar title and that the person and company buttons act as a two-way toggle in
 * which the selected one is disabled. It then checks that the grid fills with six sub-categories
 * from a single GetSubCategory call, with a second background selector in the second row.
 */
package com.quaralia.mobileframe.wmh.view.zwdt;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CallProbe;

@RunWith(RobolectricTestRunner.class)
public class AffairsHallTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	@Test
	public void tabsToggleAndTheGridShowsTheSubCategoriesOf035InAlternatingRows() {
		// The probe is registered before the activity is built, so the screen's first request is
		// counted too.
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
		waitFor(() -> gv.getAdapter().getCount() == 6);
		assertEquals(1, calls.get());
		String[] names = { "户籍办理", "社保医保", "婚育收养", "教育就学", "住房保障", "交通出行" };
		for (int i = 0; i < 6; i++) {
			Button cell = (Button) gv.getAdapter().getView(i, null, gv).findViewById(R.id.btn_zwdt_cate);
			assertEquals(names[i], cell.getText().toString());
			// Indexes 3 to 5 give i / 3 == 1, so they expect the btn2 selector; for example i = 4
			// gives 1, while i = 2 gives 0 and expects the plain selector.
			assertEquals(i / 3 == 1 ? R.drawable.wmh_zwdt_cate_btn2_selector : R.drawable.wmh_zwdt_cate_btn_selector,
					shadowOf(cell.getBackground()).getCreatedFromResId());
		}
	}
}
