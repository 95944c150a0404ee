/*
 * Shows the government affairs hall as a grid of category buttons under two tab buttons. onCreate
 * first fills the grid with nine fixed entries, then asks Task_GetSubCategory for the
 * sub-categories of CateNum 035. When that reply comes back under task id 1 and checkTaskMsg
 * accepts it, the shared list is replaced and the grid is redrawn. The tabs only swap which button
 * is disabled and do not change the grid's contents.
 */
package com.quaralia.mobileframe.wmh.view.zwdt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.bizlogic.model.CateNumModel;
import com.quaralia.mobileframe.wmh.bizlogic.zwdt.Task_GetSubCategory;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_AffairsHall_Main_Activity extends EpointPhoneActivity5 {
    private GridView gv;
    private MyAdapter myAdapter;
    /**
     * Backs the grid; MyAdapter reads this outer field directly, so any change to it needs
     * notifyDataSetChanged.
     */
    private List<CateNumModel> list = new ArrayList<CateNumModel>();
    private List<CateNumModel> personList = new ArrayList<CateNumModel>();
    private List<CateNumModel> companyList = new ArrayList<CateNumModel>();

    private Button btnPerson, btnCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSubContentView(R.layout.wmh_affairshall_main_activity);
        setTopbarTitle("政务大厅");

        btnPerson = (Button) findViewById(R.id.smbsBtn);
        btnCompany = (Button) findViewById(R.id.qybsBtn);
        btnPerson.setOnClickListener(this);
        btnCompany.setOnClickListener(this);

        // Needs both buttons found above; the person tab starts as the current one.
        setPersonTab();

        // Fills the list before the adapter is attached, so the grid's first layout already shows
        // the nine entries.
        getData();

        gv = (GridView) findViewById(R.id.gv_zwdt);

        myAdapter = new MyAdapter();
        gv.setAdapter(myAdapter);

        HashMap<String, Object> params = getTaskParams();
        // getTaskParams supplies the base parameters, and the category number is added before the
        // task is built.
        params.put("CateNum", "035");

        // Task id 1 here is the id that refreshMain tests for.
        new Task_GetSubCategory(this, params, 1, false);

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v == btnPerson) {
            setPersonTab();
        } else if (v == btnCompany) {
            setCompanyTab();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshMain(int taskId, Object obj) {
        super.refreshMain(taskId, obj);
        // Task id 1: the sub-categories of 035 take the place of the fixed cells.
        if (taskId == 1 && checkTaskMsg(obj)) {
            // An empty result leaves the grid empty, since the fixed entries are cleared first.
            list.clear();
            list.addAll((List<CateNumModel>) getTaskData(obj));
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The current tab's button is disabled so it cannot be pressed again, and the other is
     * enabled; setCompanyTab mirrors this.
     */
    private void setPersonTab() {
        btnPerson.setEnabled(false);
        btnCompany.setEnabled(true);
    }

    private void setCompanyTab() {
        btnCompany.setEnabled(false);
        btnPerson.setEnabled(true);
    }

    /**
     * Appends nine entries, 测试 through 测试8, to the end of list without clearing it, so a second
     * call would double them.
     */
    public void getData() {

        CateNumModel c = new CateNumModel();
        c.CateName = "测试";
        list.add(c);
        CateNumModel c1 = new CateNumModel();
        c1.CateName = "测试1";
        list.add(c1);
        CateNumModel c2 = new CateNumModel();
        c2.CateName = "测试2";
        list.add(c2);
        CateNumModel c3 = new CateNumModel();
        c3.CateName = "测试3";
        list.add(c3);
        CateNumModel c4 = new CateNumModel();
        c4.CateName = "测试4";
        list.add(c4);
        CateNumModel c5 = new CateNumModel();
        c5.CateName = "测试5";
        list.add(c5);
        CateNumModel c6 = new CateNumModel();
        c6.CateName = "测试6";
        list.add(c6);
        CateNumModel c7 = new CateNumModel();
        c7.CateName = "测试7";
        list.add(c7);
        CateNumModel c8 = new CateNumModel();
        c8.CateName = "测试8";
        list.add(c8);

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.wmh_affairshall_main_adapter, null);
                holder.btnCate = (Button) convertView.findViewById(R.id.btn_zwdt_cate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The holder's button is reused across positions, so both its text and its background
            // are set on every call.
            CateNumModel cnm = list.get(position);
            holder.btnCate.setText(cnm.CateName);

            // alternate the background every row of three
            int line = position / 3;
            if (line % 2 == 0) {
                holder.btnCate.setBackgroundResource(R.drawable.wmh_zwdt_cate_btn_selector);
            } else {
                holder.btnCate.setBackgroundResource(R.drawable.wmh_zwdt_cate_btn2_selector);
            }

            return convertView;
        }

        public class ViewHolder {
            public Button btnCate;
        }

    }

}
