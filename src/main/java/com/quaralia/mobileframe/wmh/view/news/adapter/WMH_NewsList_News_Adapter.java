/*
 * Adapter that turns a list of InfoListModel into rows showing a title and a date. getView
 * inflates a row only when none is offered for reuse, and caches the row's two text views in a
 * ViewHolder stored as the row's tag.
 */
package com.quaralia.mobileframe.wmh.view.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;

/**
 * List adapter for plain news rows, each showing a title and a date.
 */
public class WMH_NewsList_News_Adapter extends BaseAdapter {

    /**
     * Public and read on every call, so callers may change it and then call notifyDataSetChanged
     * to refresh the rows.
     */
    public List<InfoListModel> list;

    Context context;

    public WMH_NewsList_News_Adapter(List<InfoListModel> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with a null parent, so the root layout_ attributes from its XML
            // are not applied and the ListView uses its defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.wmh_newslist_news_adapter, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_news_time);
            convertView.setTag(holder);
        }
        else {
            // A reused row already carries its holder, so no findViewById is needed; both texts
            // are still reset below.
            holder = (ViewHolder) convertView.getTag();
        }
        InfoListModel model = list.get(position);
        //标题
        holder.tvTitle.setText(model.Title);
        //时间
        holder.tvTime.setText(model.InfoDate);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
    }
}
