/*
 * Drives the home screen: a pull-to-refresh news list whose header holds a rotating head-news
 * gallery, a link label and one category grid, with a second grid in the footer, plus a sliding
 * side menu and five bottom buttons that swap the home section for an in-page WebView. Data comes
 * from chained tasks that refreshMain dispatches by id: the head-news answer starts the news-list
 * request, and that answer starts the request for the label-to-URL map. Cached JSON read through
 * DBFrameUtil fills the gallery and the list before the chain starts. Taps on categories, buttons
 * and the label look up their text in that map; while the map is still empty, the label is parked
 * in flagcatename and opened once the map arrives. A background thread advances the gallery every
 * five seconds through the main-thread handler until onDestroy stops it.
 */
package com.quaralia.mobileframe.wmh.view.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.mqtt.SMP_MQTT_Service;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_CheckUpdate;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_GetMobileCategoryUrl;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.wmh.bizlogic.utils.JsonUtil;
import com.quaralia.mobileframe.wmh.view.main.adapter.WMH_XinYi_Main_Adapter;
import com.quaralia.mobileframe.wmh.view.main.adapter.WMH_XinYi_Main_Menu_Adapter;
import com.quaralia.mobileframe.wmh.view.main.adapter.WMH_XinYi_Main_NewsList_Adapter;
import com.quaralia.mobileframe.wmh.view.setting.WMH_SettingNew_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One onItemClick serves all four AdapterViews (both grids, the menu list and the news list),
 * which it tells apart by comparing parent.
 */
