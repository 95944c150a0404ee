/*
 * Feeds CategoryModel entries to a list or grid widget, one row per entry with an icon and a
 * title. A row layout is inflated only when no recycled view is passed in. Its ImageView and
 * TextView are then kept in a ViewHolder stored as the view's tag, so reused rows skip
 * findViewById and are simply refilled with the entry at that position.
 */
package com.quaralia.mobileframe.wmh.view.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.view.main.CategoryModel;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;

public class WMH_XinYi_Main_Adapter extends BaseAdapter {
	private List<CategoryModel> list;
	private Context context;
	
	// 构造方法,设置数据源
	public WMH_XinYi_Main_Adapter(List<CategoryModel> list, Context context) {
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
		// The item id is just the position, so ids change whenever the list is reordered or items
		// are inserted.
		return position;
	}
	
	public View getView(int position, View contentview, ViewGroup viewGroup) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		
		// A null contentview means the widget has no recycled row to hand back, so a fresh one is
		// built and tagged. Otherwise the tag holds the holder made here earlier.
		if (contentview == null) {
			// 创建视图对象
			viewHolder = new ViewHolder();
			// 添加视图
			contentview = mInflater.inflate(R.layout.wmh_xinyi_main_adapter, null);
			// 找到控件
			viewHolder.ivIcon = (ImageView) contentview.findViewById(R.id.xy_main_icon);
			// 找到控件
			viewHolder.tvTitle = (TextView) contentview.findViewById(R.id.xy_main_title);
			// 保存ViewHolder以便复用
			contentview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentview.getTag();
		}
		CategoryModel config = list.get(position);
		// icon is a drawable resource id loaded from the app's own resources; nothing is fetched
		// here.
		viewHolder.ivIcon.setImageResource(config.icon);
		viewHolder.tvTitle.setText(config.CateName);
		return contentview;
	}
	
	class ViewHolder {
		public ImageView ivIcon;
		public TextView tvTitle;
	}
}
