/*
 * Binds a list of string maps to rows of the news-list layout, putting each map's date and title
 * into two text views and reusing inflated rows through a ViewHolder kept in the row's tag.
 */
package com.quaralia.mobileframe.wmh.view.wdsc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;
import java.util.Map;

public class WMH_XinYi_Store_Adapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, so the caller must call notifyDataSetChanged
     * after changing it.
     */
    private List<Map<String, String>> list;
    private Context context;

    public WMH_XinYi_Store_Adapter(List<Map<String, String>> groupList, Context con) {
        list = groupList;
        context = con;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View contentview, ViewGroup viewGroup) {
        ViewHolder vh;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A new row is inflated and its views are looked up once; a recycled row gets them back
        // from its tag, so only the text is rebound.
        if (contentview == null) {
            vh = new ViewHolder();
            contentview = mInflater.inflate(R.layout.wmh_newslist_adapter, null);
            // The date goes into the view with id tvPhone.
            vh.tvDate = (TextView) contentview.findViewById(R.id.tvPhone);
            vh.tvTitle = (TextView) contentview.findViewById(R.id.tvTitle);
            contentview.setTag(vh);
        }
        else {
            vh = (ViewHolder) contentview.getTag();
        }

        Map<String, String> item = list.get(position);
        vh.tvDate.setText(item.get("date"));
        vh.tvTitle.setText(item.get("title"));

        return contentview;
    }

    class ViewHolder {
        public TextView tvDate;
        public TextView tvTitle;
    }
}
