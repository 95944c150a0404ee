/*
 * Shows web-info categories read from the local WebInfoDb and lets the user drill down through
 * them in place. It starts with the categories whose parent guid is empty. A tap asks the database
 * for the tapped category's children. If there are any, they replace the shared list field and the
 * same adapter redraws. Otherwise it opens EpointWebInfoListActivity for that category. The inner
 * adapter reads the fragment's list field directly, so reassigning that field and then notifying
 * is all a level change needs.
 */
package com.quaralia.mobileframe.view.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息栏目列表，点击有子栏目时进入下级，否则打开信息列表
 * 
 */
public class EAD_WebInfoCategoryList_Fragment extends EpointSuperFragment
		implements AdapterView.OnItemClickListener {
	ListView lv;
	/**
	 * The current level's categories; reassigned on each drill-down rather than modified.
	 */
	List<WebInfo_GetCateGory_Model> list = new ArrayList<WebInfo_GetCateGory_Model>();
	EAD_WebInfoCategoryList_Adapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_webinfo_category_activity);

		// Looked up through the activity, so it only resolves after addSubContentView has put the
		// layout in place.
		lv = (ListView) getActivity().findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		// The starting level is loaded with an empty parent guid, while onItemClick passes the
		// tapped category's own guid.
		list = WebInfoDb.getCategoryListByParentGuid(getActivity(),"");
		adapter = new EAD_WebInfoCategoryList_Adapter();
		lv.setAdapter(adapter);
		padHiddenTopBackButton();
	}

	public class EAD_WebInfoCategoryList_Adapter extends BaseAdapter {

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
			.from(EAD_WebInfoCategoryList_Fragment.this.getActivity());
			ViewHolder holder;
			// Views are recycled: a new row is inflated only when no old one is offered, and its
			// TextView is cached in the tag so later reuse skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.catelayout, null);
				holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvInfo.setText(list.get(position).CategoryName);
			
			return convertView;
		}
		class ViewHolder {
			public TextView tvInfo;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WebInfo_GetCateGory_Model w=list.get(position);
		// The lookup happens on every tap, so whether a row is a branch or a leaf is decided here
		// and not stored anywhere.
		List<WebInfo_GetCateGory_Model> listtemp=WebInfoDb.getCategoryListByParentGuid(getActivity(), w.CategoryGuid);
		if(listtemp.size()>0){
			list=listtemp;
			adapter.notifyDataSetChanged();
		}
		else{
			Intent intent=new Intent(getActivity(),EpointWebInfoListActivity.class);
			// The two extras are read by the list screen: the guid filters the query and the name
			// goes into the title.
			intent.putExtra("categoryguid", w.CategoryGuid);
			intent.putExtra("viewtitle", w.CategoryName);
			startActivity(intent);
		}
	}
}
