/*
 * Shows the user's saved items in a list. The items are reloaded from Task_GetAllStore each time
 * the screen resumes, and tapping a row opens a detail page. The activity and its adapter share
 * one list object, so refreshMain replaces its contents in place and only needs to notify the
 * adapter. Rows display each map's date and title, while a tap reads the map's url and viewtitle.
 */
package com.quaralia.mobileframe.wmh.view.wdsc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.db.Task_GetAllStore;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;
import com.quaralia.mobileframe.wmh.view.wdsc.adapter.WMH_XinYi_Store_Adapter;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WMH_XinYi_Store_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

    /**
     * Owned here and handed to the adapter by reference; it is never reassigned, so the adapter
     * keeps seeing later changes.
     */
    private List<Map<String, String>> newslist = new ArrayList<Map<String, String>>();
    private WMH_XinYi_Store_Adapter newsadapter;
    private ListView lvnews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSubContentView(R.layout.wmh_xinyi_store_activity);
        setTopbarTitle("我的收藏");

        lvnews = (ListView) findViewById(R.id.store_lv);
        newsadapter = new WMH_XinYi_Store_Adapter(newslist, this);
        lvnews.setAdapter(newsadapter);
        lvnews.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so items added or removed elsewhere show up; 4 is
        // the task id that refreshMain checks for.
        new Task_GetAllStore(this, getTaskParams(), 4, true);

    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshMain(int taskId, Object obj) {

        super.refreshMain(taskId, obj);
        if (taskId == 4) {
            List<Map<String, String>> temp = (List<Map<String, String>>) getTaskData(obj);
            newslist.clear();
            newslist.addAll(temp);
            newsadapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, WMH_MainXinYiDetail_Activity.class);
        intent.putExtra("url", newslist.get(position).get("url"));
        intent.putExtra("viewtitle", newslist.get(position).get("viewtitle"));
        startActivity(intent);

    }
}
