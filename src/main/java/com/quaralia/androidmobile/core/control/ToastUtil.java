package com.quaralia.androidmobile.core.control;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void toastShort(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
	}

	public static void toastWorning(Context con, String msg) {
		toastLong(con, msg);
	}
}
