/*
 * Shows a paged list of video news for the category in the CateNum extra. onCreate wires a
 * pull-to-refresh ListView to an adapter over infoList and asks for page 0. getData sends a
 * Task_GetInfoList whose result comes back to refreshMain under one of two task ids. A pull-up
 * appends the next page, while a pull-down re-reads page 0 and puts only the entries above the
 * current first row at the top. Every change to infoList is followed by notifyDataSetChanged
 * because the adapter reads that same list.
 */
package com.quaralia.mobileframe.wmh.view.news.video;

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
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsDetail_Activity;
import com.quaralia.mobileframe.wmh.view.news.adapter.WMH_NewsList_Video_Adapter;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频新闻列表（extra CateNum、viewtitle）：第 0 页起每页 20 条，上拉加载下一页，下拉把更新的条目并到顶部；
 * 点击进入新闻详情（视频栏目点图片播放）
 */
public class WMH_NewsList_Video_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

	/**
	 * Last page number asked for by a pull-up load; a pull-down that finds a whole new page resets
	 * it to 0.
	 */
	int CurrentPageIndex = 0;
	/**
	 * Rows per page; also the threshold for whether more pages exist and for deciding that a
	 * refresh page is entirely new.
	 */
	int pagesize = 20;
	private List<InfoListModel> infoList = new ArrayList<InfoListModel>();
	private WMH_NewsList_Video_Adapter adapter;
	private PullToRefreshListView mPullListView;
	public static final int TaskId_GetListData = 1;
	public static final int TaskId_RefreshListData = 2;
	private String CateNum;
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_news_activity);
		CateNum = getIntent().getStringExtra("CateNum");
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullListView.setPullLoadEnabled(true);
		lv = mPullListView.getRefreshableView();
		lv.setOnItemClickListener(this);
		adapter = new WMH_NewsList_Video_Adapter(infoList, this);
		lv.setAdapter(adapter);
		getData(CurrentPageIndex, TaskId_GetListData, true);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always re-reads page 0 under the refresh id and leaves
				// CurrentPageIndex alone, unless refreshMain finds a whole new page.
				getData(0, TaskId_RefreshListData, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment, so the first pull-up after the initial load asks for page 1.
				getData(++CurrentPageIndex, TaskId_GetListData, false);
			}
		});
	}

	public void getData(int index, int taskId, boolean progress) {
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", index + "");
		params.put("PageSize", pagesize);
		params.put("CateNum", CateNum);
		params.put("IsHeadNews", "0");
		params.put("Title", "");
		new Task_GetInfoList(this, params, taskId, progress);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == TaskId_GetListData) {
			if (checkTaskMsg(obj)) {
				List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(obj);
				infoList.addAll(listtemp);
				// A full page suggests more may follow: 20 rows keep pull-up enabled, 13 rows turn
				// it off.
				mPullListView.setHasMoreData(listtemp.size() >= pagesize);
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}
			// Both pull states are completed whatever the outcome, so a failed task still stops
			// the indicators.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		} else if (taskId == TaskId_RefreshListData) {
			if (checkTaskMsg(obj)) {
				List<InfoListModel> listData = (List<InfoListModel>) getTaskData(obj);
				// 当前第一条之前的为新条目
				List<InfoListModel> enableData = new ArrayList<InfoListModel>();
				// Walks page 0 from the top and stops at the entry whose InfoID equals the current
				// first row. For example, a current first row A and a page [X, Y, A, ...] give [X,
				// Y]. With an empty list, every entry counts as new.
				for (InfoListModel m : listData) {
					if (!infoList.isEmpty() && m.InfoID.equals(infoList.get(0).InfoID)) {
						break;
					}
					enableData.add(m);
				}
				// 整页都是新的：与原列表接不上，换成新的一页
				if (enableData.size() == pagesize) {
					// Clearing first means the new page goes into an empty list, and page
					// numbering restarts so the next pull-up asks for page 1.
					infoList.clear();
					CurrentPageIndex = 0;
					mPullListView.setHasMoreData(true);
				}
				infoList.addAll(0, enableData);
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes infoList directly, which holds only while the ListView shows no rows of
		// its own before the data.
		InfoListModel m = infoList.get(position);
		Intent intent = new Intent(this, WMH_NewsDetail_Activity.class);
		intent.putExtra("InfoID", m.InfoID);
		intent.putExtra("CateNum", CateNum);
		intent.putExtra("IsNeedUrl", "0");
		startActivity(intent);
	}
}
