/*
 * Builds a home screen with a headline-news image carousel on top and a three-column grid of
 * module icons below, both filled first from local cache and then refreshed by background tasks.
 * onCreate shows the stored module config, sizes the grid, and requests a fresh config. It also
 * fills the carousel from cached XML and image files and then requests the headline list over the
 * network. Every task result comes back through refreshMain, which dispatches on the task id. The
 * shared titles, infoids and bm arrays are filled by both headline paths and passed to
 * addFocusImgView, which replaces the carousel view. Tapping a grid cell starts the activity class
 * named in that cell's config entry.
 */
package com.quaralia.mobileframe.wmh.view.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.frame.Task_UploadErrLog;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.Task_GetUserInfo;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.main.IconImageLoader;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_CheckUpdate;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_GetInfoHeadPic;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.wmh.view.setting.WMH_SettingNew_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class WMH_MainNew_Activity extends EpointPhoneActivity5 implements
		AdapterView.OnItemClickListener {
	/**
	 * Holds at most one child, the FocusImgView, because addFocusImgView clears it before each
	 * add.
	 */
	RelativeLayout headnewsLayout;
	/**
	 * refreshMain matches results on these ids, so they must stay distinct; GetUserInfoTaskID has
	 * no case there, so that result only reaches super.refreshMain.
	 */
	private final int TaskId_GetHeadNewsInfo = 1;
	private final int LoadMainConfigTaskID = 2;
	private final int GetUserInfoTaskID = 4;
	boolean isShowDialog = false;

	/**
	 * Parallel arrays indexed by headline position, so titles[i], infoids[i] and bm[i] describe
	 * the same item; they start at length 4 and are reallocated when a list needs more room.
	 */
	String[] infoids = new String[4];
	Bitmap[] bm = new Bitmap[4];
	String[] titles = new String[4];
	List<InfoListModel> headNewsList;

	boolean isrefreshpic = false;

	/**
	 * Starts non-null because GVAdapter.getCount reads its size as soon as the grid is bound.
	 */
	List<EpointMainConfigModel> configList = new ArrayList<EpointMainConfigModel>();

	GridView gv;
	/**
	 * The adapter reads configList at draw time, so assigning a new list and calling
	 * notifyDataSetChanged is enough to redraw the grid.
	 */
	GVAdapter adapter = new GVAdapter();

	/** 类型栏目编号 */
	String CateNum = WMH_ConfigKey.CateNum_HeadNews;
	/** 当前页的索引 */
	int CurrentPageIndex = 0;
	/** 页面容量:显示内容的条数 */
	int PageSize = 5;

	/**
	 * Directory where cached headline images are read, keyed by each item's HeadNewsAttachGuid.
	 */
	String focusimgsavepath;

	/**
	 * Shared image loader used by GVAdapter.getView to fetch each grid icon from its URL.
	 */
	FinalBitmap fb;
	int getImgFailureTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSubContentView(R.layout.wmh_main2_activity);
		setTopbarTitle("新点微门户V5");

		fb = FinalBitmap.create(getApplicationContext());

		getIvTopBarBack().setVisibility(View.INVISIBLE);
		// 监听设置
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setText("设置");
		// onClick identifies this tap by comparing the view with getTvTopBarRight.
		getTvTopBarRight().setOnClickListener(this);

		new Task_UploadErrLog(this, getTaskParams(), 5555, false);
		initPicNewsUI();

		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);

		// The stored config is shown straight away; loadMainConfig later replaces it with the
		// downloaded one.
		configList = LoadMainConfigTask.getPhoneArrByStore();
		if (configList == null)
			configList = new ArrayList<EpointMainConfigModel>();

		// The grid is sized from the cached list before the network load, so the icons appear
		// without waiting.
		loadIcon();
		loadMainConfig();

		// The loop checks isrefreshpic before each pass and exits once it is false. While it runs,
		// it posts the next carousel index to handler every 3 seconds, because the gallery must be
		// changed on the main thread.
		new Thread() {

			public void run() {

				while (isrefreshpic) {
					try {
						sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int index = FocusImgView.selectIndex;
					index++;
					Message msg = new Message();
					msg.what = 1;
					// The index wraps over four slots, for example selectIndex 3 becomes 4 % 4 =
					// 0.
					msg.arg1 = index % 4;
					handler.sendMessage(msg);
				}
			};
		}.start();

		// 检查升级
		new Task_CheckUpdate(this, getTaskParams(), 5556, false);

	}

	/**
	 * Handles each result by task id and always passes it on to super.refreshMain afterwards.
	 */
	@Override
	public void refreshMain(int taskId, Object obj) {
		switch (taskId) {
		case TaskId_GetHeadNewsInfo: // 获取头条新闻
			dealGetHeadNewsTask(obj);
			break;
		case LoadMainConfigTaskID: // 加载主页面配置文件
			// The user info request starts only after the main config has arrived.
			configList = (List<EpointMainConfigModel>) obj;
			loadIcon();
			// 获取用户信息
			new Task_GetUserInfo(this, getTaskParams(), GetUserInfoTaskID,
					false);
			break;
		}
		super.refreshMain(taskId, obj);
	}

	/**
	 * Builds the config URL by swapping the service path suffix for the config file path; if the
	 * suffix is absent, replace leaves the URL unchanged.
	 */
	public void loadMainConfig() {
		/** 配置文件下载地址 */
		String mobile_manage_url = getString(R.string.Epoint_MobileManager_URL);
		String mainConfigUrl = mobile_manage_url.replace(
				"services/MobileOaManage?wsdl", "mobileconfig/android.xml");

		HashMap<String, Object> params = getTaskParams();
		params.put("configurl", mainConfigUrl);
		new LoadMainConfigTask(this, params, LoadMainConfigTaskID);

	}

	/**
	 * Sets the grid height to hold every row at 101 dip per row, three cells to a row. For
	 * example, 7 entries give 7 / 3 = 2 full rows plus 1 partial row, so 303 dip; an empty list
	 * gives height 0. The cast requires the grid's parent to be a LinearLayout.
	 */
	public void loadIcon() {
		if (configList != null) {
			adapter.notifyDataSetChanged();
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gv.getLayoutParams();
			int addLine = 0;
			if ((configList.size() % 3) > 0)
				addLine = 1;

			linearParams.height = ControlsHelp.dip2px(this,
					(configList.size() / 3 + addLine) * 101);
			gv.setLayoutParams(linearParams);

		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so click handling reads configList by position
	 * instead.
	 */
	class GVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return configList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell and stores its subviews in a ViewHolder only when there is no
			// recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.iconlayout, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.ivIcoImg);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tvIcoTitle);
				holder.tvTips = (TextView) convertView.findViewById(R.id.tvTips);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EpointMainConfigModel config = configList.get(position);
			/** 配置文件下载地址 */
			String mobile_manage_url = getString(R.string.Epoint_MobileManager_URL);
			// The icon URL uses the same suffix swap as loadMainConfig, pointing at the mainimg
			// folder plus the entry's iconUrl.
			String mainConfigUrl = mobile_manage_url.replace(
					"services/MobileOaManage?wsdl", "mobileconfig/mainimg/"
							+ config.iconUrl);
			fb.display(holder.iv, mainConfigUrl);
			holder.tv.setText(config.modulename);
			// The badge is shown only when tips is non-empty and not "0". Both branches set
			// visibility because a recycled cell keeps its earlier state.
			if (config.tips.length() > 0) {
				holder.tvTips.setVisibility(View.VISIBLE);
				holder.tvTips.setText(config.tips);
				if (config.tips.equals("0"))
					holder.tvTips.setVisibility(View.GONE);
			} else
				holder.tvTips.setVisibility(View.GONE);

			return convertView;
		}

	}

	public class ViewHolder {
		public ImageView iv;
		public TextView tv;
		public TextView tvTips;

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Only type "1" entries react. paData is parsed as JSON and launchclass is loaded by name.
		// A missing categoryguid is swallowed, so the activity still starts without CateNum. An
		// unknown class or bad JSON shows a toast instead.
		EpointMainConfigModel config = configList.get(position);
		if (config.type.equals("1")) {
			// 要跳转到的Activity
			JSONObject jsonObj;
			Intent intent;
			try {
				jsonObj = new JSONObject(config.paData);
				Class act = Class.forName(config.launchclass);
				intent = new Intent(this, act);
				try {
					intent.putExtra("CateNum", jsonObj.get("categoryguid")
							.toString());
				} catch (Exception e) {

				}
				intent.putExtra("viewtitle", config.modulename);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "功能暂未开放，建设中...", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) { // jsonObj解析输出异常
				Toast.makeText(this, "功能暂未开放，建设中...", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	}

	/***************************************************************************
	 * 头条信息
	 **************************************************************************/
	private void initPicNewsUI() {

		// Builds the app's private files path from the package name.
		focusimgsavepath = "data/data/" + getPackageName()
				+ "/files/";
		headnewsLayout = (RelativeLayout) this.findViewById(R.id.imagelayout);
		// 从数据库获取
		String infoXML = DBFrameUtil.getConfigValue(WMH_ConfigKey.NEWSLIST
				+ CateNum + PageSize + CurrentPageIndex);

		if (!TextUtils.isEmpty(infoXML) && infoXML.contains("InfoList")) {

			headNewsList = XMLUtil.DomAnalysisCommon(infoXML,
					InfoListModel.class);
			// The arrays are reallocated only to grow. With a shorter list, slots past its end
			// keep their earlier values.
			if (headNewsList.size() > titles.length) {
				titles = new String[headNewsList.size()];
				infoids = new String[headNewsList.size()];
				bm = new Bitmap[headNewsList.size()];
			}

			for (int i = 0; i < headNewsList.size(); i++) {

				titles[i] = headNewsList.get(i).Title;
				infoids[i] = headNewsList.get(i).InfoID;
				DBFrameUtil.setConfigValue("img" + i, infoids[i]);

				// Reads the cached image file for this headline and decodes it into bm[i].
				byte[] bytes = IOHelp.File2Byte(new File(focusimgsavepath
						+ headNewsList.get(i).HeadNewsAttachGuid));

				bm[i] = Task_GetInfoHeadPic.getBitmapFromByte(bytes);
			}
			addFocusImgView(titles, infoids, bm);

		} // 网络请求
		// The network request always runs, whether or not cached data was shown.
		getListData();
	}

	/**
	 * 获取焦点顶边
	 */
	private void getListData() {

		// 获得任务参数
		HashMap<String, Object> params = getTaskParams();
		// 加入列表加载过滤条件
		params.put("CurrentPageIndex", CurrentPageIndex + "");
		params.put("PageSize", PageSize + "");
		// 加入当前栏目guid
		params.put("CateNum", CateNum);
		// 是否头条
		params.put("IsHeadNews", "1");
		// 搜索关键字
		params.put("Title", "");

		// 创建Task对象
		new Task_GetInfoList(this, params, TaskId_GetHeadNewsInfo,
				isShowDialog);
	}

	/** 焦点顶边 */
	private void dealGetHeadNewsTask(Object obj) {
		// A failed task returns early and leaves the current carousel in place.
		if (!checkTaskMsg(obj)) {
			return;
		}

		headNewsList = (List<InfoListModel>) getTaskData(obj);
		// Fresh arrays sized to the new list replace the old ones, so image slots start as null.
		titles = new String[headNewsList.size()];
		infoids = new String[headNewsList.size()];
		bm = new Bitmap[headNewsList.size()];

		for (int i = 0; i < headNewsList.size(); i++) {

			titles[i] = headNewsList.get(i).Title;
			infoids[i] = headNewsList.get(i).InfoID;
			final InfoListModel info = headNewsList.get(i);
			// Writes the InfoID under the same "img" + index key that the cache path filled.
			DBFrameUtil.setConfigValue("img" + i, info.InfoID);

			// The tag carries the slot index as a string and the callback parses it back. Each
			// image that arrives rebuilds the whole carousel, so n images cause n rebuilds, and
			// slots still loading stay null.
			IconImageLoader.getInstance().loadImage(info.HeadNewsAttachUrl,
					i + "", new IconImageLoader.ImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String tag) {

							bm[Integer.parseInt(tag)] = bitmap;
							addFocusImgView(titles, infoids, bm);

						}
					});
		}
	}

	private void addFocusImgView(String[] titles, String[] infoids,
			Bitmap[] bitmaps) {
		// Clears the old carousel so repeated calls never stack views.
		if (headnewsLayout.getChildCount() > 0) {
			headnewsLayout.removeAllViews();
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headnewsLayout.addView(new FocusImgView(this, titles, infoids, bitmaps), params);
	}

	/**
	 * Runs on the main thread and moves the static gallery to the index sent by the refresh
	 * thread.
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

	/**
	 * Asks for confirmation first. Confirming broadcasts the app's close action and finishes this
	 * activity; cancelling only dismisses the dialog.
	 */
	@Override
	public void topbar_backAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定退出吗?");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent localIntent = new Intent(ApplicationUtils
						.getCloseAppBroadcastReceiverName());
				sendBroadcast(localIntent);
				WMH_MainNew_Activity.this.finish();
			}
		});

		builder.setNegativeButton("取消", null);

		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, and then a tap on the right top-bar text opens the settings
		// screen.
		super.onClick(v);
		if (v == getTvTopBarRight())
			startActivity(new Intent(this, WMH_SettingNew_Activity.class));
	}

}
