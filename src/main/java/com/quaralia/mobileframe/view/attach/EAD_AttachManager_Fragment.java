/*
 * Shows the downloaded attachments as a searchable list and lets the user open one, delete one, or
 * clear them all. onActivityCreated loads fileList from EpointDownloadUtils and connects the
 * ListView to LstAdapter, which reads fileList each time it counts or binds rows. getData swaps in
 * a new list and notifies the adapter, so it must not run before onActivityCreated has created the
 * adapter. Search keywords, single deletes and the end of the delete-all task (task id 1 in
 * refreshMain) all finish by calling getData.
 */
package com.quaralia.mobileframe.view.attach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.v5.attach.Task_DeleteAllAttach;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EAD_AttachManager_Fragment extends EpointSuperFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	List<Map<String, Object>> fileList;
	LstAdapter adapter;
	ListView lv;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_attachmanager_activity);

		// Loaded before the adapter is set on the list, because getCount reads fileList's size.
		fileList = EpointDownloadUtils.getAttachList("");
		adapter = new LstAdapter();

		lv = (ListView) getActivity().findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(this);

		// The top bar's right text view becomes the clear-all button, and onClick recognises it by
		// identity.
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setText("清空");
		getTvTopBarRight().setOnClickListener(this);
		// Search text comes back through searchAction, which reloads the list with that keyword.
		registerSearchBar();
	}

	@Override
	public void searchAction(String keyWord) {
		super.searchAction(keyWord);
		getData(keyWord);
	}

	public void getData(String keyword) {
		fileList = EpointDownloadUtils.getAttachList(keyword);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header views are added to the list here, so the position indexes fileList directly.
		final Map<String, Object> file = fileList.get(position);
		IOHelp.doOpenFile(getActivity(), file.get("FilePath").toString());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Map<String, Object> file = fileList.get(position);
		AlertUtil.showAlertMenu(getActivity(), "操作", new String[] { "打开", "删除" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into the menu array: 0 opens the file, and any other index
				// deletes it and then reloads the list.
				switch (which) {
				case 0:
					IOHelp.doOpenFile(getActivity(), file.get("FilePath").toString());
					break;
				default:
					EpointDownloadUtils.deleteAttach(file.get("FilePath").toString());
					getData("");
					break;
				}
			}
		});
		// Returning true consumes the long press, so onItemClick is not also fired for it.
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == getTvTopBarRight()) {
			AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您清空所有附件吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs the delete with id 1, the id that refreshMain checks before
							// reloading the list.
							new Task_DeleteAllAttach(EAD_AttachManager_Fragment.this, getTaskParams(), 1, true);
						}
					}).setNegativeButton("取消", null).create();
			ad.show();
		}
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId ==1) {
			getData("");
		}
	}

	/**
	 * Binds rows straight from the fragment's fileList; the click handlers also read fileList, not
	 * getItem.
	 */
	class LstAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fileList.size();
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
			ViewHolder holder = null;
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			// A row is inflated only when no view is recycled; its ViewHolder rides in the view's
			// tag, so reused rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ead_attachmanager_adapter, null);
				holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileTitle);
				holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
				holder.tvFromTitle = (TextView) convertView.findViewById(R.id.tvFromTitle);
				holder.tvDownTime = (TextView) convertView.findViewById(R.id.tvDownTime);
				holder.tvFileLength = (TextView) convertView.findViewById(R.id.tvFileLength);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> file = fileList.get(position);
			holder.tvFileName.setText(file.get("FileName").toString());
			holder.tvFromTitle.setText(file.get("FromType").toString() + "：" + file.get("FromTitle").toString());
			// SaveTime holds a millisecond timestamp as text and is shown in the pattern on the
			// next lines.
			Long downtime = Long.parseLong(file.get("SaveTime").toString());
			Date date = new Date(downtime);
			String downTimeStr = new DateUtil().convertDate(date, "yyyy年MM月dd日，HH:mm:ss");
			holder.tvDownTime.setText(downTimeStr);

			Long fileLength = Long.parseLong(file.get("FileLength").toString());
			String fileLengthStr = "";
			// Sizes under 1024 show in bytes and larger ones in whole kilobytes rounded down: 1000
			// gives "1000B" and 1536 gives "1K".
			if (fileLength < 1024) {
				fileLengthStr = fileLength + "B";
			} else if (fileLength >= 1024) {
				fileLengthStr = fileLength / 1024 + "K";
			}
			holder.tvFileLength.setText(fileLengthStr);

			// A type of ".pdf" becomes "pdf" and picks "ico_pdf_large"; an empty type keeps the
			// generic document icon.
			String fileType = file.get("FileType").toString().replace(".", "");
			String resName = "ico_document_large";
			if (fileType.length() > 0) {
				resName = "ico_" + fileType + "_large";
			}
			// If looking up or loading the type's drawable throws, the generic document icon is
			// shown instead.
			try {
				holder.ivFileIcon.setImageDrawable(getResources().getDrawable(
						ResUtils.getInstance().getDrawableInt(resName)));
			} catch (Exception e) {
				e.printStackTrace();
				holder.ivFileIcon.setImageDrawable(getResources().getDrawable(
						ResUtils.getInstance().getDrawableInt("ico_document_large")));
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tvFileName;
			public ImageView ivFileIcon;
			public TextView tvFromTitle;
			public TextView tvDownTime;
			public TextView tvFileLength;
		}
	}

}
