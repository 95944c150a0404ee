/*
 * Shows one information item with its attachments and replies, and lets the user post a reply.
 * getDetail starts WebInfo_GetDetail_Task, whose result refreshMain turns into the header, body,
 * attachment link and reply list. sendFeedBack posts the reply text with any attachments gathered
 * by chooseAttach. Both answers come to refreshMain and are told apart by task id. After a
 * successful reply the input is cleared, RESULT_OK is set and getDetail runs again, so the new
 * reply appears; info and attachList are set only after the first detail result.
 */
package com.quaralia.mobileframe.view.webinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.AttachInfoModel;
import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.bizlogic.webinfo.model.FeedBackModel;
import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoDetailModel;
import com.quaralia.androidmobile.bizlogic.webinfo.task.WebInfo_AddFeedBack_Task;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.v5.webinfo.WebInfo_GetDetail_Task;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 信息详情（extra InfoGuid）：内容、附件和回复；可带已下载的附件回复，回复后结果为 RESULT_OK，列表据此刷新
 */
public class EAD_WebInfoDetail_Activity extends EpointPhoneActivity5 {

	/**
	 * Task ids for the two requests; refreshMain branches on them.
	 */
	static final int DETAIL_TASKID = 1, FEEDBACK_TASKID = 2;

	String infoGuid;
	TextView tvTitle, tvInfo, tvAttach, tvContent, tvFeedBackTitle, tvSendAttach;
	LinearLayout llFeedBack;
	EditText etFeedBack;
	Button btAttach, btSend;
	InfoDetailModel info;
	List<AttachInfoModel> attachList;
	/**
	 * Attachments picked for the next reply. They are cleared only after a reply succeeds, so a
	 * failed send keeps them for another try.
	 */
	List<SendAttachModel> sendAttachList = new ArrayList<SendAttachModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_webinfodetail_activity);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvAttach = (TextView) findViewById(R.id.tvAttach);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvFeedBackTitle = (TextView) findViewById(R.id.tvFeedBackTitle);
		tvSendAttach = (TextView) findViewById(R.id.tvSendAttach);
		llFeedBack = (LinearLayout) findViewById(R.id.llFeedBack);
		etFeedBack = (EditText) findViewById(R.id.etFeedBack);
		btAttach = (Button) findViewById(R.id.btAttach);
		btSend = (Button) findViewById(R.id.btSend);
		tvAttach.setOnClickListener(this);
		btAttach.setOnClickListener(this);
		btSend.setOnClickListener(this);
		infoGuid = getIntent().getStringExtra("InfoGuid");
		getDetail();
	}

	private void getDetail() {
		HashMap<String, Object> params = getTaskParams();
		params.put("InfoGuid", infoGuid);
		new WebInfo_GetDetail_Task(this, params, DETAIL_TASKID, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvAttach) {
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
			for (AttachInfoModel a : attachList) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				fileMap.put("FileName", a.AttachName);
				fileMap.put("FolderGuid", infoGuid);
				fileMap.put("FileUrl", a.AttachUrl);
				fileMap.put("isBigFile", "0");
				fileMap.put("FromTitle", info.txtTitle);
				fileMap.put("FromType", "信息");
				fileList.add(fileMap);
			}
			Intent intent = new Intent(this, EAD_AttachDownload_Activity.class);
			intent.putExtra("FileList", (Serializable) fileList);
			startActivity(intent);
		} else if (v == btAttach) {
			chooseAttach();
		} else if (v == btSend) {
			sendFeedBack();
		}
	}

	/**
	 * 从已下载的附件中选一个随回复上传
	 */
	private void chooseAttach() {
		// Each map must hold FileName and FilePath; when there are none, a toast is shown and no
		// menu opens.
		final List<Map<String, Object>> files = EpointDownloadUtils.getAttachList("");
		if (files.isEmpty()) {
			ToastUtil.toastShort(this, "没有已下载的附件");
			return;
		}
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = files.get(i).get("FileName").toString();
		AlertUtil.showAlertMenu(this, "选择附件", names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SendAttachModel s = new SendAttachModel();
				// Each pick gets a fresh random guid, so picking the same file twice adds two
				// entries and puts its name twice in the label.
				s.fileguid = UUID.randomUUID().toString();
				s.filename = files.get(which).get("FileName").toString();
				s.path = files.get(which).get("FilePath").toString();
				sendAttachList.add(s);
				tvSendAttach.setText(tvSendAttach.getText() + s.filename + ";");
			}
		});
	}

	private void sendFeedBack() {
		String text = etFeedBack.getText().toString().trim();
		if (text.equals("")) {
			ToastUtil.toastShort(this, "回复内容不能为空!");
			return;
		}
		HashMap<String, Object> params = getTaskParams();
		// The reply task reads its own key names, so the url, validation data and user guid are
		// copied from the base map's Epoint_MobileOAWebService_URL, validata and userguid entries;
		// a missing entry gives null.
		params.put("url", params.get("Epoint_MobileOAWebService_URL"));
		params.put("ValidateData", params.get("validata"));
		params.put("UserGuid", params.get("userguid"));
		params.put("InfoGuid", infoGuid);
		// Only the trimmed text is sent, after it passes through StringHelp.filterXmlString.
		params.put("FeedBackContent", StringHelp.filterXmlString(text));
		params.put("ATTACHList", sendAttachList);
		// Unlike the detail task, this one is started with execute, and refreshMain treats its
		// FEEDBACK_TASKID result as a raw response string.
		new WebInfo_AddFeedBack_Task(this, params).execute(FEEDBACK_TASKID);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == DETAIL_TASKID && checkTaskMsg(obj)) {
			Map<String, Object> data = (Map<String, Object>) getTaskData(obj);
			info = (InfoDetailModel) data.get("InfoDetail");
			attachList = (List<AttachInfoModel>) data.get("ATTACHList");
			tvTitle.setText(info.txtTitle);
			tvInfo.setText(info.PostUserName + "  " + info.PostDate);
			tvContent.setText(info.Content);
			if (attachList.size() > 0) {
				tvAttach.setText("附件(" + attachList.size() + ")");
				tvAttach.setVisibility(View.VISIBLE);
			}
			// The count comes from FeedBackCount, not from the size of FeedBackList.
			tvFeedBackTitle.setText("回复(" + info.FeedBackCount + ")");
			// The reply list is cleared first because getDetail also runs after each reply;
			// without this, the replies would be appended twice.
			llFeedBack.removeAllViews();
			for (FeedBackModel f : (List<FeedBackModel>) data.get("FeedBackList")) {
				TextView tv = new TextView(this);
				tv.setPadding(0, 12, 0, 12);
				// An empty AttachNames leaves out the attachment line.
				tv.setText(f.UserName + "  " + f.FeedBackDate + "\n" + f.FeedBackContent
						+ (f.AttachNames.equals("") ? "" : "\n附件：" + f.AttachNames));
				llFeedBack.addView(tv);
			}
		} else if (taskId == FEEDBACK_TASKID) {
			// validateXMLWS returns a Boolean success flag at index 0; on failure, index 1 holds
			// the message that is shown.
			List<Object> result = EpointBizTools.validateXMLWS((String) obj);
			if ((Boolean) result.get(0)) {
				ToastUtil.toastShort(this, "回复成功");
				etFeedBack.setText("");
				tvSendAttach.setText("");
				sendAttachList.clear();
				// RESULT_OK tells the caller that a reply was added; it stays set even if the user
				// leaves before the reload finishes.
				setResult(RESULT_OK);
				getDetail();
			} else {
				ToastUtil.toastShort(this, result.get(1).toString());
			}
		}
	}
}
