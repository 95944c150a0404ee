/*
 * Drives the first tab of the main screen: a paged news list with pull-to-refresh, a row of column
 * buttons, and a focus-image banner of head news. onCreate first tries to fill the banner from a
 * cached XML copy and local image files. It then starts two Task_GetInfoList requests, one for the
 * first news page and one for the head news. Each task reports back through refreshMain, which
 * routes on the task id. List results are appended to, or merged into, the list field that
 * LstAdapter reads. Head-news results start one image request per item, and each image that
 * arrives rebuilds the banner.
 */
package com.quaralia.mobileframe.wmh.view.main.tab_viewpager.tabitems;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_GetInfoHeadPic;
import com.quaralia.mobileframe.wmh.bizlogic.model.HeadPicModel;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsDetail_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_TabViewPager0_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {
	Button lanmu1_btn, lanmu2_btn, lanmu3_btn, lanmu4_btn, lanmu5_btn;
	LinearLayout lanmubtnLayout;
	ImageView addlanmu_btn;
	
	private PullToRefreshListView mPullListView;
	ListView lv;
	
	/**
	 * Both ids ask for the same list request. Results under GetListData are appended at the end,
	 * while results under RefreshListData are merged in at the top.
	 */
	final int TaskId_GetListData = 1;
	final int TaskId_RefreshListData = 2;
	
	/**
	 * refreshMain may replace this object. LstAdapter and onItemClick read the field on each call,
	 * so they follow the new list.
	 */
	List<InfoListModel> list = new ArrayList<InfoListModel>();
	
	LstAdapter adapter = new LstAdapter();
	
	/**
	 * Index of the last page loaded; it starts at 0, grows on pull-up (stepping back if that pull-up
	 * fails) and returns to 0 when a refresh replaces the list.
	 */
	int CurrentPageIndex = 0;
	
	/**
	 * refreshMain compares each reply's size with this value to decide whether more pages remain.
	 */
	int pagesize = 20;
	
	String KeyWord = "";
	
	final int TaskId_GetHeadNewsInfo = 3;
	final int TaskId_GetHeadNewsImg = 4;
	/**
	 * 
	 * 主界面焦点与新闻修改开始
	 * 
	 */
	
	boolean isShowDialog = false;
	/**
	 * Banner slots indexed by head-news position and passed together to FocusImgView. infoids
	 * holds each item's HeadNewsAttachGuid, and bm holds the decoded image.
	 */
	String[] infoids = new String[4];
	Bitmap[] bm = new Bitmap[4];
	/** 标题名称 */
	String[] titles = new String[4];
	/** 获取头条新闻图片失败的次数 */
	int getImgFailureTimes;
	/** 本地文件保存路径 */
	String focusimgsavepath;
	/** 头条新闻图片是否要重新加载 */
	boolean isrefreshpic = false;
	
	String CateNum = WMH_ConfigKey.CateNum_HeadNews;
	/**
	 * Head-news count, used both in the cache key and in the request. It matches the four slots of
	 * infoids, bm and titles.
	 */
	int PageSize = 4;
	
	RelativeLayout headnewsLayout;
	
	List<InfoListModel> headNewsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_main_tab1_activity);
		setTopbarTitle("五象新区移动门户");
		getLlTopBar().setVisibility(View.GONE);
		getIvTopBarBack().setVisibility(View.INVISIBLE);
		initLanMuButtonUI();
		initPicNewsUI();
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullListView.setPullLoadEnabled(true);
		lv = mPullListView.getRefreshableView();
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		
		// The first load asks for page 0 with a progress indicator, and its reply is appended
		// under TaskId_GetListData.
		getData(CurrentPageIndex, pagesize, "", TaskId_GetListData, true);
		getHeadNewsInfo();// 获取头条新闻
		
		// 注册事件
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always asks for page 0 under the refresh id, so the reply is merged at
				// the top instead of appended. CurrentPageIndex is not touched here.
				getData(0, pagesize, "", TaskId_RefreshListData, false);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment: the index advances before the request; refreshMain moves it back
				// if the request then fails.
				getData(++CurrentPageIndex, pagesize, KeyWord, TaskId_GetListData, false);
			}
			
		});
	}
	
	private void initLanMuButtonUI() {
		lanmubtnLayout = (LinearLayout) findViewById(R.id.lanmubtnLayout);
		addlanmu_btn = (ImageView) findViewById(R.id.addlanmu_btn);
		lanmu1_btn = (Button) findViewById(R.id.lanmu1_btn);
		lanmu2_btn = (Button) findViewById(R.id.lanmu2_btn);
		lanmu3_btn = (Button) findViewById(R.id.lanmu3_btn);
		lanmu4_btn = (Button) findViewById(R.id.lanmu4_btn);
		lanmu5_btn = (Button) findViewById(R.id.lanmu5_btn);
		// 设置按钮样式为初始状态
		for (int i = 0; i < lanmubtnLayout.getChildCount(); i++) {
			lanmubtnLayout.getChildAt(i).setBackgroundDrawable(null);
			lanmubtnLayout.getChildAt(i).setEnabled(true);
			((Button) lanmubtnLayout.getChildAt(i)).setTextColor(Color.BLACK);
		}
		// 设置特定按钮为高亮
		lanmu1_btn.setTextColor(Color.WHITE);
		lanmu1_btn.setEnabled(false);
		lanmu1_btn.setBackgroundResource(R.drawable.wmh_main_tab1_button_selector);
		// 设置按钮监听事件
		lanmu1_btn.setOnClickListener(this);
		lanmu2_btn.setOnClickListener(this);
		lanmu3_btn.setOnClickListener(this);
		lanmu4_btn.setOnClickListener(this);
		lanmu5_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == lanmu1_btn || v == lanmu2_btn || v == lanmu3_btn || v == lanmu4_btn || v == lanmu5_btn) {
			// 设置按钮样式为初始状态
			for (int i = 0; i < lanmubtnLayout.getChildCount(); i++) {
				lanmubtnLayout.getChildAt(i).setBackgroundDrawable(null);
				lanmubtnLayout.getChildAt(i).setEnabled(true);
				((Button) lanmubtnLayout.getChildAt(i)).setTextColor(Color.BLACK);
			}
			// 设置特定按钮为高亮
			((Button) v).setTextColor(Color.WHITE);
			((Button) v).setEnabled(false);
			((Button) v).setBackgroundResource(R.drawable.wmh_main_tab1_button_selector);
			ToastUtil.toastShort(this, ((Button) v).getText().toString());
			if (v == lanmu1_btn) {
			} else if (v == lanmu2_btn) {
			} else if (v == lanmu3_btn) {
			} else if (v == lanmu4_btn) {
			}
			
		}
		// The base class handler still runs for every view, including these column buttons.
		super.onClick(v);
	}
	
	public void getData(int index, int size, String _keyWord, int taskId, boolean progress) {
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", index + "");
		params.put("PageSize", pagesize);
		params.put("CateNum", WMH_ConfigKey.CateNum_NEWS);
		// "0" asks for the ordinary news list; getHeadNewsInfo sends "1" for the banner items.
		params.put("IsHeadNews", "0");
		params.put("Title", "");
		new Task_GetInfoList(this, params, taskId, progress);
	}
	
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == TaskId_GetListData) {
			if (checkTaskMsg(obj)) {
				List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(obj);
				
				for (InfoListModel m : listtemp) {
					list.add(m);
				}
				
				// A short page marks the end of the list. With pagesize 20, a reply of 12 items
				// turns pull-up loading off, while exactly 20 keeps it on.
				if (listtemp.size() < pagesize) {
					mPullListView.setHasMoreData(false);
				} else {
					mPullListView.setHasMoreData(true);
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			} else if (CurrentPageIndex > 0) {
				// A failed pull-up steps back, so its page is asked for again on the next one.
				CurrentPageIndex--;
			}
			// Both completion calls run on success and on failure, so the pull indicator is reset
			// either way.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		} else if (taskId == TaskId_RefreshListData) {
			if (checkTaskMsg(obj)) {
				List<InfoListModel> listData = (List<InfoListModel>) getTaskData(obj);
				List<InfoListModel> enableData = new ArrayList<InfoListModel>();
				// The reply is read newest first. Copying stops at the first item whose InfoID
				// equals that of the current top item, so only newer items are kept. A reply
				// A,B,C,D with C on top yields A,B. With an empty list the comparison is against
				// null and every item is kept.
				for (InfoListModel m : listData) {
					InfoListModel om = list.isEmpty() ? null : list.get(0);
					String firstInfoGuid = om == null ? null : om.InfoID;// 得到第一个InfoGuid
					if (m.InfoID.equals(firstInfoGuid)) {// 判断相同是说明已经完全获取
						break;
					}
					enableData.add(m);
				}
				// A full page with no match may mean more new items than one page, so the list is
				// replaced and paging starts again after it. LstAdapter reads the field, so the new
				// list is what it shows.
				if (enableData.size() == pagesize) { // 说明有未获取数据，未获取到所有数据
					list = enableData;
					CurrentPageIndex = 0;
					mPullListView.setHasMoreData(true);
				} else {
					// Inserting from last to first at index 0 keeps the reply's order: A,B end up
					// ahead of the old items as A,B.
					for (int i = enableData.size() - 1; i >= 0; i--) {
						InfoListModel sm = enableData.get(i);
						list.add(0, sm);
					}
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		} else if (taskId == TaskId_GetHeadNewsInfo) {
			dealGetHeadNewsTask(obj);
		} else if (taskId == TaskId_GetHeadNewsImg) {
			dealGetHeadImgTask(obj);
		}
	}
	
	/**
	 * 
	 * tab1的lv中的对象，列表数据
	 * **/
	class LstAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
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
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wmh_newslist_adapter, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the title is bound; the layout's other cached view is left as inflated.
			InfoListModel om = list.get(position);
			holder.tvTitle.setText(om.Title);
			return convertView;
		}
		
		public class ViewHolder {
			public TextView tvTitle;
			public TextView tvPhone;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		InfoListModel om = list.get(position);
		
		Intent intent = new Intent(this, WMH_NewsDetail_Activity.class);
		intent.putExtra("InfoID", om.InfoID);
		intent.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWS);
		intent.putExtra("IsNeedUrl", "0");
		startActivity(intent);
		
	}
	
	/**
	 * 主界面焦点与新闻：从本地缓存加载头条新闻及图片
	 */
	private void initPicNewsUI() {
		// Relative path under the app's data directory. Head-news images are read from it, one
		// file per HeadNewsAttachGuid, and the same path is passed to each image request.
		focusimgsavepath = "data/data/" + this.getPackageName() + "/files/";
		headnewsLayout = (RelativeLayout) findViewById(R.id.imagelayout);
		// The key joins NEWSLIST, CateNum, PageSize and CurrentPageIndex. onCreate calls this
		// before any paging, so the index part is 0.
		String infoXML = DBFrameUtil.getConfigValue(WMH_ConfigKey.NEWSLIST + CateNum + PageSize + CurrentPageIndex);
		if (!TextUtils.isEmpty(infoXML)) {
			if (infoXML.contains("InfoList")) {
				headNewsList = XMLUtil.DomAnalysisCommon(infoXML, InfoListModel.class);
				// Only a cached list of exactly PageSize items fills the banner. Otherwise the
				// banner stays empty until images arrive through dealGetHeadImgTask.
				if (headNewsList.size() == PageSize) {
					for (int i = 0; i < headNewsList.size(); i++) {
						titles[i] = headNewsList.get(i).Title;
						infoids[i] = headNewsList.get(i).HeadNewsAttachGuid;
						// Stores each item's InfoID in the config table under img0 to img3;
						// dealGetHeadNewsTask writes the same keys.
						DBFrameUtil.setConfigValue("img" + i, headNewsList.get(i).InfoID);
						byte[] imgBytes = IOHelp.File2Byte(new File(focusimgsavepath
								+ headNewsList.get(i).HeadNewsAttachGuid));
						bm[i] = Task_GetInfoHeadPic.getBitmapFromByte(imgBytes);
					}
					addFocusImgView(titles, infoids, bm);
				}
			}
		}
	}
	
	private void getHeadNewsInfo() {
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", "0");
		params.put("PageSize", PageSize + "");
		params.put("CateNum", CateNum);
		params.put("IsHeadNews", "1");
		params.put("Title", "");
		// The progress flag passed is isShowDialog, which is false. The reply is handled by
		// dealGetHeadNewsTask.
		new Task_GetInfoList(this, params, TaskId_GetHeadNewsInfo, isShowDialog);
		
	}
	
	/**
	 * 通过头条新闻对象获取图片
	 */
	private void getHeadPic(InfoListModel model, String w, String h, String path) {
		HashMap<String, Object> params = getTaskParams();
		params.put("HeadNewsModel", model);
		params.put("w", "");
		params.put("h", "");
		params.put("path", path);
		// The reply comes back under TaskId_GetHeadNewsImg and is handled by dealGetHeadImgTask.
		new Task_GetInfoHeadPic(this, params, TaskId_GetHeadNewsImg, isShowDialog);
	}
	
	private void dealGetHeadImgTask(Object obj) {
		// This local list hides the news-list field. In the reply, index 0 holds the head-news
		// model, index 1 a status where "1" means success, and index 2 a list of HeadPicModel.
		List<?> list = (List<?>) obj;
		if (list.get(1).equals("1")) {
			@SuppressWarnings("unchecked")
			List<HeadPicModel> headPicList = (List<HeadPicModel>) list.get(2);
			HeadPicModel headPic = headPicList.get(0);
			int idx = 0;
			// Finds the slot whose HeadNewsAttachGuid equals the image's AttID. With no match idx
			// stays 0, so the image goes into the first slot.
			for (int i = 0; i < headNewsList.size(); i++) {
				InfoListModel m = headNewsList.get(i);
				if (headPic.AttID.equals(m.HeadNewsAttachGuid)) {
					idx = i;
					break;
				}
			}
			bm[idx] = headPic.bitmap;
			// The whole banner is rebuilt for each image that arrives, so four items rebuild it up
			// to four times.
			addFocusImgView(titles, infoids, bm);
		} else {
			// One counter covers all images and nothing in this class resets it. Two retries in
			// total are made, and the third failure stops them.
			getImgFailureTimes++;
			if (getImgFailureTimes < 3) {
				getHeadPic((InfoListModel) list.get(0), "", "", focusimgsavepath);
			}
		}
	}
	
	// 处理头条新闻列表结果，并逐条请求图片
	private void dealGetHeadNewsTask(Object obj) {
		if (checkTaskMsg(obj)) {
			headNewsList = (List<InfoListModel>) getTaskData(obj);
			// Each item's title and attachment id fill its slot, and its InfoID is saved under img
			// plus the index. A separate image request is then started, and its reply is matched
			// back to the slot by AttID.
			for (int i = 0; i < headNewsList.size(); i++) {
				titles[i] = headNewsList.get(i).Title;
				infoids[i] = headNewsList.get(i).HeadNewsAttachGuid;
				InfoListModel mf = headNewsList.get(i);
				DBFrameUtil.setConfigValue("img" + i, mf.InfoID);
				getHeadPic(mf, "", "", focusimgsavepath);
			}
		}
	}
	
	private void addFocusImgView(String[] titles, String[] infoids, Bitmap[] bitmaps) {
		// The old banner is removed before a new FocusImgView is added, so only one is shown.
		if (headnewsLayout.getChildCount() > 0) {
			headnewsLayout.removeAllViews();
		}
		FocusImgView focusImgView = new FocusImgView(this, titles, infoids, bitmaps);
		headnewsLayout.addView(focusImgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
}
