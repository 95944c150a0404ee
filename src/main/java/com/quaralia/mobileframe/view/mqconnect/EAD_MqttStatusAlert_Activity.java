/*
 * Shows the text from the msg extra in a modal dialog over an otherwise empty activity. Because
 * the dialog is not cancelable, back cannot dismiss it; only 确定 closes the dialog and finishes the
 * activity.
 */
package com.quaralia.mobileframe.view.mqconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 消息推送连接状态提示：显示广播带来的 msg，确定后关闭
 */
public class EAD_MqttStatusAlert_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle("提示").setMessage(getIntent().getStringExtra("msg"))
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
