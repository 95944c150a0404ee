/*
 * Shows a paged, searchable list of info items for the category guid given in the launching
 * intent's "categoryguid" extra. Each fetch goes through WebInfo_GetView_Task, and its reply comes
 * back to refreshMain tagged with the task id given in getData. getWebinfoListTaskId appends a
 * page and is used for the first load, pull-up and search. refreshWebInfoListTaskId merges the
 * newest items at the head and is used for pull-down and after returning from the detail screen
 * with RESULT_OK. CurrentPageIndex and KeyWord are shared by searching, paging and refreshing. A
 * tap marks the item read in memory and opens the detail screen for a result.
 */
package com.quaralia.mobileframe.view.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoListModel;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.webinfo.WebInfo_GetView_Task;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpointWebInfoListActivity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener{
	private PullToRefreshListView mPullListView;
	ListView lv;
	List<InfoListModel> list=new ArrayList<InfoListModel>();
	LstAdapter adapter=new LstAdapter();
	/**
	 * The last page asked for with the append task id. Pull-up raises it before it asks, a failed
	 * pull-up lowers it again, and search or a full-page refresh set it back to 1.
	 */
	int CurrentPageIndex=1;
	int pagesize=20;
	String KeyWord="";
	/**
	 * Task ids that refreshMain uses to choose between appending and merging at the head.
	 */
	public static final int getWebinfoListTaskId=1,refreshWebInfoListTaskId=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_webinfo_list_activity);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullListView.setPullLoadEnabled(true);
		registerSearchBar();

		lv =  mPullListView.getRefreshableView();
		lv.setOnItemClickListener(this);
		
		lv.setAdapter(adapter);
		
		// The first load uses an empty keyword and the progress flag; pull gestures pass false
		// because the pull view shows its own indicator.
		getData(CurrentPageIndex, pagesize, "", getWebinfoListTaskId,true);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			  @Override
			  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down always asks for page 1 with the current keyword, under the refresh
					// task id. This lets refreshMain merge new items at the head instead of appending
					// them.
					getData(1, pagesize, KeyWord,refreshWebInfoListTaskId,false);
			  }
			  @Override
			  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// The pre-increment means the first pull-up asks for page 2, since page 1 came
					// from the first load.
					getData(++CurrentPageIndex, pagesize, KeyWord,getWebinfoListTaskId,false);
			  }
			});
	}
	/**
	 * Every value is sent as a string, and the category guid is read again from the launching
	 * intent on each call. The task object is not kept: its reply is matched only by taskId in
	 * refreshMain.
	 */
	public void getData(int index,int size,String _keyWord,int taskId,boolean progress){
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", index+"");
		params.put("PageSize", size + "");
		params.put("KeyWord", _keyWord);
		params.put("CategoryGuid", this.getIntent().getStringExtra("categoryguid"));
		new WebInfo_GetView_Task(this,params,taskId,progress);
	}
	@Override
	public void searchAction(String keyWord) {
		super.searchAction(keyWord);
		// The old rows are cleared at once so that results from the previous keyword are never
		// mixed with the new ones, which arrive through the append branch.
		list.clear();
		adapter.notifyDataSetChanged();
		KeyWord=keyWord;
		CurrentPageIndex=1;
		getData(CurrentPageIndex, pagesize, keyWord,getWebinfoListTaskId,true);
		
	}
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if(taskId==getWebinfoListTaskId){
			if(checkTaskMsg(obj)){
				List<InfoListModel> listtemp=(List)getTaskData(obj);
				for( InfoListModel m:listtemp){
					list.add(m);
				}
				// A short page is taken as the last one: with pagesize 20, a reply of 13 items
				// turns pull-up loading off, and a reply of 20 leaves it on.
				if(listtemp.size()<pagesize)
					mPullListView.setHasMoreData(false);
				else
					mPullListView.setHasMoreData(true);
				adapter.notifyDataSetChanged();
			
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}else if(CurrentPageIndex>1){
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				CurrentPageIndex--;
			}
			// Both completion calls are made whichever gesture started the request, so neither
			// header nor footer is left spinning.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
		else if(taskId==refreshWebInfoListTaskId){
			 if(checkTaskMsg(obj)){
				 List<InfoListModel> listData=(List)getTaskData(obj);
				 List<InfoListModel> enableData=new ArrayList<InfoListModel>();
				// Items are kept until one matches the current head's InfoGuid. For example, with
				// the list starting A, B and a reply of X, Y, A, B, enableData becomes X, Y. On an
				// empty list every item is kept.
				for(InfoListModel m:listData){
					if(!list.isEmpty()){
						InfoListModel om=list.get(0);
						String firstInfoGuid=om.InfoGuid;
						if(m.InfoGuid.equals(firstInfoGuid))
							break;//说明后面的信息全部是重复数据
					}
					enableData.add(m);
				}
			// A full page with no match means the new items may not join up with the old rows, so
			// the list is replaced by the fresh page, and paging starts again after it. Otherwise the
			// new items are put at the top.
			if(enableData.size()==pagesize){
				list=enableData;
				CurrentPageIndex=1;
				mPullListView.setHasMoreData(true);
			}else{//采用头部插入
				// Items are inserted at index 0 from last to first, so the reply's order survives:
				// X, Y end up ahead of A as X, Y, A, B.
				for(int i=enableData.size()-1;i>=0;i--){
					InfoListModel sm=enableData.get(i);
					list.add(0, sm);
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
		// Only the in-memory item is marked read, which makes the row lose its unread mark when
		// the adapter next redraws.
		InfoListModel om=list.get(position);
		om.IsRead="1";
		list.set(position,om);
		Intent intent=new Intent(this,EAD_WebInfoDetail_Activity.class);
		intent.putExtra("viewtitle", "信息详情");
		intent.putExtra("InfoGuid", om.InfoGuid);
		intent.putExtra("CategoryGuid", this.getIntent().getStringExtra("categoryguid"));		
		
		// Request code 1001 is what onActivityResult matches to decide on a refresh.
		startActivityForResult(intent,1001);
}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1001:
				switch (resultCode) {
					case RESULT_OK:
						adapter.notifyDataSetChanged();
						// A head refresh on return picks up anything new. It keeps the rows
						// already loaded unless a full page of unseen items arrives.
						getData(1, pagesize, KeyWord,refreshWebInfoListTaskId,false);
						break;
				
					default:
						break;
				}
				break;
		}
	}
/**
 * Reads the activity's list field directly, so reassigning that field in refreshMain takes effect
 * on the next notify.
 */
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
		LayoutInflater mInflater = LayoutInflater
		.from(EpointWebInfoListActivity.this.getContext());
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ead_webinfo_list_adapter, null);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvFeedback=(TextView) convertView.findViewById(R.id.tvFeedBack);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
			holder.ivUnread=(ImageView)convertView.findViewById(R.id.ivUnread);
			holder.ivAttach=(ImageView)convertView.findViewById(R.id.ivAttach);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoListModel info=list.get(position);
		holder.tvTitle.setText(info.txtTitle);
		// Only the text before the first space is shown, so a value holding a date and a time
		// shows just the date.
		holder.tvTime.setText((info.PostDate.split(" ")[0]));
		// Both branches set the visibility and colour because recycled rows keep the settings from
		// their previous item. An IsRead of "0" gives a red title and shows the unread icon.
		if(info.IsRead.equals("0")){
			holder.ivUnread.setVisibility(View.VISIBLE);
			holder.tvTitle.setTextColor(getResources().getColor(R.color.red));
		}
		else{
			holder.ivUnread.setVisibility(View.GONE);
			holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
		}
		if(info.HasAttach.equals("0"))
			holder.ivAttach.setVisibility(View.GONE);
		else
			holder.ivAttach.setVisibility(View.VISIBLE);
		// A positive reply count shows the count with a reply suffix; a count of zero or less
		// shows the poster's name instead.
		if(Integer.parseInt(info.FeedBackCount)>0)
			holder.tvFeedback.setText(info.FeedBackCount+"条回复");
		else
			holder.tvFeedback.setText(info.PostUserName);
		return convertView;
	}
	public class ViewHolder {
		public TextView tvTitle,tvFeedback,tvTime;
		public ImageView ivUnread,ivAttach;
	}
}
}