public class WMH_XinYi_Main_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

	/**
	 * Request ids handed to each task and matched in refreshMain to pick the branch, so they must
	 * stay distinct from each other.
	 */
	private final int TaskId_GetHeadNewsInfo = 1;
	private final int LoadMainConfigTaskID = 2;
	private final int TaskId_GetNewsInfo = 3;
	private final int TaskId_GetUrl = 4;

	/**
	 * Maps each category label to its page URL and is replaced whole by each TaskId_GetUrl answer.
	 * An empty map means no answer has arrived yet, so every tap requests it instead of opening
	 * anything.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * newsadapter holds this same list object, so it is refilled with clear and addAll rather than
	 * reassigned; a new list object would not be seen by the adapter.
	 */
	private List<InfoListModel> newslist = new ArrayList<InfoListModel>(); // 存放新闻资讯的list
	private WMH_XinYi_Main_NewsList_Adapter newsadapter;
	private SlidingMenu menu;
	/**
	 * initMenu replaces this list before creating the menu adapter. After that it is only refilled
	 * in place, so the adapter keeps seeing it.
	 */
	private List<EpointMainConfigModel> configList = new ArrayList<EpointMainConfigModel>();// 左菜单集合
	private WMH_XinYi_Main_Menu_Adapter adapter;
	boolean isShowDialog = true;
	private ListView lv;
	private ListView lvnews;
	private List<CategoryModel> catagorylist1;
	private List<CategoryModel> catagorylist2;
	private WMH_XinYi_Main_Adapter adapter1;
	private WMH_XinYi_Main_Adapter adapter2;
	private GridView gv1, gv2;
	private Button btnsy, btnss, btnxx, btnzq, btnwd;
	private WebView wv;
	private TextView tvXwzx;
	RelativeLayout headnewsLayout;
	List<InfoListModel> headNewsList;
	int[] imageArray;
	String[] titleArray;
	/**
	 * These start with five slots for the cache path in initPicNewsUI. dealGetHeadNewsTask
	 * replaces all three with arrays sized to the server list, and they are passed to
	 * addFocusImgView together.
	 */
	String[] infoids = new String[5];
	String[] urls = new String[5];
	String[] titles = new String[5];
	int getImgFailureTimes;
	String focusimgsavepath;
	/**
	 * Marked volatile so that the gallery thread's loop sees the write onDestroy makes on the main
	 * thread.
	 */
	volatile boolean isrefreshpic = true;
	/**
	 * Category used for the head-news gallery request, and also part of the cache key read in
	 * initPicNewsUI.
	 */
	String CateNum = WMH_ConfigKey.CateNum_HeadNews;

	// 新闻资讯列表
	private PullToRefreshListView mPullListView;

	/**
	 * Page index and size go into both requests and both cache keys; with 0 and 5, each key ends
	 * in "50".
	 */
	int CurrentPageIndex = 0;// 页码
	int PageSize = 5;// 每页显示的个数

	String MainItemStyle = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSubContentView(R.layout.wmh_xinyi_main_activity);

		findViewById(R.id.ivTopBarTitle).setVisibility(View.VISIBLE);
		getIvTopBarBack().setImageResource(R.drawable.img_xy_main_menu);
		getIvTopBarRight().setVisibility(View.VISIBLE);
		getIvTopBarRight().setImageResource(R.drawable.img_xy_main_setting);

		mPullListView = (PullToRefreshListView) findViewById(R.id.xy_lv);
		lvnews = mPullListView.getRefreshableView();
		lvnews.setDivider(null);

		// Must run before lvnews gets its adapter. The header and footer are added here, and older
		// Android versions require ListView headers before setAdapter. It also assigns gv1, gv2,
		// tvXwzx and headnewsLayout, which are used below.
		init();

		// 加载新闻中心list
		newsadapter = new WMH_XinYi_Main_NewsList_Adapter(newslist, this);
		lvnews.setAdapter(newsadapter);
		lvnews.setOnItemClickListener(this);

		catagorylist1 = new ArrayList<CategoryModel>(Arrays.asList(WMH_ConfigKey.model1));
		adapter1 = new WMH_XinYi_Main_Adapter(catagorylist1, this);
		gv1.setAdapter(adapter1);
		gv1.setOnItemClickListener(this);

		catagorylist2 = new ArrayList<CategoryModel>(Arrays.asList(WMH_ConfigKey.model2));
		adapter2 = new WMH_XinYi_Main_Adapter(catagorylist2, this);
		gv2.setAdapter(adapter2);
		gv2.setOnItemClickListener(this);

		tvXwzx.setOnClickListener(this);

		// Must come after newsadapter is created, because it calls notifyDataSetChanged on it. It
		// also starts the head-news, news-list and URL-map request chain.
		initPicNewsUI();

		btnsy = (Button) findViewById(R.id.xy_btn_sy);
		btnss = (Button) findViewById(R.id.xy_btn_ss);
		btnxx = (Button) findViewById(R.id.xy_btn_xx);
		btnzq = (Button) findViewById(R.id.xy_btn_zq);
		btnwd = (Button) findViewById(R.id.xy_btn_wd);

		btnsy.setOnClickListener(this);
		btnss.setOnClickListener(this);
		btnxx.setOnClickListener(this);
		btnzq.setOnClickListener(this);
		btnwd.setOnClickListener(this);

		wv = (WebView) findViewById(R.id.wmh_xinyi_main_wv);

		wv.getSettings().setDefaultTextEncodingName("utf-8");
		wv.getSettings().setJavaScriptEnabled(true);// 设置WebView属性,运行执行js脚本
		wv.getSettings().setSupportZoom(true);// 支持缩放
		wv.getSettings().setBuiltInZoomControls(true);// 启用内置缩放装置
		wv.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
		wv.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}
		});

		// initMenu must run before loadIcon, which calls notifyDataSetChanged on the menu adapter
		// created there.
		initMenu();

		loadIcon();
		loadMainConfig();

		getIvTopBarBack().setOnClickListener(this);
		getIvTopBarRight().setOnClickListener(this);

		// Only pull-down is enabled. It reruns the cache load and the request chain, and the
		// indicator is closed in the news-list branch of refreshMain.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新更新
				initPicNewsUI();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		// 开启线程切换ImageView
		new Thread() {
			@Override
			public void run() {
				// The loop keeps running as long as isrefreshpic stays true; onDestroy clears it.
				while (isrefreshpic) {
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The index wraps after five positions: with selectIndex 4 the next index is 5
					// % 5 = 0. The thread touches no views and only posts the index to handler.
					int index = FocusImgView.selectIndex + 1;
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = index % 5;
					handler.sendMessage(msg);
				}
			}
		}.start();

		new Task_CheckUpdate(this, getTaskParams(), 5556, false);
		SMP_MQTT_Service.startMqttService(this);
	}

	/**
	 * 初始化相关功能
	 */
	private void init() {
		LayoutInflater headerInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = headerInflater.inflate(R.layout.wmh_xinyi_main_lvheader, lvnews, false);
		lvnews.addHeaderView(headerView);
		LayoutInflater footerInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = footerInflater.inflate(R.layout.wmh_xinyi_main_lvfooter, lvnews, false);
		lvnews.addFooterView(footerView);
		// Both grids and the label sit inside the list's header or footer rather than the activity
		// layout, so they are looked up on those inflated views.
		headnewsLayout = (RelativeLayout) headerView.findViewById(R.id.imagelayout);
		tvXwzx = (TextView) headerView.findViewById(R.id.xy_xwzx);
		gv1 = (GridView) headerView.findViewById(R.id.xy_gv1);
		gv2 = (GridView) footerView.findViewById(R.id.xy_gv2);
	}

	/**
	 * 更新Icon
	 */
	public void loadIcon() {
		// Precondition: initMenu has run, because adapter is created there. configList is non-null
		// from that point on.
		if (configList != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取左菜单
	 */
	public void loadMainConfig() {
		// Derives the config URL from the web-service URL by swapping the trailing service path,
		// so ".../services/MobileOaManage?wsdl" becomes ".../mobileconfig/android.xml". If the
		// resource lacks that path, the URL is used unchanged.
		String mainConfigUrl = getString(R.string.Epoint_MobileManager_URL).replace(
				"services/MobileOaManage?wsdl", "mobileconfig/android.xml");
		HashMap<String, Object> params = getTaskParams();
		params.put("configurl", mainConfigUrl);
		new LoadMainConfigTask(WMH_XinYi_Main_Activity.this, params, LoadMainConfigTaskID);
	}

	/**
	 * 初始化左侧菜单
	 */
	private void initMenu() {
		// 设置menu的参数
		menu = new SlidingMenu(this);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(2);
		menu.setShadowWidth(0);
		// 左侧启动，预留页面的宽度
		menu.setBehindOffset(150);
		// 设置渐入渐出效果
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.5f);
		menu.setBehindScrollScale(0.5f);

		// 将菜单添加到该页面上
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 设置menu的布局,这里就是你设置好的布局文件
		menu.setMenu(R.layout.wmh_xinyi_main_menu_activity);// 菜单外部布局

		// Starts from the stored config so the menu is filled before LoadMainConfigTask answers. A
		// null result becomes an empty list, so the adapter always gets a list.
		configList = LoadMainConfigTask.getPhoneArrByStore();
		if (configList == null) {
			configList = new ArrayList<EpointMainConfigModel>();
		}

		lv = (ListView) menu.findViewById(R.id.menu_lv);// 菜单内部listview布局
		adapter = new WMH_XinYi_Main_Menu_Adapter(configList, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * 新闻中心列表
	 */
	private void getListData() {
		// Requests non-head news (IsHeadNews 0) of CateNum_NEWS. It is called from the head-news
		// branch of refreshMain, whether or not that request succeeded.
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", CurrentPageIndex + "");
		params.put("PageSize", PageSize + "");
		params.put("CateNum", WMH_ConfigKey.CateNum_NEWS);
		params.put("IsHeadNews", "0");
		params.put("Title", "");
		new Task_GetInfoList(this, params, TaskId_GetNewsInfo, isShowDialog);
	}


	/**
	 * 获取ImageView数据
	 */
	private void initPicNewsUI() {
		this.focusimgsavepath = "data/data/" + this.getPackageName() + "/files/";
		// Reads the cached JSON for the gallery and for the news list, keyed by the same category,
		// page size and page index that the two requests send.
		String infoXML = DBFrameUtil.getConfigValue(WMH_ConfigKey.NEWSLIST + CateNum + PageSize
				+ CurrentPageIndex);
		String xwzxStr = DBFrameUtil.getConfigValue(WMH_ConfigKey.NEWSLIST
				+ WMH_ConfigKey.CateNum_NEWS + PageSize + CurrentPageIndex);
		if (!TextUtils.isEmpty(infoXML)) {
			// Only a string naming InfoList is parsed; an empty or other cache goes straight to
			// the network request below.
			if (infoXML.contains("InfoList")) {
				// Any parse exception is swallowed. If the gallery parse succeeded and the
				// news-list parse threw, headNewsList is already set and the gallery is still
				// built below.
				try {
					JsonArray infoArray = JsonUtil.getJsonArray(new JsonParser().parse(infoXML)
							.getAsJsonObject(), "InfoList", "Info");
					if (infoArray != null) {
						headNewsList = JsonUtil.DocumentJson(infoArray, InfoListModel.class, "");
					}
					JsonArray xwzxArray = JsonUtil.getJsonArray(new JsonParser()
							.parse(xwzxStr).getAsJsonObject(), "InfoList", "Info");
					if (xwzxArray != null) {
						List<InfoListModel> temp = JsonUtil.DocumentJson(xwzxArray, InfoListModel.class, "");
						newslist.clear();
						newslist.addAll(temp);
						newsadapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}

				// A cache that gives no list leaves the gallery to the server's answer.
				if (headNewsList != null) {
					for (int i = 0; i < headNewsList.size(); i++) {
						titles[i] = headNewsList.get(i).Title;
						infoids[i] = headNewsList.get(i).InfoID;
						urls[i] = headNewsList.get(i).HeadNewsAttachUrl;
						// Stores each item's web URL under img0, img1, … according to its gallery
						// position.
						DBFrameUtil.setConfigValue("img" + i, headNewsList.get(i).InfoWebUrl);
					}

					addFocusImgView(titles, infoids, urls);
				}
			}
		}
		// Runs whether or not a cache existed, so every call ends with a fresh server request.
		getHeadListData();
	}

	/**
	 * 获取ImageView数据
	 */
	private void getHeadListData() {
		// Uses the same page and size as the news list, but CateNum and IsHeadNews 1 select the
		// gallery items.
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", CurrentPageIndex + "");
		params.put("PageSize", PageSize + "");
		params.put("CateNum", CateNum);
		params.put("IsHeadNews", "1");
		params.put("Title", "");
		new Task_GetInfoList(this, params, TaskId_GetHeadNewsInfo, isShowDialog);

	}

	/**
	 * 请求imageview请求结果
	 */
	@SuppressWarnings("unchecked")
	private void dealGetHeadNewsTask(Object obj) {
		// The arrays are reallocated to the list length, so three items give three-element arrays.
		// FocusImgView then receives exactly one title, id and image URL per item.
		if (checkTaskMsg(obj)) {
			headNewsList = (List<InfoListModel>) getTaskData(obj);
			titles = new String[headNewsList.size()];
			infoids = new String[headNewsList.size()];
			urls = new String[headNewsList.size()];

			for (int i = 0; i < headNewsList.size(); i++) {
				titles[i] = headNewsList.get(i).Title;
				infoids[i] = headNewsList.get(i).InfoID;
				urls[i] = headNewsList.get(i).HeadNewsAttachUrl;
				InfoListModel headNews = headNewsList.get(i);
				DBFrameUtil.setConfigValue("img" + i, headNews.InfoWebUrl);
			}

			addFocusImgView(titles, infoids, urls);
		}
	}

	/**
	 * 动态加载FocusImgView
	 */
	private void addFocusImgView(String titles[], String[] infoids, String[] urls) {
		// Clears any earlier gallery. One refresh can build it twice, first from cache and then
		// from the server, and without this step the two galleries would stack.
		if (headnewsLayout.getChildCount() > 0) {
			headnewsLayout.removeAllViews();
		}
		FocusImgView focusImgView = new FocusImgView(this, titles, infoids, urls);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headnewsLayout.addView(focusImgView, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// Here obj itself is the config list, unlike the other tasks, whose payload is read with
		// getTaskData. It is copied into configList in place so the menu adapter keeps seeing it.
		if (taskId == LoadMainConfigTaskID) {
			// 获取一次后存储到内存中直接更新
			List<EpointMainConfigModel> temp = (List<EpointMainConfigModel>) obj;
			configList.clear();
			configList.addAll(temp);
			loadIcon();

		} else if (taskId == TaskId_GetHeadNewsInfo) {
			if (checkTaskMsg(obj)) {
				dealGetHeadNewsTask(obj);
			}
			// Called outside the success check, so the news list is requested even when the
			// head-news request fails.
			getListData();
		}else if (taskId == TaskId_GetNewsInfo) {
			if (checkTaskMsg(obj)) {
				List<InfoListModel> temp = (List<InfoListModel>) getTaskData(obj);
				newslist.clear();
				newslist.addAll(temp);
				newsadapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}
			// Closes the pull indicator whatever the result, then refreshes the URL map as the
			// last step of the chain.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			geturl();
		}else if (taskId == TaskId_GetUrl) {
			if (checkTaskMsg(obj)) {
				// flagcatename holds a label tapped while the map was still empty. It is opened once
				// and cleared; otherwise the map is only stored.
				boolean waiting = map.isEmpty();
				map = (HashMap<String, String>) getTaskData(obj);
				if (waiting && !flagcatename.equals("")) {
					if (map.containsKey(flagcatename) && !map.get(flagcatename).equals("")) {
						// 因为之前处于“新闻资讯”界面wv没有显示，所以需要另起Activity加载
						if (wv.getVisibility() == View.GONE) {
							Intent intent = new Intent(WMH_XinYi_Main_Activity.this,
									WMH_MainXinYiDetail_Activity.class);
							intent.putExtra("url", map.get(flagcatename));
							intent.putExtra("viewtitle", flagcatename);
							startActivity(intent);
						} else {// 在本地加载
							wv.loadUrl(map.get(flagcatename));
						}
					} else {
						Toast.makeText(WMH_XinYi_Main_Activity.this, "功能暂未开放，建设中...", Toast.LENGTH_SHORT).show();
					}
				}
				flagcatename = "";
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The buttons act as tabs, and the current one is disabled to mark it. The home tab shows
		// the home section and hides the WebView.
		if (v == btnsy) {
			btnsy.setEnabled(false);
			btnss.setEnabled(true);
			btnxx.setEnabled(true);
			btnzq.setEnabled(true);
			btnwd.setEnabled(true);
			findViewById(R.id.wmh_xinyi_main_sy).setVisibility(View.VISIBLE);
			wv.setVisibility(View.GONE);
		} else if (v == btnss || v == btnwd || v == btnxx || v == btnzq) {
			btnsy.setEnabled(true);
			btnss.setEnabled(true);
			btnxx.setEnabled(true);
			btnzq.setEnabled(true);
			btnwd.setEnabled(true);
			v.setEnabled(false);
			findViewById(R.id.wmh_xinyi_main_sy).setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);

			Button btn = (Button) v;
			// The button text is the key into map. If the map is not loaded yet, the label is
			// parked and refreshMain later loads it into the WebView, which is now visible.
			flagcatename = btn.getText().toString();
			if (map.isEmpty()) {
				geturl();
			} else {
				if (map.containsKey(btn.getText().toString())
						&& !map.get(btn.getText().toString()).equals("")) {
					wv.loadUrl(map.get(btn.getText().toString()));
				} else {
					Toast.makeText(WMH_XinYi_Main_Activity.this, "功能暂未开放，建设中...",
							Toast.LENGTH_SHORT).show();
				}

			}
		} else if (v == getIvTopBarBack()) {
			menu.toggle();
		} else if (v == getIvTopBarRight()) {
			startActivity(new Intent(this, WMH_SettingNew_Activity.class));
		}else if (v == tvXwzx) {
			// Unlike the bottom buttons, the label opens its page in a separate detail activity
			// instead of the WebView.
			flagcatename = tvXwzx.getText().toString();
			if (map.isEmpty()) {
				geturl();
			} else {
				if (map.containsKey(flagcatename) && !map.get(flagcatename).equals("")) {
					Intent intent = new Intent(WMH_XinYi_Main_Activity.this,
							WMH_MainXinYiDetail_Activity.class);
					intent.putExtra("url", map.get(flagcatename));
					intent.putExtra("viewtitle", flagcatename);
					startActivity(intent);
				} else {
					Toast.makeText(WMH_XinYi_Main_Activity.this, "功能暂未开放，建设中...",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Created up front and started at the end by every branch that does not return early.
		Intent intent = new Intent(WMH_XinYi_Main_Activity.this, WMH_MainXinYiDetail_Activity.class);

		if (parent == gv1) {
			// Follows the same lookup as the bottom buttons: an empty map parks CateName and
			// requests the map, and a missing or empty URL shows the not-yet-open toast.
			flagcatename = catagorylist1.get(position).CateName;
			if (map.isEmpty()) {
				geturl();
				return;
			}
			if (!map.containsKey(catagorylist1.get(position).CateName)
					|| map.get(catagorylist1.get(position).CateName).equals("")) {
				Toast.makeText(WMH_XinYi_Main_Activity.this, "功能暂未开放，建设中...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("url", map.get(catagorylist1.get(position).CateName));
			intent.putExtra("viewtitle", catagorylist1.get(position).CateName);
		} else if (parent == gv2) {
			flagcatename = catagorylist2.get(position).CateName;
			if (map.isEmpty()) {
				geturl();
				return;
			}
			if (!map.containsKey(catagorylist2.get(position).CateName)
					|| map.get(catagorylist2.get(position).CateName).equals("")) {
				Toast.makeText(WMH_XinYi_Main_Activity.this, "功能暂未开放，建设中...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("url", map.get(catagorylist2.get(position).CateName));
			intent.putExtra("viewtitle", catagorylist2.get(position).CateName);
		} else if (parent == lv) {
			// The side menu closes before the page opens. Only entries of type 1 put dyUrl and
			// modulename into the intent.
			menu.toggle();// 关闭左边大菜单
			EpointMainConfigModel iifo = configList.get(position);
			if (iifo.type.equals("1")) {
				try {
					intent.putExtra("url", iifo.dyUrl);
					intent.putExtra("viewtitle", iifo.modulename);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WMH_XinYi_Main_Activity.this, "功能暂未开放，建设中...",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else if (parent == lvnews) {
			// 列表带有一个头部视图，位置需减一
			// The header (position 0) and the footer (size + 1) are no news rows.
			if (position < 1 || position > newslist.size()) {
				return;
			}
			// For example, position 3 opens newslist.get(2), because position 0 is the header.
			intent.putExtra("url", newslist.get(position - 1).InfoWebUrl);
			intent.putExtra("viewtitle", "新闻资讯");
		}
		startActivity(intent);
	}

	@Override
	public void topbar_backAction() {
		// Back first closes the menu. Next, while the WebView is shown and has history, it steps
		// back there, and only otherwise does it ask whether to quit.
		if (menu.isMenuShowing()) {
			menu.toggle();// 关闭左边大菜单
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(WMH_XinYi_Main_Activity.this);
			builder.setMessage("确定退出吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the app's close broadcast before finishing this activity.
					WMH_XinYi_Main_Activity.this.sendBroadcast(new Intent(ApplicationUtils
							.getCloseAppBroadcastReceiverName()));
					WMH_XinYi_Main_Activity.this.finish();
				}
			});
			builder.setNegativeButton("取消", null);

			if (wv.getVisibility() == View.GONE) {
				builder.create().show();
			} else {
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					builder.create().show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the gallery thread after its current sleep.
		isrefreshpic = false;
		super.onDestroy();
	}

	/**
	 * 请求url集合
	 */
	private void geturl() {
		// Fetches the label-to-URL map. Its answer arrives in the TaskId_GetUrl branch of
		// refreshMain, which also opens any label parked in flagcatename.
		new Task_GetMobileCategoryUrl(this, getTaskParams(), TaskId_GetUrl, true);
	}

	/**
	 * An empty string means no label is pending. It is compared with equals, so it must stay
	 * non-null.
	 */
	private String flagcatename = "";

	/**
	 * 定时切换ImageView
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int index = msg.arg1;
				// Skips ticks until a gallery exists and head news have been loaded.
				// mFocusImgGallery is read as a static field of FocusImgView.
				if (FocusImgView.mFocusImgGallery != null && headNewsList != null) {
					FocusImgView.mFocusImgGallery.setSelection(index);
				}
			}
		}
	};
}
