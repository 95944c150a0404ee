/*
 * Shows a tab screen with a paged list of info items, one title per row, and opens a detail screen
 * for a tapped row. onCreate attaches the adapter and requests page 0. Pulling up asks for the
 * next page and pulling down asks for page 0 again, both through getData. refreshMain branches on
 * the two task ids that getData passes to Task_GetInfoList: load results are appended to the list,
 * while refresh results go in front of it or replace it. The adapter and the click handler both
 * read the list field directly, so whatever list refreshMain leaves there is what is shown and
 * opened.
 */
package com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems;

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
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsDetail_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_Tab3_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener{

	/**
	 * Task id for the first load and for pull-up loads, whose results refreshMain appends to the
	 * end of the list.
	 */
	public static final int TaskId_GetListData = 1;
	public static final int TaskId_RefreshListData = 2;
	private PullToRefreshListView mPullListView;
	ListView lv;
	/**
	 * Items in display order; replaced outright when a refresh returns a full page with no
	 * overlap.
	 */
	List<InfoListModel> list = new ArrayList<InfoListModel>();
	LstAdapter adapter = new LstAdapter();
	/**
	 * Index of the last page a load asked for; it starts at 0 for the request made in onCreate.
	 */
	int CurrentPageIndex = 0;
	int pagesize = 20;
	String KeyWord = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_news_activity);
		
		setTopbarTitle("政务服务");
		// INVISIBLE rather than GONE, so the hidden back arrow still takes up its space in the top
		// bar.
		this.getIvTopBarBack().setVisibility(View.INVISIBLE);
		
		mPullListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		mPullListView.setPullLoadEnabled(true);
		lv = mPullListView.getRefreshableView();
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		getData(CurrentPageIndex, pagesize, "", TaskId_GetListData, true);
		//监听刷新Listview的哪一个
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
													
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always asks for page 0 and leaves CurrentPageIndex alone unless
				// refreshMain replaces the list.
				getData(0, pagesize, "", TaskId_RefreshListData, false);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index is advanced before the request, so each pull-up asks for the page
				// after the last one requested; a failed pull-up moves it back.
				getData(++CurrentPageIndex, pagesize, KeyWord, TaskId_GetListData, false);
			}
		});
	}
	
	public void getData(int index, int size, String _keyWord, int taskId, boolean progress){
		// The page index is sent as a string, PageSize as the pagesize field's int, and the title
		// filter is always empty.
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", index +"");
		params.put("PageSize", pagesize);
		params.put("CateNum", WMH_ConfigKey.CateNum_NEWS);
		params.put("IsHeadNews", "0");
		params.put("Title", "");
		new Task_GetInfoList(this, params, taskId, progress);
	}
	
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if(taskId == TaskId_GetListData){
			//首次加载或加载更多，追加到列表末尾
			if(checkTaskMsg(obj)){
				List<InfoListModel> listtemp = (List<InfoListModel>)getTaskData(obj);
				for(InfoListModel model : listtemp){
					list.add(model);
				}
				// A short page ends paging: with pagesize 20, a reply of 13 items turns pull-up
				// loading off, while exactly 20 leaves it on.
				if(listtemp.size() < pagesize){
					mPullListView.setHasMoreData(false);
				}else{
					mPullListView.setHasMoreData(true);
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}else if(CurrentPageIndex > 0){
				// A failed pull-up steps back, so its page is asked for again on the next one.
				CurrentPageIndex--;
			}
			// Both completion calls run whichever gesture started the request, so any indicator
			// shown is cleared, on failure too.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}else if(taskId == TaskId_RefreshListData){
			//下拉刷新，把新数据插到列表前面
			if(checkTaskMsg(obj)){
				List<InfoListModel> listData = (List<InfoListModel>)getTaskData(obj);
				List<InfoListModel> enableData = new ArrayList<InfoListModel>();
				// Keeps items from the top of the reply until one has the current first item's
				// InfoID. If the list starts with X and the reply is A, B, X, C, only A and B are
				// kept; with an empty list every item is kept.
				for(InfoListModel model : listData){
					if(!list.isEmpty()){
						InfoListModel firstModel = list.get(0);
						String firstInfoGuid = firstModel.InfoID;
						if(model.InfoID.equals(firstInfoGuid)){
							break;
						}
					}
					enableData.add(model);
				}
				// Twenty new items with no match means the old items can't be joined up, so the
				// list is replaced and paging starts again after its first page. The adapter reads
				// the field on each call, so it sees the new list.
				if(enableData.size() == pagesize){
					list = enableData;
					CurrentPageIndex = 0;
					mPullListView.setHasMoreData(true);
				}else{
					// Inserting from the last kept item back to the first, each at index 0, keeps
					// reply order: A, B in front of X gives A, B, X.
					for(int i = enableData.size()-1; i >= 0; i--){
						InfoListModel model = enableData.get(i);
						list.add(0, model);
					}
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is used directly as an index into list, so rows and list entries
		// must stay one to one.
		InfoListModel clickedModel = list.get(position);
		Intent intent = new Intent(this, WMH_NewsDetail_Activity.class);
		intent.putExtra("InfoID", clickedModel.InfoID);
		intent.putExtra("CateNum",  WMH_ConfigKey.CateNum_NEWS);
		intent.putExtra("IsNeedUrl", "0");
		this.startActivity(intent);
	}
	
	class LstAdapter extends BaseAdapter{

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
			// A recycled row is reused through its ViewHolder tag, and a new row is inflated only
			// when none is given; only the title is filled in.
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wmh_newslist_adapter, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			InfoListModel model = list.get(position);
			holder.tvTitle.setText(model.Title);
			return convertView;
		}
		
		public class ViewHolder
		{
			public TextView tvTitle;
			public TextView tvPhone;
		}
	}

}
