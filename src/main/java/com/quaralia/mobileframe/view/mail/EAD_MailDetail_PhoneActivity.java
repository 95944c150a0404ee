/*
 * Shows one mail, fetched by the guid in the MailGuid extra, and opens its attachments in the
 * download screen. onCreate binds the views and starts Mail_GetDetail_Task. Its result comes back
 * through refreshMain, which fills the text views and stores the mail and its attachment list in
 * fields. onClick reads those fields, so the attachment row only works after refreshMain has run,
 * and it is made visible only when the loaded list is non-empty.
 */
package com.quaralia.mobileframe.view.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.mail.model.AttachInfoModel;
import com.quaralia.androidmobile.bizlogic.mail.model.MailDetailModel;
import com.quaralia.androidmobile.v5.mail.task.Mail_GetDetail_Task;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件详情（extra MailGuid；收件人打开即签收）：主题、发件人、收件人、时间、附件、正文
 */
public class EAD_MailDetail_PhoneActivity extends EpointPhoneActivity5 {

	TextView tvSubject, tvFrom, tvTo, tvTime, tvAttach, tvContent;
	MailDetailModel mail;
	List<AttachInfoModel> attachList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("邮件详情");
		addSubContentView(R.layout.ead_maildetail_activity);
		tvSubject = (TextView) findViewById(R.id.tvSubject);
		tvFrom = (TextView) findViewById(R.id.tvFrom);
		tvTo = (TextView) findViewById(R.id.tvTo);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvAttach = (TextView) findViewById(R.id.tvAttach);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvAttach.setOnClickListener(this);

		HashMap<String, Object> params = getTaskParams();
		params.put("MailGuid", getIntent().getStringExtra("MailGuid"));
		// The detail request is asynchronous, so everything that needs the mail waits for
		// refreshMain; refreshMain does not check the task id because this is the only task.
		new Mail_GetDetail_Task(this, params, 1, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// When the result fails checkTaskMsg, the screen closes instead of showing empty fields.
		if (!checkTaskMsg(obj)) {
			finish();
			return;
		}
		Map<String, Object> data = (Map<String, Object>) getTaskData(obj);
		mail = (MailDetailModel) data.get("MailDetail");
		attachList = (List<AttachInfoModel>) data.get("ATTACHList");
		tvSubject.setText(mail.Subject);
		tvFrom.setText("发件人：" + mail.FromDispName);
		tvTo.setText("收件人：" + mail.ReceiverDispNames);
		tvTime.setText("时间：" + mail.SendTime);
		tvContent.setText(mail.Content);
		// The count goes into the label, e.g. three attachments give 附件(3); with none, the label's
		// visibility is left as the layout set it.
		if (attachList.size() > 0) {
			tvAttach.setText("附件(" + attachList.size() + ")");
			tvAttach.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvAttach) {
			// Builds one map per attachment in the shape EAD_AttachDownload_Activity reads from
			// FileList; e.g. two attachments give two maps that share the mail guid as FolderGuid
			// and the subject as FromTitle.
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
			for (AttachInfoModel a : attachList) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				fileMap.put("FileName", a.AttachName);
				fileMap.put("FolderGuid", mail.MailGuid);
				fileMap.put("FileUrl", a.AttachUrl);
				fileMap.put("isBigFile", "0");
				fileMap.put("FromTitle", mail.Subject);
				fileMap.put("FromType", "邮件");
				fileList.add(fileMap);
			}
			Intent intent = new Intent(this, EAD_AttachDownload_Activity.class);
			// ArrayList and HashMap are both Serializable, so the cast lets the whole list travel
			// as one extra.
			intent.putExtra("FileList", (Serializable) fileList);
			startActivity(intent);
		}
	}
}
