/*
 * Lists the attachments passed in the serializable "FileList" extra and opens or downloads one on
 * tap. Each entry's local path is built from its FolderGuid and FileName under the attachment
 * storage path. A file already at that path is opened directly; otherwise EpointDownloader is
 * started with that path, after a confirmation dialog when isBigFile is "1". Rows are marked 已下载
 * purely by whether the file exists.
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

import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloader;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件列表（FileList：FileName, FolderGuid, FileUrl, isBigFile, FromTitle, FromType）：点击时已下载的直接打开，
 * 否则下载到 附件目录/FolderGuid/FileName、记入已下载附件后打开；大文件先确认
 */
public class EAD_AttachDownload_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

	/**
	 * Entries are maps read by key; FileName must be non-null or getView throws
	 * NullPointerException.
	 */
	List<Map<String, Object>> fileList;
	ListView lvAttach;
	FileAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_attachdownload_activity);
		setTopbarTitle("附件");
		fileList = (List<Map<String, Object>>) getIntent().getSerializableExtra("FileList");
		lvAttach = (ListView) findViewById(R.id.lvAttach);
		adapter = new FileAdapter();
		lvAttach.setAdapter(adapter);
		lvAttach.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs getView so the 已下载 label reflects files saved or removed while another screen
		// was in front.
		adapter.notifyDataSetChanged();
	}

	static String getFilePath(Map<String, Object> file) {
		// For example, FolderGuid "f1" and FileName "a.doc" give <storage>/f1/a.doc. The same path
		// decides both the downloaded label and the FilePath handed to the downloader.
		return ApplicationUtils.getAttachStoragePath() + "/" + file.get("FolderGuid") + "/" + file.get("FileName");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Map<String, Object> file = fileList.get(position);
		final String path = getFilePath(file);
		if (new File(path).exists()) {
			IOHelp.doOpenFile(this, path);
		} else if ("1".equals(file.get("isBigFile"))) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("附件较大，确定下载吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(file, path);
						}
					}).setNegativeButton("取消", null).show();
		} else {
			download(file, path);
		}
	}

	private void download(Map<String, Object> file, String path) {
		// Copies the entry so that adding FilePath leaves the map inside fileList unchanged.
		Map<String, Object> fileMap = new HashMap<String, Object>(file);
		fileMap.put("FilePath", path);
		new EpointDownloader(this, fileMap).start();
	}

	class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(EAD_AttachDownload_Activity.this).inflate(R.layout.ead_attachdownload_adapter,
						parent, false);
			Map<String, Object> file = fileList.get(position);
			String name = file.get("FileName").toString();
			((TextView) convertView.findViewById(R.id.tvFileTitle)).setText(name);
			((TextView) convertView.findViewById(R.id.tvFileState)).setText(new File(getFilePath(file)).exists() ? "已下载" : "");
			// The icon resource name comes from the lowercased extension; for example,
			// "Report.PDF" looks up ico_pdf_large. A name with no dot, or a lookup result of 0,
			// falls back to ico_document_large.
			int icon = name.lastIndexOf('.') < 0 ? 0
					: ResUtils.getInstance().getDrawableInt("ico_" + name.substring(name.lastIndexOf('.') + 1).toLowerCase() + "_large");
			((ImageView) convertView.findViewById(R.id.ivFileIcon)).setImageResource(icon == 0 ? R.drawable.ico_document_large : icon);
			return convertView;
		}
	}
}
