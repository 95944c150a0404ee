/*
 * Plain holder that QuickAction reads through its package-private fields when it builds one row
 * per item.
 */
package com.quaralia.mobileframe.wmh.widget.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * QuickAction 的一项：图标、标题、点击事件
 */
public class ActionItem {

	Drawable icon;
	String title;
	View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
