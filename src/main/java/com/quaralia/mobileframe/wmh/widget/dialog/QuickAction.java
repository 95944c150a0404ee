/*
 * Builds a vertical popup menu under an anchor view. The constructor puts an empty white
 * LinearLayout inside a focusable PopupWindow, each addActionItem appends one TextView row built
 * from an ActionItem, and show drops the window below the anchor. Rows call only the item's own
 * listener, so closing the menu is left to that listener, dismiss, or a touch outside.
 */
package com.quaralia.mobileframe.wmh.widget.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.mobileframe.xinyiwmh.R;

/**
 * 锚定在某个 View 下方的弹出菜单，每个 ActionItem 一行
 */
public class QuickAction {

	private View anchor;
	private LinearLayout track;
	private PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		track = new LinearLayout(anchor.getContext());
		track.setOrientation(LinearLayout.VERTICAL);
		track.setBackgroundColor(anchor.getResources().getColor(R.color.white));
		// Focusable, so the popup takes key events such as back while shown.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable lets a touch outside the window
		// dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(anchor.getResources().getColor(R.color.lightgrey)));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		TextView tv = new TextView(anchor.getContext());
		tv.setText(item.title);
		tv.setTextColor(anchor.getResources().getColor(R.color.black));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// These paddings are raw pixels, not dp.
		tv.setPadding(16, 16, 16, 16);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		tv.setOnClickListener(item.listener);
		track.addView(tv);
	}

	public void show() {
		// The guard keeps a second show from calling showAsDropDown on a window already on screen.
		if (!window.isShowing())
			window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
