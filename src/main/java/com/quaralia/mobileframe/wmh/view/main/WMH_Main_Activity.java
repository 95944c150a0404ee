/*
 * Home screen of the portal, with a head-news focus-image carousel, three tabs and six shortcut
 * tiles. initPicNewsUI first reads a cached head-news XML list from DBFrameUtil and, when it holds
 * four items, loads each picture from the app's files directory and shows the carousel. It then
 * starts Task_GetInfoList with task id 1; the result arrives through refreshMain in
 * dealGetHeadNewsTask, which rebuilds the arrays and reloads each picture through IconImageLoader,
 * redrawing the carousel after each image. The arrays titles, infoids and bm are shared by slot
 * index between these paths, and a background thread advances the carousel through the handler.
 */
package com.quaralia.mobileframe.wmh.view.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.frame.Task_UploadErrLog;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.main.IconImageLoader;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_CheckUpdate;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_GetInfoHeadPic;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsList_Activity;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsList_Pic_Activity;
import com.quaralia.mobileframe.wmh.view.news.video.WMH_NewsList_Video_Activity;
import com.quaralia.mobileframe.wmh.view.newsbyurl.WMH_NewsUrlList_Activity;
import com.quaralia.mobileframe.wmh.view.setting.WMH_SettingNew_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class WMH_Main_Activity extends EpointPhoneActivity5 {

	LinearLayout lanmu1Layout, lanmu2Layout, lanmu3Layout, lanmu4Layout,
			lanmu5Layout, lanmu6Layout;
	RelativeLayout headnewsLayout;
	LinearLayout tab1Layout, tab2Layout, tab3Layout;
	/**
	 * Each tab button is disabled while its tab is selected, so the disabled button marks the
	 * current tab.
	 */
	public static Button tab1, tab2, tab3;

	/**
	 * Passed as the dialog flag of Task_GetInfoList; false here, so the head-news load runs
	 * without a loading dialog.
	 */
	boolean isShowDialog = false;// 是否显示数据加载对话框

	/**
	 * Parallel per-slot arrays: slot i holds the title, news id and picture of head-news item i.
	 * They start at four entries for the cached path and are reallocated to the list size in
	 * dealGetHeadNewsTask.
	 */
	String[] infoids = new String[4];
	Bitmap[] bm = new Bitmap[4];
	String[] titles = new String[4];

	boolean isrefreshpic = false;

	// 焦点图片相关的一些参数
	String CateNum = WMH_ConfigKey.CateNum_HeadNews;
	/**
	 * Page 0 with size 4 is used both in the cache key read by initPicNewsUI and in the request
	 * sent by getListData.
	 */
	int CurrentPageIndex = 0, PageSize = 4;// 分页索引，分页大小

	List<InfoListModel> headNewsList;
	String focusimgsavepath;
	int getImgFailureTimes; // 获取图片失败次数
	/**
	 * Created on the main thread, so its messages run there and may touch views; a message with
	 * what 1 selects slot arg1 in the carousel gallery, and any other message is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int index = msg.arg1;
				FocusImgView.mFocusImgGallery.setSelection(index);
			}
		}
	};

	final int TaskId_GetHeadNewsInfo = 1;// 获取头条新闻(焦点图片)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addSubContentView(R.layout.wmh_main_activity);
		setTopbarTitle("示例微门户V5");
		getIvTopBarBack().setVisibility(View.INVISIBLE);
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setText("设置");
		getTvTopBarRight().setOnClickListener(this);

		// 上传错误日志
		new Task_UploadErrLog(this, getTaskParams(), 5555, false);

		initPicNewsUI();
		initLanMuUI();

		tab1Layout = (LinearLayout) findViewById(R.id.tab1Layout);
		tab2Layout = (LinearLayout) findViewById(R.id.tab2Layout);
		tab3Layout = (LinearLayout) findViewById(R.id.tab3Layout);

		// 更新焦点图片
		Thread thread = new Thread() {
			public void run() {
				// The loop body runs only while isrefreshpic is true. Each pass waits 3 seconds,
				// then asks the handler to select the next slot, because the gallery must be
				// changed on the main thread.
				while (isrefreshpic) {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					int index = FocusImgView.selectIndex;
					index++;

					Message msg = new Message();
					msg.what = 1;
					// Wraps past the last of four slots; for example, a selected index of 3
					// becomes 4 % 4 = 0.
					msg.arg1 = index % 4;

					handler.sendMessage(msg);
				}
			}
		};
		thread.start();

		// Tab 1 starts as the selected tab.
		tab1.setEnabled(false);

		// 版本检查
		new Task_CheckUpdate(this, getTaskParams(), 5556, false);
	}

	private void initLanMuUI() {
		lanmu1Layout = (LinearLayout) findViewById(R.id.main1_layout);
		lanmu2Layout = (LinearLayout) findViewById(R.id.main2_layout);
		lanmu3Layout = (LinearLayout) findViewById(R.id.main3_layout);
		lanmu4Layout = (LinearLayout) findViewById(R.id.main4_layout);
		lanmu5Layout = (LinearLayout) findViewById(R.id.main5_layout);
		lanmu6Layout = (LinearLayout) findViewById(R.id.main6_layout);

		lanmu1Layout.setOnClickListener(this);
		lanmu2Layout.setOnClickListener(this);
		lanmu3Layout.setOnClickListener(this);
		lanmu4Layout.setOnClickListener(this);
		lanmu5Layout.setOnClickListener(this);
		lanmu6Layout.setOnClickListener(this);

		tab1 = (Button) findViewById(R.id.tab1);
		tab2 = (Button) findViewById(R.id.tab2);
		tab3 = (Button) findViewById(R.id.tab3);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		switch (taskId) {
		case TaskId_GetHeadNewsInfo:
			dealGetHeadNewsTask(obj);
			break;

		default:
			break;
		}

		super.refreshMain(taskId, obj);
	}

	@Override
	public void onClick(View v) {
		// 一级栏目
		if (v == tab1 || v == tab2 || v == tab3) {
			if (v == tab1) {
				tab1.setEnabled(false);
				tab1Layout.setVisibility(View.VISIBLE);
			} else {
				tab1Layout.setVisibility(View.GONE);
				tab1.setEnabled(true);
			}
			if (v == tab2) {
				tab2Layout.setVisibility(View.VISIBLE);
				tab2.setEnabled(false);
			} else {
				tab2Layout.setVisibility(View.GONE);
				tab2.setEnabled(true);
			}
			if (v == tab3) {
				tab3Layout.setVisibility(View.VISIBLE);
				tab3.setEnabled(false);
			} else {
				tab3Layout.setVisibility(View.GONE);
				tab3.setEnabled(true);
			}
		} else if (v == lanmu1Layout) {
			// 新闻
			Intent intent1 = new Intent(WMH_Main_Activity.this,
					WMH_NewsList_Activity.class);
			// The extras give the list screen its title and the news category it loads.
			intent1.putExtra("viewtitle", "新闻");
			intent1.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWS);
			startActivity(intent1);
		} else if (v == lanmu2Layout) {
			// 图片
			Intent intent1 = new Intent(WMH_Main_Activity.this,
					WMH_NewsList_Pic_Activity.class);
			intent1.putExtra("viewtitle", "图片新闻");
			intent1.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWSPIC);
			startActivity(intent1);
		} else if (v == lanmu3Layout) {
			// 视频
			Intent intent1 = new Intent(WMH_Main_Activity.this,
					WMH_NewsList_Video_Activity.class);
			intent1.putExtra("viewtitle", "视频新闻");
			intent1.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWSVIDEO);
			startActivity(intent1);
		} else if (v == lanmu4Layout) {
			// 链接
			Intent intent1 = new Intent(WMH_Main_Activity.this,
					WMH_NewsUrlList_Activity.class);
			intent1.putExtra("viewtitle", "链接新闻");
			// The link list loads the same category as the head-news carousel.
			intent1.putExtra("CateNum", WMH_ConfigKey.CateNum_HeadNews);
			startActivity(intent1);
		} else if (v == lanmu5Layout) {

			ToastUtil.toastShort(WMH_Main_Activity.this, "功能暂未开放");
		} else if (v == lanmu6Layout) {
			ToastUtil.toastShort(WMH_Main_Activity.this, "功能暂未开放");
		} else if (v == getTvTopBarRight()) {
			// 设置
			Intent intent = new Intent(WMH_Main_Activity.this,
					WMH_SettingNew_Activity.class);
			startActivity(intent);
		}

		// The base class's click handling runs after this class's own branches.
		super.onClick(v);
	}

	/**
	 * // 初始化图片新闻的相关UI
	 */
	private void initPicNewsUI() {
		// 焦点图片
		focusimgsavepath = "data/data/" + getPackageName()
				+ "/files/";
		headnewsLayout = (RelativeLayout) findViewById(R.id.imagelayout);

		// The cache key joins the list prefix, category, page size and page index; for example,
		// size 4 and page 0 add "4" and "0".
		String infoXML = DBFrameUtil.getConfigValue(WMH_ConfigKey.NEWSLIST
				+ CateNum + PageSize + CurrentPageIndex);
		// The cached text is parsed only if it is non-empty and contains an InfoList element.
		if (!TextUtils.isEmpty(infoXML) && infoXML.contains("InfoList")) {
			headNewsList = XMLUtil.DomAnalysisCommon(infoXML,
					InfoListModel.class);

			// The cached carousel is built only for exactly four items, the size of the fixed
			// arrays; any other count leaves the carousel empty until the network result arrives.
			if (headNewsList.size() == 4) {
				for (int i = 0; i < headNewsList.size(); i++) {
					titles[i] = headNewsList.get(i).Title;
					infoids[i] = headNewsList.get(i).InfoID;

					// Stores the news id of each slot under "img0" to "img3", as the server path does.
					DBFrameUtil.setConfigValue("img" + i, infoids[i]);
					// IO根据路径为端取byte数组
					byte[] b = IOHelp.File2Byte(new File(focusimgsavepath
							+ headNewsList.get(i).HeadNewsAttachGuid));
					// 将byte数组转换为bitmap
					bm[i] = Task_GetInfoHeadPic.getBitmapFromByte(b);
				}

				// 显示焦点图片
				addFocusImgView(titles, infoids, bm);
			}
		}

		// websvice后台获取图片数据
		getListData();
	}

	/**
	 * 获取列表数据
	 */
	private void getListData() {
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", CurrentPageIndex + "");
		params.put("PageSize", PageSize + "");
		params.put("CateNum", CateNum);
		params.put("IsHeadNews", "1");
		params.put("Title", "");

		// The result comes back through refreshMain with task id 1 and is handled in
		// dealGetHeadNewsTask.
		new Task_GetInfoList(this, params, TaskId_GetHeadNewsInfo,
				isShowDialog);
	}

	/**
	 * 处理获取获取头条新闻的结果
	 * 
	 * @param obj
	 */
	private void dealGetHeadNewsTask(Object obj) {
		// If checkTaskMsg fails, nothing changes and any carousel built from the cache stays on
		// screen.
		if (checkTaskMsg(obj)) {
			headNewsList = (List<InfoListModel>) getTaskData(obj);

			// The arrays are resized to the fresh list, so the carousel can show fewer or more
			// than four items.
			titles = new String[headNewsList.size()];
			infoids = new String[headNewsList.size()];
			bm = new Bitmap[headNewsList.size()];

			for (int i = 0; i < headNewsList.size(); i++) {
				titles[i] = headNewsList.get(i).Title;
				infoids[i] = headNewsList.get(i).InfoID;

				final InfoListModel model = headNewsList.get(i);
				DBFrameUtil.setConfigValue("img" + i, model.InfoID);

				// The tag carries the slot index as text, and the callback parses it back; for
				// example, tag "2" stores into bm[2]. The carousel is rebuilt after every image,
				// so slots whose pictures have not yet arrived are still null in the array.
				IconImageLoader.getInstance().loadImage(
						model.HeadNewsAttachUrl, i + "",
						new IconImageLoader.ImageCallBack() {

							@Override
							public void onImageLoader(Bitmap bitmap, String tag) {
								bm[Integer.parseInt(tag)] = bitmap;

								// 显示焦点图片
								addFocusImgView(titles, infoids, bm);
							}
						});
			}
		}
	}

	/**
	 * 添加焦点图片
	 * 
	 * @param titles
	 * @param infoids
	 * @param bm
	 */
	private void addFocusImgView(String[] titles, String[] infoids, Bitmap[] bm) {
		// Old carousel views are removed first, so that the layout holds only the newest
		// FocusImgView.
		if (headnewsLayout.getChildCount() > 0) {
			headnewsLayout.removeAllViews();
		}
		FocusImgView focusImgView = new FocusImgView(this, titles, infoids, bm);
		headnewsLayout.addView(focusImgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void topbar_backAction() {
		// 关闭程序

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same close sequence as the grid home screen: the close-app action is
						// broadcast, and then this activity finishes.
						Intent intent = new Intent(
								ApplicationUtils.getCloseAppBroadcastReceiverName());
						WMH_Main_Activity.this.sendBroadcast(intent);
						finish();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();

	}
}
