/*
 * Builds a main screen of five tabs, each hosting its own activity, and switches between them with
 * five custom bottom buttons. The buttons and their labels are kept in two parallel arrays in the
 * same order. onClick switches the TabHost by tag, then walks both arrays: it disables the chosen
 * button and colours its label red, and re-enables and recolours the rest. These views live in
 * static fields, so every instance shares them, and they hold the views of the most recently
 * created screen.
 */
package com.quaralia.mobileframe.wmh.view.main.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab1_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab2_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab3_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab4_Activity;
import com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems.WMH_Tab5_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

/**
 * 主页面
 */
public class WMH_Main_Tab_Activity extends TabActivity implements
		View.OnClickListener {

	/**
	 * Each string is both a tab's tag and its indicator text, and setCurrentTabByTag finds tabs by
	 * these tags, so the five values must stay distinct.
	 */
	public final static String TAB1 = "主页";
	public final static String TAB2 = "事项导航";
	public final static String TAB3 = "满意度";
	public final static String TAB4 = "咨询投诉";
	public final static String TAB5 = "我的空间";

	public static TabHost tabHost;
	public static RelativeLayout tab1Btn, tab2Btn, tab3Btn, tab4Btn, tab5Btn;
	public static RelativeLayout[] tabBtns;
	public static TextView tab1_txt, tab2_txt, tab3_txt, tab4_txt, tab5_txt;
	public static TextView[] tab_txts;
	/**
	 * 导航条item名称
	 */
	String[] items = new String[] { "五象新闻", "政务公开", "政务服务", "投资创业",
			"生活服务", "意见反馈" };

	/**
	 * 1-based number of the selected tab; it starts at the first tab and is updated by onClick.
	 */
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wmh_main_tab_activity);

		tabHost = getTabHost();
		// 定义intent
		Intent tab1View = new Intent(this, WMH_Tab1_Activity.class);
		// Every tab except the first receives a "viewtitle" extra; the first tab's intent has
		// none.
		Intent tab2View = new Intent(this, WMH_Tab2_Activity.class);
		tab2View.putExtra("viewtitle", "市民办事");
		Intent tab3View = new Intent(this, WMH_Tab3_Activity.class);
		tab3View.putExtra("viewtitle", "满意度");
		Intent tab4View = new Intent(this, WMH_Tab4_Activity.class);
		tab4View.putExtra("viewtitle", "咨询投诉");
		Intent tab5View = new Intent(this, WMH_Tab5_Activity.class);
		tab5View.putExtra("viewtitle", "我的空间");

		// 通过设置其内容和视图来初始化要创建的选项卡
		tabHost.addTab(tabHost.newTabSpec(TAB1).setIndicator(TAB1)
				.setContent(tab1View));
		tabHost.addTab(tabHost.newTabSpec(TAB2).setIndicator(TAB2)
				.setContent(tab2View));
		tabHost.addTab(tabHost.newTabSpec(TAB3).setIndicator(TAB3)
				.setContent(tab3View));
		tabHost.addTab(tabHost.newTabSpec(TAB4).setIndicator(TAB4)
				.setContent(tab4View));
		tabHost.addTab(tabHost.newTabSpec(TAB5).setIndicator(TAB5)
				.setContent(tab5View));
		// 初始化tab按钮
		tab1Btn = (RelativeLayout) findViewById(R.id.tab1_layout);
		tab2Btn = (RelativeLayout) findViewById(R.id.tab2_layout);
		tab3Btn = (RelativeLayout) findViewById(R.id.tab3_layout);
		tab4Btn = (RelativeLayout) findViewById(R.id.tab4_layout);
		tab5Btn = (RelativeLayout) findViewById(R.id.tab5_layout);

		// 初始化底部导航栏
		tabBtns = new RelativeLayout[5];
		// Index i holds the button for tab i+1. tab_txts below uses the same order, and onClick
		// relies on that to pair each button with its label.
		tabBtns[0] = tab1Btn;
		tabBtns[1] = tab2Btn;
		tabBtns[2] = tab3Btn;
		tabBtns[3] = tab4Btn;
		tabBtns[4] = tab5Btn;

		// 给tab按钮设置监听
		tab1Btn.setOnClickListener(this);
		tab2Btn.setOnClickListener(this);
		tab3Btn.setOnClickListener(this);
		tab4Btn.setOnClickListener(this);
		tab5Btn.setOnClickListener(this);

		tab1_txt = (TextView) findViewById(R.id.tab1_txt);
		tab2_txt = (TextView) findViewById(R.id.tab2_txt);
		tab3_txt = (TextView) findViewById(R.id.tab3_txt);
		tab4_txt = (TextView) findViewById(R.id.tab4_txt);
		tab5_txt = (TextView) findViewById(R.id.tab5_txt);

		tab_txts = new TextView[5];
		tab_txts[0] = tab1_txt;
		tab_txts[1] = tab2_txt;
		tab_txts[2] = tab3_txt;
		tab_txts[3] = tab4_txt;
		tab_txts[4] = tab5_txt;
		// 默认是第一个导航
		tab1Btn.setEnabled(false);
		// The first tab starts selected: its button is disabled so taps on it do nothing, and its
		// label is red, the same state onClick gives a chosen tab.
		tab1_txt.setTextColor(Color.RED);

		// 导航条文本框赋值
		for (int i = 0; i < tab_txts.length; i++) {
			// The loop runs tab_txts.length (5) times, so items[0] to items[4] become the bottom
			// labels and items[5] is not read. For example, tab5_txt shows "生活服务". These labels
			// are separate from the TAB tag strings.
			TextView te = tab_txts[i];
			te.setText(items[i]);
		}
	}

	public void onClick(View v) {
		// Views other than the five buttons are ignored. For a tap on tab3Btn, pageIndex becomes 3
		// and TAB3 is shown. The loop then disables tabBtns[2] and colours tab_txts[2] red, while
		// the other four buttons are enabled and their labels get sq_main_sq.
		if (v == tab1Btn || v == tab2Btn || v == tab3Btn || v == tab4Btn
				|| v == tab5Btn) {
			if (v == tab1Btn) {
				pageIndex = 1;
				tabHost.setCurrentTabByTag(TAB1);
			}
			if (v == tab2Btn) {
				pageIndex = 2;
				tabHost.setCurrentTabByTag(TAB2);
			}
			if (v == tab3Btn) {
				pageIndex = 3;
				tabHost.setCurrentTabByTag(TAB3);
			}
			if (v == tab4Btn) {
				pageIndex = 4;
				tabHost.setCurrentTabByTag(TAB4);
			}
			if (v == tab5Btn) {
				pageIndex = 5;
				tabHost.setCurrentTabByTag(TAB5);
			}
			for (int i = 0; i < tabBtns.length; i++) {
				if (tabBtns[i] == v) {
					tabBtns[i].setEnabled(false);
					tab_txts[i].setTextColor(Color.RED);
				} else {
					tabBtns[i].setEnabled(true);
					tab_txts[i].setTextColor(getResources().getColor(R.color.sq_main_sq));
				}
			}
		}
	}

}
