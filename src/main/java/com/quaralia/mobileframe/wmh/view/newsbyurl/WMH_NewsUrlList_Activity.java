/*
 * Lists the news items of one category in a pull-to-refresh list and opens a tapped item in
 * WMH_NewsUrlDetail_Activity with IsNeedUrl "1". The first load and each pull-up request the next
 * page through Task_GetInfoList under TaskId_GetListData, and the results are appended to list. A
 * pull-down requests page 0 under TaskId_RefreshListData and puts the items newer than the current
 * first entry at the top. refreshMain handles both results and keeps CurrentPageIndex and the
 * has-more-data flag up to date. The adapter reads list directly, so notifyDataSetChanged has to
 * follow every change to it.
 */
package com.quaralia.mobileframe.wmh.view.newsbyurl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_NewsUrlList_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {
	
	private PullToRefreshListView mPullListView;
	private String CateNum;//内容栏目编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_news_activity);
		Intent intent = getIntent();
		CateNum = intent.getStringExtra("CateNum");
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullListView.setPullLoadEnabled(true);
		lv = mPullListView.getRefreshableView();
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		// Initial load of page 0, handled by refreshMain as an append to the empty list.
		getData(CurrentPageIndex,pagesize, "",TaskId_GetListData,true);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullRefreshListView) {
				// Pull-down always asks for page 0 under the refresh id, which merges new items at
				// the top instead of appending them.
				getData(0,pagesize, "",TaskId_RefreshListData,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullRefreshListView) {
				// Pre-increment: this requests the page after the last one loaded. A failed
				// pull-up steps the index back, and a refresh that replaces the list resets it
				// and turns pull-up loading on again.
				getData(++CurrentPageIndex,pagesize, KeyWord,TaskId_GetListData,false);
			}
		});
	}

	List<InfoListModel> list = new ArrayList<InfoListModel>();
	LstAdapter adapter = new LstAdapter();
	ListView lv;
	int CurrentPageIndex = 0;
	int pagesize = 20;

	String KeyWord = "";

	/**
	 * Builds the request from the shared task params plus the page index (as a string), pagesize
	 * and CateNum, with IsHeadNews "0" and an empty Title. The result reaches refreshMain under
	 * taskid.
	 */
	public void getData(int currentPageIndex, int psize, String _keyWord, int taskid,boolean isENDIn) {
		HashMap<String, Object> hashMap = getTaskParams();
		hashMap.put("CurrentPageIndex", currentPageIndex+"");
		hashMap.put("PageSize", pagesize);
		hashMap.put("CateNum", CateNum);
		hashMap.put("IsHeadNews","0");
		hashMap.put("Title", "");
		new Task_GetInfoList(this, hashMap, taskid, true);
	}

	public static final int TaskId_GetListData = 1;

	public static final int TaskId_RefreshListData = 2;

	/**
	 * 网络交互结果返回
	 * 
	 * @param TaskId
	 *            标识该网络交互的功能
	 * @param result
	 *            网络交互的结果
	 */
	@Override
	public void refreshMain(int TaskId, Object result) {
		super.refreshMain(TaskId, result);
		// Append path, used for the first load and for pull-up paging.
		if (TaskId == TaskId_GetListData) {
			if (checkTaskMsg(result)) {
				List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(result);
				for (InfoListModel m : listtemp) {
					list.add(m);
				}
				// A short page (for example 13 of 20) marks the end and turns pull-up off. A full
				// page of 20 leaves it on, even if the next page turns out to be empty.
				if (listtemp.size() < pagesize) {
					mPullListView.setHasMoreData(false);
				}else {
					mPullListView.setHasMoreData(true);
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}else if (CurrentPageIndex > 0) {
				// the failed page is asked for again on the next pull-up
				CurrentPageIndex--;
			}
			// Both completion calls run on success and on failure, so the indicator of whichever
			// gesture started the request stops.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}else {
			if (TaskId == TaskId_RefreshListData) {
				if (checkTaskMsg(result)) {
					List<InfoListModel> listData = (List<InfoListModel>) getTaskData(result); 
					List<InfoListModel> enableData = new ArrayList<InfoListModel>();
					// Walks the fresh page from the top until it reaches the InfoID of the current
					// first item; everything before that is new. If list is empty, firstInfoGuid
					// is null, equals returns false, and the whole page is taken. For example, if
					// list starts with id 7 and the page is [9,8,7,...], enableData becomes [9,8].
					for (InfoListModel m : listData) {
						InfoListModel om = list.isEmpty() ? null : list.get(0);
						String firstInfoGuid = om == null ? null : om.InfoID;
						if (m.InfoID.equals(firstInfoGuid)) {
							break;
						}else {
							enableData.add(m);
						}
					}
					// A full page of 20 new items means the old first item was never reached, so
					// the list is replaced rather than joined across a possible gap, and paging
					// restarts from page 0.
					if (enableData.size() == pagesize) {
						list = enableData;
						CurrentPageIndex = 0;
						mPullListView.setHasMoreData(true);
					}else {
						// Inserting from last to first at index 0 keeps the server's order: with
						// [9,8], 8 goes in first and then 9, giving [9,8,7,...].
						for (int i = enableData.size() - 1; i >= 0; i--) {
							InfoListModel sm = enableData.get(i);
							list.add(0,sm);
						}
					}
					adapter.notifyDataSetChanged();
					mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into list.
		InfoListModel om = list.get(position);
		Intent intent = new Intent(this, WMH_NewsUrlDetail_Activity.class);
		intent.putExtra("InfoID", om.InfoID);
		intent.putExtra("CateNum", CateNum);
		intent.putExtra("IsNeedUrl","1");
		startActivity(intent);
	}

	/**
	 * Every method reads the outer list field on each call, so replacing list in refreshMain takes
	 * effect after notifyDataSetChanged.
	 */
	class LstAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholder values; onItemClick reads list itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wmh_newslist_adapter, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			InfoListModel model = list.get(index);

			// Bind the data efficiently with the holder
			holder.tvTitle.setText(model.Title);
			// The tvPhone view shows the item's InfoDate.
			holder.tvPhone.setText(model.InfoDate);
			return convertView;
		}

		public class ViewHolder {
			public TextView tvTitle;
			public TextView tvPhone;
		}

	}

}
