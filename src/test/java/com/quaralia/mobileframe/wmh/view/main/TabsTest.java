/*
 * Checks that each control of the five-tab and four-tab shells selects its page and marks itself
 * as the current one. The page is read from the current tab spec's Intent and can be built with
 * open. title, list and open are also used by the other tests in this package.
 */
package com.quaralia.mobileframe.wmh.view.main;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.view.main.tabhost.WMH_Main_Tab_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.WMH_Main_Tab_Activity2;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab1_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab2_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab3_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab4_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab5_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two tab shells. Robolectric's TabHost keeps the tab specs without starting their pages, so a
 * test builds the page from the Intent of the tab the shell shows, as the TabHost would.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * In tab order; position i is the page that tab i + 1 shows.
	 */
	static final Class<?>[] PAGES = { WMH_Tab1_Activity.class, WMH_Tab2_Activity.class, WMH_Tab3_Activity.class,
			WMH_Tab4_Activity.class, WMH_Tab5_Activity.class };

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	static Intent shown(TabActivity shell) {
		// Reads the Intent behind the current tab spec through two shadows, without starting the
		// page.
		return shadowOf(shadowOf(shell.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tvTopBarTitle)).getText().toString();
	}

	static ListView list(Activity a) {
		// The rows live in the ListView inside the pull-to-refresh wrapper, not in the wrapper
		// itself.
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	/** Builds the page of the Intent and waits for its first page of news. */
	static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		waitFor(() -> list(a).getCount() == 20);
		return a;
	}

	@Test
	public void fiveTabShellLabelsItsTabsAndEachShowsItsOwnPage() throws Exception {
		WMH_Main_Tab_Activity shell = Robolectric.buildActivity(WMH_Main_Tab_Activity.class).setup().get();
		int[] cells = { R.id.tab1_layout, R.id.tab2_layout, R.id.tab3_layout, R.id.tab4_layout, R.id.tab5_layout };
		int[] labels = { R.id.tab1_txt, R.id.tab2_txt, R.id.tab3_txt, R.id.tab4_txt, R.id.tab5_txt };
		String[] names = { "五象新闻", "政务公开", "政务服务", "投资创业", "生活服务" };
		assertEquals(WMH_Tab1_Activity.class.getName(), shown(shell).getComponent().getClassName());
		// Cells are clicked from last to first. The clicked cell is disabled and its label red,
		// and every other label keeps the theme colour.
		for (int i = 4; i >= 0; i--) {
			shell.findViewById(cells[i]).performClick();
			assertEquals(PAGES[i].getName(), shown(shell).getComponent().getClassName());
			for (int j = 0; j < 5; j++) {
				TextView label = (TextView) shell.findViewById(labels[j]);
				assertEquals(names[j], label.getText().toString());
				assertEquals(j != i, shell.findViewById(cells[j]).isEnabled());
				assertEquals(j == i ? Color.RED : shell.getResources().getColor(R.color.sq_main_sq), label.getCurrentTextColor());
			}
		}
		// The loop ends on tab 1, so clicking tab 5 changes the page before it is built and its
		// title read.
		shell.findViewById(R.id.tab5_layout).performClick();
		assertEquals("生活服务", title(open(shown(shell))));
	}

	@Test
	public void fourTabShellButtonsAndRadiosPickTheTabOfTheirNumber() throws Exception {
		WMH_Main_Tab_Activity2 shell = Robolectric.buildActivity(WMH_Main_Tab_Activity2.class).setup().get();
		int[] buttons = { R.id.bottom_buttom_xwzx, R.id.bottom_buttom_xxgk, R.id.bottom_buttom_ggfw, R.id.bottom_buttom_gzcy };
		int[] radios = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		RadioGroup group = (RadioGroup) shell.findViewById(R.id.main_radio);
		for (int i = 3; i >= 0; i--) {
			shell.findViewById(buttons[i]).performClick();
			// Tags run TAB1 to TAB4, so button i selects "TAB" + (i + 1).
			assertEquals("TAB" + (i + 1), shell.getTabHost().getCurrentTabTag());
			assertEquals(PAGES[i].getName(), shown(shell).getComponent().getClassName());
			for (int j = 0; j < 4; j++)
				assertEquals(j != i, shell.findViewById(buttons[j]).isEnabled());
			// Checking radio (i + 3) % 4 selects the tab before i, wrapping for i = 0 to radio 3,
			// so radios switch pages independently of the buttons.
			group.check(radios[(i + 3) % 4]);
			assertEquals(PAGES[(i + 3) % 4].getName(), shown(shell).getComponent().getClassName());
		}
		shell.findViewById(R.id.bottom_buttom_xwzx).performClick();
		assertEquals("五象新区移动门户", title(open(shown(shell))));
	}
}
