/*
 * Shows a paged news list for the CateNum passed in the intent. onCreate asks for page 0, pull-up
 * asks for the next page, and both replies are appended to the shared list under
 * TaskId_GetListData. Pull-down asks for page 0 again under TaskId_RefreshListData, and
 * refreshMain merges those items at the top. The list and CurrentPageIndex are shared by both
 * paths. Tapping a row opens the detail screen with that item's InfoWebUrl.
 */
package com.quaralia.mobileframe.wmh.view.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;
import com.quaralia.mobileframe.wmh.view.news.adapter.WMH_NewsList_News_Adapter;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_NewsList_Activity extends EpointPhoneActivity5 implements
		AdapterView.OnItemClickListener {

	private ListView lv;
	private WMH_NewsList_News_Adapter newsAdapter;
	private List<InfoListModel> list = new ArrayList<InfoListModel>();
	private PullToRefreshListView mPullListView;
	/**
	 * Starts at 0 and is incremented before each pull-up request, so the first pull-up asks for
	 * page 1. A failed pull-up steps it back, and a refresh that replaces the list resets it to 0
	 * and turns pull-up loading on again.
	 */
	int CurrentPageIndex = 0;
	/**
	 * A reply shorter than this switches off pull-up loading.
	 */
	int pagesize = 20;
	String KeyWord = "";

	private String CateNum;
	public static final int TaskId_GetListData = 1;
	public static final int TaskId_RefreshListData = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_news_activity);
		CateNum = getIntent().getStringExtra("CateNum");
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullListView.setPullLoadEnabled(true);
		lv = mPullListView.getRefreshableView();
		lv.setOnItemClickListener(this);
		newsAdapter = new WMH_NewsList_News_Adapter(list, this);
		lv.setAdapter(newsAdapter);
		// The first page is appended to the empty list by the GetListData branch of refreshMain.
		getData(CurrentPageIndex, pagesize, "", TaskId_GetListData, true);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// pull down page
						getData(0, pagesize, "", TaskId_RefreshListData, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pre-increment, so after the initial page 0 the first pull-up sends 1.
						getData(++CurrentPageIndex, pagesize, KeyWord,
								TaskId_GetListData, false);
					}
				});

	}

	/**
	 * The page index is sent as a string. Page size is always taken from the pagesize field, and
	 * IsHeadNews and Title are fixed.
	 */
	public void getData(int index, int size, String _keyWord, int taskId,
			boolean progress) {
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", index + "");
		params.put("PageSize", pagesize);
		params.put("CateNum", CateNum);
		params.put("IsHeadNews", "0");
		params.put("Title", "");

		new Task_GetInfoList(this, params, taskId, true);
	}

	@Override
	public void refreshMain(int taskId, Object taskData) {
		super.refreshMain(taskId, taskData);
		if (taskId == TaskId_GetListData) {
			if (checkTaskMsg(taskData)) {
				List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(taskData);
				for (InfoListModel m : listtemp) {
					list.add(m);
				}
				// With pagesize 20, a reply of 12 items ends paging. A reply of exactly 20 keeps
				// pull-up on, even if the next page turns out to be empty.
				if (listtemp.size() < pagesize) {
					mPullListView.setHasMoreData(false);
				} else {
					mPullListView.setHasMoreData(true);
				}
				newsAdapter.list = list;
				newsAdapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			} else if (CurrentPageIndex > 0) {
				// the failed page is asked for again on the next pull-up
				CurrentPageIndex--;
			}
			// Both completion calls are made because either gesture may have started the request.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		} else if (taskId == TaskId_RefreshListData) {
			// Refresh reply items are taken in order until one has the same InfoID as the current
			// first row, and those taken are the new items. For example, with X on top and a reply
			// of A, B, X, the items A and B are kept. With an empty list, every item is kept.
			if (checkTaskMsg(taskData)) {
				List<InfoListModel> listData = (List<InfoListModel>) getTaskData(taskData);
				List<InfoListModel> enableData = new ArrayList<InfoListModel>();// 要显示的新数据
				for (InfoListModel m : listData) {
					if (!list.isEmpty()) {
						InfoListModel om = list.get(0);
						String firstInfoGuid = om.InfoID;
						if (m.InfoID.equals(firstInfoGuid)) {
							break;
						}
					}
					enableData.add(m);
				}
				// A full page of new items with no match means older rows may be missing in
				// between, so the list is replaced and paging restarts from page 0.
				if (enableData.size() == pagesize) {
					list = enableData;
					CurrentPageIndex = 0;
					mPullListView.setHasMoreData(true);
				} else {
					// Going backwards while inserting at index 0 keeps reply order: for A, B,
					// first B then A is put in front, giving A, B, X.
					for (int i = enableData.size() - 1; i >= 0; --i) {
						InfoListModel sm = enableData.get(i);
						list.add(0, sm);
					}
				}
				newsAdapter.list = list;
				newsAdapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WMH_MainXinYiDetail_Activity.class);
		// The row position is used directly as the index into list.
		intent.putExtra("url", list.get(position).InfoWebUrl);
		intent.putExtra("viewtitle", "消息推送");
		startActivity(intent);
	}

}
