/*
 * Shows InfoListModel news items as rows holding a short date and a bulleted title. Each row
 * layout is inflated once, and its two TextViews are cached in a ViewHolder kept as the view's
 * tag. Every bind reformats the item's InfoDate before setting the text.
 */
package com.quaralia.mobileframe.wmh.view.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;

public class WMH_XinYi_Main_NewsList_Adapter extends BaseAdapter {
	private List<InfoListModel> list;
	private Context context;
	
	// 构造方法,设置数据源
	public WMH_XinYi_Main_NewsList_Adapter(List<InfoListModel> list, Context context) {
		this.list = list;
		this.context = context;
	}
	
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View contentview, ViewGroup viewGroup) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		
		if (contentview == null) {
			// 创建视图对象
			viewHolder = new ViewHolder();
			// 添加视图
			contentview = mInflater.inflate(R.layout.wmh_xinyi_main_newslist_adapter, null);
			// 找到控件
			viewHolder.tvDate = (TextView) contentview.findViewById(R.id.xy_newsdate);
			// 找到控件
			viewHolder.tvTitle = (TextView) contentview.findViewById(R.id.xy_newstitle);
			// 保存ViewHolder以便复用
			contentview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentview.getTag();
		}
		InfoListModel om = list.get(position);
		// Keeps the text before the first space, then drops everything up to and including the
		// first hyphen. A value shaped yyyy-MM-dd HH:mm becomes MM-dd. The index is taken from the
		// whole string, but the first hyphen lies before the space, so it fits the cut part. With
		// no hyphen, indexOf gives -1 and substring(0) keeps the whole date part.
		String date = om.InfoDate.split(" ")[0].substring(om.InfoDate.indexOf("-") + 1);
		viewHolder.tvDate.setText(date);
		// A small square glyph is put in front as a bullet.
		viewHolder.tvTitle.setText("▪" + om.Title);
		return contentview;
	}
	
	class ViewHolder {
		public TextView tvDate;
		public TextView tvTitle;
	}
}
