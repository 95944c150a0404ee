/*
 * Builds two common dialogs. One is a multi-line text input whose positive button passes the text
 * to a callback; the other is a progress dialog that is returned without being shown.
 */
package com.quaralia.mobileframe.view.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 界面上的通用对话框
 */
public class UIUtils {

	public interface IEpointInputDialog {
		void submit(String text);
	}

	/**
	 * 输入框对话框：按钮把输入的文字交给 callback
	 */
	public static void showInputDialog(Context con, String title, String buttonText, final IEpointInputDialog callback) {
		final EditText et = new EditText(con);
		et.setMinLines(3);
		// There is no negative button, and closing the dialog any way other than the positive
		// button never calls the callback.
		new AlertDialog.Builder(con).setTitle(title).setView(et)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.submit(et.getText().toString());
					}
				}).show();
	}

	/**
	 * 加载框（显示 msg），由调用者 show/dismiss
	 */
	public static Dialog createLoadingDialog(Context con, String msg) {
		ProgressDialog dialog = new ProgressDialog(con);
		dialog.setMessage(msg);
		// Only outside touches are blocked; the back key still follows ProgressDialog's default
		// cancelability.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
