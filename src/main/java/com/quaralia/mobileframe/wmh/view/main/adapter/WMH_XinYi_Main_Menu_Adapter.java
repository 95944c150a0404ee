/*
 * Feeds EpointMainConfigModel menu entries to a list or grid widget, showing each module name
 * beside an icon fetched by URL. The constructor creates a single FinalBitmap loader that every
 * getView call shares. Each bind builds the icon URL from a configured service address and the
 * entry's iconUrl, then hands the ImageView and that URL to the loader. Rows are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.quaralia.mobileframe.wmh.view.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WMH_XinYi_Main_Menu_Adapter extends BaseAdapter {
	private List<EpointMainConfigModel> list;
	private Context context;
	FinalBitmap fb;
	
	// 构造方法,设置数据源
	public WMH_XinYi_Main_Menu_Adapter(List<EpointMainConfigModel> list, Context context) {
		this.list = list;
		this.context = context;
		fb = FinalBitmap.create(this.context.getApplicationContext());// 初始化FinalBitmap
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
			contentview = mInflater.inflate(R.layout.wmh_xinyi_main_menu_adapter, null);
			// 找到控件
			viewHolder.ivIcon = (ImageView) contentview.findViewById(R.id.menu_icon);
			// 找到控件
			viewHolder.tvTitle = (TextView) contentview.findViewById(R.id.menu_title);
			// 保存ViewHolder以便复用
			contentview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentview.getTag();
		}
		// 此处填写需要展示的内容
		EpointMainConfigModel config = list.get(position);
		
		// The base address is read from a string resource again on every bind.
		String mobile_manage_url = context.getString(R.string.Epoint_MobileManager_URL);
		// The web-service suffix of the configured address is swapped for the image folder plus
		// the entry's file name. For example, x/services/MobileOaManage?wsdl with iconUrl a.png
		// becomes x/mobileconfig/mainimg/a.png. If the suffix is not present, replace changes
		// nothing and the configured string is used unchanged.
		String mainConfigUrl = mobile_manage_url.replace("services/MobileOaManage?wsdl", "mobileconfig/mainimg/"
				+ config.iconUrl);
		
		// The loader is handed the recycled ImageView and the URL, so the image for the current
		// position is what gets shown.
		fb.display(viewHolder.ivIcon, mainConfigUrl);
		
		viewHolder.tvTitle.setText(config.modulename);
		return contentview;
	}
	
	class ViewHolder {
		public ImageView ivIcon;
		public TextView tvTitle;
	}
}
