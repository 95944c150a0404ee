/*
 * Shows a paged, pull-to-refresh list of picture news for the category in the CateNum extra and
 * opens WMH_NewsDetail_Activity for a tapped item. Both the first load and each pull-up request a
 * page under TaskId_GetListData, whose result is appended; a pull-down requests page 0 under
 * TaskId_RefreshListData, whose result is merged at the top. refreshMain tells the two apart only
 * by task id, and infoList is shared with the adapter, so any replacement of infoList must also be
 * given to adapter.list.
 */
package com.quaralia.mobileframe.wmh.view.news.pic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.bizlogic.model.PicInfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoListWithImageGuid;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsDetail_Activity;
import com.quaralia.mobileframe.wmh.view.news.adapter.WMH_NewsList_Pic_Adapter;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_NewsList_Pic_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

    /**
     * Zero-based index of the last page requested for appending. A failed pull-up steps it back,
     * and a refresh that replaces the list resets it to 0 and turns pull-up loading on again.
     */
    int CurrentPageIndex = 0;
    
    /**
     * Page size sent with every request and the threshold for deciding whether more pages exist.
     */
    int pagesize = 20;
    
    String KeyWord = "";
    
    private List<PicInfoListModel> infoList = new ArrayList<PicInfoListModel>();
    
    private WMH_NewsList_Pic_Adapter adapter;
    
    private PullToRefreshListView mPullListView;
    
    public static final int TaskId_GetListData = 0x01;
    
    public static final int TaskId_RefreshListData = 0x02;
    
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
        
        adapter = new WMH_NewsList_Pic_Adapter(infoList, this);
        
        lv.setAdapter(adapter);
        
        // Initial load: page 0 into the still-empty list, under the append task id.
        getData(CurrentPageIndex, pagesize, "", TaskId_GetListData, true);
        
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(0, pagesize, "", TaskId_RefreshListData, false);
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                
                // Pre-increment so the request asks for the page after the last one loaded.
                getData(++CurrentPageIndex, pagesize, KeyWord, TaskId_GetListData, false);
            }
        });
        
    }
    
    @Override
    public void refreshMain(int taskId, Object obj) {
        super.refreshMain(taskId, obj);
        
        if (taskId == TaskId_GetListData) {
            if (checkTaskMsg(obj)) {
                List<PicInfoListModel> listtemp = (List<PicInfoListModel>) getTaskData(obj);
                
                for (PicInfoListModel m : listtemp) {
                    infoList.add(m);
                }
                
                // A short page marks the end: with pagesize 20, a page of 13 items turns pull-up
                // loading off, while a full page of 20 keeps it on.
                if (listtemp.size() < pagesize) {
                    mPullListView.setHasMoreData(false);
                }
                else {
                    mPullListView.setHasMoreData(true);
                }
                adapter.notifyDataSetChanged();
                mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
            }
            else if (CurrentPageIndex > 0) {
                // the failed page is asked for again on the next pull-up
                CurrentPageIndex--;
            }
            // Both completions are called because the task id alone does not say which gesture
            // started the request.
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }
        else if (taskId == TaskId_RefreshListData) {
            if (checkTaskMsg(obj)) {
                List<PicInfoListModel> listData = (List<PicInfoListModel>) getTaskData(obj);
                // Collects fetched items up to, but not including, the one that is already first
                // in infoList.
                List<PicInfoListModel> enableData = new ArrayList<PicInfoListModel>();
                
                // keep only the items newer than the current first item
                for (PicInfoListModel m : listData) {
                    // With an empty list there is nothing to compare, so every fetched item is
                    // kept.
                    if (!infoList.isEmpty()) {
                        PicInfoListModel om = infoList.get(0);
                        String firstInfoGuid = om.InfoID;
                        
                        if (m.InfoID.equals(firstInfoGuid)) {
                            break;
                        }
                    }
                    
                    enableData.add(m);
                }
                
                // If a whole page is new, it never reached the current first item, so the fresh
                // page replaces the list and adapter.list must follow the new object.
                if (enableData.size() == pagesize) {
                    infoList = enableData;
                    adapter.list = infoList;
                    CurrentPageIndex = 0;
                    mPullListView.setHasMoreData(true);
                }
                else {
                    // Fewer new items are inserted at the top from last to first so they keep
                    // their order: with first item A and fetched X, Y, A, B, enableData is X, Y
                    // and the list becomes X, Y, A, and so on.
                    for (int i = enableData.size() - 1; i >= 0; i--) {
                        PicInfoListModel sm = enableData.get(i);
                        infoList.add(0, sm);
                    }
                }
                
                adapter.notifyDataSetChanged();
                mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
            }
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }
    }
    
    /**
     * Builds the request: the page index is sent as a string, PageSize comes from the pagesize
     * field, IsHeadNews is fixed to "0" and Title to empty; refreshMain handles the result by
     * taskId.
     */
    public void getData(int index, int size, String _keyWord, int taskId, boolean progress) {
        HashMap<String, Object> params = getTaskParams();
        params.put("CurrentPageIndex", index + "");
        params.put("PageSize", pagesize);
        params.put("CateNum", CateNum);
        params.put("IsHeadNews", "0");
        params.put("Title", "");
        
        new Task_GetInfoListWithImageGuid(this, params, taskId, true);
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        PicInfoListModel om = infoList.get(position);
        
        Intent intent = new Intent(this, WMH_NewsDetail_Activity.class);
        intent.putExtra("InfoID", om.InfoID);
        intent.putExtra("CateNum", CateNum);
        intent.putExtra("IsNeedUrl", "0");
        this.startActivity(intent);
        
    }
    
}
