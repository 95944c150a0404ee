/*
 * Composes and sends a mail. The add button opens EAD_PersonChoose_Activity with the current
 * selection, and the chooser reports back through onCheckUsers, which replaces the stored lists
 * and strings. The top-bar 发送 button validates the input and starts Mail_Send_Task. refreshMain
 * closes the screen once the send result passes checkTaskMsg.
 */
package com.quaralia.mobileframe.view.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.v5.mail.task.Mail_Send_Task;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 写邮件：收件人由人员选择界面选出，填主题、正文后发送
 */
public class EAD_MailSend_PhoneActivity extends EpointPhoneActivity5 implements PersonChooseCallBack {

	TextView tvReceivers;
	ImageButton ivAddPerson;
	EditText etSubject, etContent;
	/**
	 * Parallel lists of the chosen receivers' guid, name and department, kept so that the chooser
	 * can reopen with the same people checked.
	 */
	ArrayList<String> guidList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	ArrayList<String> dpList = new ArrayList<String>();
	/**
	 * Joined forms as returned by the chooser, e.g. "g1;g2;". They are sent as-is in ReceiverGuids
	 * and ReceiverNames and stay empty until the first choice.
	 */
	String guids = "", names = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("写邮件");
		addSubContentView(R.layout.ead_mailsend_activity);
		tvReceivers = (TextView) findViewById(R.id.tvReceivers);
		ivAddPerson = (ImageButton) findViewById(R.id.ivAddPerson);
		etSubject = (EditText) findViewById(R.id.etSubject);
		etContent = (EditText) findViewById(R.id.etContent);
		ivAddPerson.setOnClickListener(this);
		getTvTopBarRight().setText("发送");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivAddPerson) {
			// chooseCallBack and chooseTag are not declared here; EAD_PersonChoose_Activity reads
			// them on confirm, so they must be set before it starts for the selection to reach
			// onCheckUsers.
			chooseCallBack = this;
			chooseTag = "mail";
			Intent intent = new Intent(this, EAD_PersonChoose_Activity.class);
			intent.putStringArrayListExtra("GUID_LIST", guidList);
			intent.putStringArrayListExtra("NAME_LIST", nameList);
			intent.putStringArrayListExtra("DP_LIST", dpList);
			startActivity(intent);
		} else if (v == getTvTopBarRight()) {
			// Checks run in order: first no receivers, then a subject that is empty after
			// trimming. The content may be empty, and the subject is sent untrimmed.
			if (guidList.isEmpty()) {
				ToastUtil.toastShort(this, "请选择收件人!");
			} else if (etSubject.getText().toString().trim().equals("")) {
				ToastUtil.toastShort(this, "主题不能为空!");
			} else {
				HashMap<String, Object> params = getTaskParams();
				params.put("Subject", etSubject.getText().toString());
				params.put("Content", etContent.getText().toString());
				params.put("ReceiverGuids", guids);
				params.put("ReceiverNames", names);
				new Mail_Send_Task(this, params, 1, true);
			}
		}
	}

	@Override
	public void onCheckUsers(String tag, ArrayList<String> userGuidList, String guids, ArrayList<String> userNameList,
			String names, ArrayList<String> userDpList) {
		// The chooser's lists replace the old ones rather than merging, so people unchecked there
		// drop out here too; the tag is not examined.
		guidList = userGuidList;
		nameList = userNameList;
		dpList = userDpList;
		this.guids = guids;
		this.names = names;
		tvReceivers.setText(names);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// On a failed check the screen stays open, so the mail can be sent again.
		if (checkTaskMsg(obj)) {
			ToastUtil.toastShort(this, "发送成功");
			finish();
		}
	}
}
