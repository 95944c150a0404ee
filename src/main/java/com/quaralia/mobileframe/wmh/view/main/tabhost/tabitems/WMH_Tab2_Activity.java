/*
 * Shows the second tab, a paged news list with pull-down refresh and pull-up loading, which opens
 * an item's detail screen on tap. Requests go out as Task_GetInfoList objects, and replies return
 * through refreshMain, which uses task ID 1 to append a page and ID 2 to merge fresh items at the
 * top. The list field and CurrentPageIndex are shared by the load, merge and click paths. The
 * adapter reads the list field on every call, so replacing that field is enough to change what is
 * shown.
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

public class WMH_Tab2_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener
{

    private PullToRefreshListView mPullListView;
    /**
     * refreshMain relies on these two IDs to tell an appended page from a top merge.
     */
    public static final int TaskId_GetListData = 1, TaskId_RefreshListData = 2;
    ListView lv;
    List<InfoListModel> list = new ArrayList<InfoListModel>();
    LstAdapter adapter = new LstAdapter();
    /**
     * CurrentPageIndex is the last page asked for by appending; pagesize 20 doubles as the
     * short-page threshold.
     */
    int CurrentPageIndex = 0, pagesize = 20;
    String KeyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addSubContentView(R.layout.wmh_news_activity);
        setTopbarTitle("政务公开");
        getIvTopBarBack().setVisibility(View.INVISIBLE);
        mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mPullListView.setPullLoadEnabled(true);
        lv = mPullListView.getRefreshableView();
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        // The first page loads with a progress dialog; loads from gestures run without one.
        getData(CurrentPageIndex, pagesize, "", TaskId_GetListData, true);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Page 0 under the refresh ID, so the reply is merged at the top instead of
                // appended.
                getData(0, pagesize, "", TaskId_RefreshListData, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pre-increment, so the first load asks for page 0 and the first pull-up for page
                // 1. The index moves on before the result arrives; a failed pull-up moves it back.
                getData(++CurrentPageIndex, pagesize, KeyWord, TaskId_GetListData, false);
            }
        });
    }

    /**
     * Builds one page request; the index goes as a string, with a fixed news category and the
     * non-headline flag.
     */
    public void getData(int index, int size, String _keyWord, int taskId, boolean progress)
    {
        HashMap<String, Object> params = getTaskParams();
        params.put("CurrentPageIndex", index + "");
        params.put("PageSize", pagesize);
        params.put("CateNum", WMH_ConfigKey.CateNum_NEWS);
        params.put("IsHeadNews", "0");
        params.put("Title", "");
        new Task_GetInfoList(this, params, taskId, progress);
    }


    class LstAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final LayoutInflater mInflater = LayoutInflater.from(getContext());
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so view lookups happen only on first
            // inflation.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.wmh_newslist_adapter, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
                convertView.setTag(holder);
            }
            else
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

    @Override
    public void refreshMain(int taskId, Object obj)
    {
        // The base class handles the reply first, and the task ID then picks the path.
        super.refreshMain(taskId, obj);
        if (taskId == TaskId_GetListData)
        {
            if (checkTaskMsg(obj))
            {
                @SuppressWarnings("unchecked")
                List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(obj);
                for (InfoListModel m : listtemp)
                {
                    list.add(m);
                }
                // A page shorter than 20, say 7 items, turns pull-up loading off; a full page
                // keeps it on.
                if (listtemp.size() < pagesize)
                {
                    mPullListView.setHasMoreData(false);
                }
                else
                {
                    mPullListView.setHasMoreData(true);
                }
                adapter.notifyDataSetChanged();
                mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
            }
            else if (CurrentPageIndex > 0)
            {
                // A failed pull-up steps back, so its page is asked for again on the next one.
                CurrentPageIndex--;
            }

            // Call onRefreshComplete when the list has been refreshed.
            mPullListView.onPullDownRefreshComplete();
            // Both indicators are told to stop on every reply under this ID, success or failure.
            mPullListView.onPullUpRefreshComplete();
        }
        else
            if (taskId == TaskId_RefreshListData)
            {
                if (checkTaskMsg(obj))
                {
                    List<InfoListModel> listData = (List<InfoListModel>) getTaskData(obj);
                    List<InfoListModel> enableData = new ArrayList<InfoListModel>();
                    // Keeps items from the top of page 0 until one matches the current head's
                    // InfoID. Head A with reply X, Y, A keeps X and Y; an empty list gives a null
                    // head, so nothing matches and every item is kept.
                    for (InfoListModel m : listData)
                    {
                        InfoListModel om = list.isEmpty() ? null : list.get(0);
                        String firstInfoGuid = om == null ? null : om.InfoID;
                        if (m.InfoID.equals(firstInfoGuid))
                        {
                            break;
                        }
                        enableData.add(m);
                    }
                    // When all 20 returned items are new, nothing on the page links up with the
                    // old head. The old list is replaced instead of extended, and paging starts again
                    // after its first page.
                    if (enableData.size() == pagesize)
                    {
                        // Assigning a new list object is enough, since the adapter reads this
                        // field each time.
                        list = enableData;
                        CurrentPageIndex = 0;
                        mPullListView.setHasMoreData(true);
                    }
                    else
                    {
                        // Walking backwards while inserting at 0 preserves server order: Y goes
                        // first, then X above it, giving X, Y, A.
                        for (int i = enableData.size() - 1; i >= 0; i--)
                        {
                            InfoListModel sm = enableData.get(i);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Row positions index straight into the list field, so the tap follows the list's current
        // contents.
        InfoListModel om = list.get(position);
        Intent intent = new Intent(this, WMH_NewsDetail_Activity.class);
        intent.putExtra("InfoID", om.InfoID);
        intent.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWS);
        intent.putExtra("IsNeedUrl", "0");
        startActivity(intent);
    }
}
