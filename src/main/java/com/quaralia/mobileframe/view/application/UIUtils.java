package com.quaralia.mobileframe.view.application;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class UIUtils {

	/**
	 * 加载框（显示 msg），由调用者 show/dismiss
	 */
	public static Dialog createLoadingDialog(Context con, String msg) {
		ProgressDialog dialog = new ProgressDialog(con);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
