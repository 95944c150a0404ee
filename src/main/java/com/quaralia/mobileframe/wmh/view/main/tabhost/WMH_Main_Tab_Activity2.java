/*
 * Hosts four tab activities in a TabHost, tagged TAB1 to TAB4, and switches among them from two
 * separate controls: four Buttons and a RadioGroup. A Button tap first runs updateFootView, which
 * disables the tapped button and enables the other three, then selects the tab with the same
 * number. A radio change selects a tab from the checked id but leaves the buttons' enabled state
 * unchanged. The window stays in portrait, has no title bar, and keeps the soft keyboard hidden.
 */
package com.quaralia.mobileframe.wmh.view.main.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab1_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab2_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab3_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab4_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

public class WMH_Main_Tab_Activity2 extends TabActivity implements View.OnClickListener {

	public static String TAB1 = "TAB1";
	public static String TAB2 = "TAB2";
	public static String TAB3 = "TAB3";
	public static String TAB4 = "TAB4";

	TabHost tabHost;
	RadioButton btn1, btn2, btn3, btn4;
	RadioGroup radioGroup;

	TabHost.TabSpec tabSpec;
	
	Button tab1, tab2, tab3, tab4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置界面无Title
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏显示
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.wmh_main_tab_activity2);
		initUI();
	}

	private void initUI() {
		tabHost = getTabHost();
		// Tabs are added in order TAB1 to TAB4, so each tag also corresponds to tab index 0 to 3.
		tabHost.addTab(tabHost.newTabSpec(TAB1).setIndicator(TAB1).setContent(new Intent(this, WMH_Tab1_Activity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB2).setIndicator(TAB2).setContent(new Intent(this, WMH_Tab2_Activity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB3).setIndicator(TAB3).setContent(new Intent(this, WMH_Tab3_Activity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB4).setIndicator(TAB4).setContent(new Intent(this, WMH_Tab4_Activity.class)));

		tab1 = (Button) findViewById(R.id.bottom_buttom_xwzx);
		tab2 = (Button) findViewById(R.id.bottom_buttom_xxgk);
		tab3 = (Button) findViewById(R.id.bottom_buttom_ggfw);
		tab4 = (Button) findViewById(R.id.bottom_buttom_gzcy);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		btn1 = (RadioButton) findViewById(R.id.radio_button0);
		btn2 = (RadioButton) findViewById(R.id.radio_button1);
		btn3 = (RadioButton) findViewById(R.id.radio_button2);
		btn4 = (RadioButton) findViewById(R.id.radio_button3);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id outside the four cases leaves the current tab unchanged.
				switch (checkedId) {
					case R.id.radio_button0:
						tabHost.setCurrentTabByTag(TAB1);
						break;
	
					case R.id.radio_button1:
						tabHost.setCurrentTabByTag(TAB2);
						break;
	
					case R.id.radio_button2:
						tabHost.setCurrentTabByTag(TAB3);
						break;
	
					case R.id.radio_button3:
						tabHost.setCurrentTabByTag(TAB4);
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The buttons' enabled state is updated before the tab switch; both happen within the same
		// click.
		updateFootView(v);
		// Each button shows the tab of its own number, as the radio group does.
		if (v == tab1) {
			tabHost.setCurrentTabByTag(TAB1);
		} else if (v == tab2) {
			tabHost.setCurrentTabByTag(TAB2);
		} else if (v == tab3) {
			tabHost.setCurrentTabByTag(TAB3);
		} else if (v == tab4) {
			tabHost.setCurrentTabByTag(TAB4);
		}
	}

	public void updateFootView(View v) {

		// Only the button equal to v is disabled, and the others are enabled; a view that is none
		// of the four leaves all four enabled. For example, tapping tab3 disables tab3 and enables
		// tab1, tab2 and tab4, so tab3 ignores taps until another button is pressed.
		if (v == tab1) {
			tab1.setEnabled(false);
		} else {
			tab1.setEnabled(true);
		}

		if (v == tab2) {
			tab2.setEnabled(false);
		} else {
			tab2.setEnabled(true);
		}

		if (v == tab3) {
			tab3.setEnabled(false);
		} else {
			tab3.setEnabled(true);
		}

		if (v == tab4) {
			tab4.setEnabled(false);
		} else {
			tab4.setEnabled(true);
		}
	}

}
