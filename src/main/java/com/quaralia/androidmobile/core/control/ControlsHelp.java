package com.quaralia.androidmobile.core.control;

import android.content.Context;

public class ControlsHelp {

	public static int dip2px(Context con, float dp) {
		return (int) (dp * con.getResources().getDisplayMetrics().density + 0.5f);
	}
}
