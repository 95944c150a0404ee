/*
 * Builds and immediately shows a QuickAction popup anchored to a view, with one ActionItem per
 * title; tapping an item reports its index to the caller's listener. The object keeps no state of
 * its own once constructed.
 */
package com.quaralia.mobileframe.wmh.widget.dialog;

import android.content.Context;
import android.view.View;

import com.quaralia.mobileframe.xinyiwmh.R;

/**
 * Shows a quick action popup anchored to a view, one item per title.
 */
public class QuickActionDialog {
    public QuickActionDialog(Context con, View v, int[] icons, String[] titles,
	    final OnItemClickListener listener) {
	final QuickAction quickAction = new QuickAction(v);

	// Icons are used only when there is exactly one per title; otherwise every item gets the
	// default icon. titles must not be null.
	if (icons == null || icons.length != titles.length) {
	    icons = null;
	}
	for (int i = 0; i < titles.length; i++) {
	    // Copied into a final local so each click listener reports its own position.
	    final int index = i;
	    ActionItem actionItem = new ActionItem();
	    actionItem.setTitle(titles[i]);
	    if (icons != null) {
		actionItem.setIcon(con.getResources().getDrawable(icons[i]));
	    } else {
		actionItem.setIcon(con.getResources().getDrawable(
			R.drawable.img_wmh_quickdialog_null_48));
	    }

	    actionItem.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    listener.onClick(index);
		    quickAction.show();
		    quickAction.dismiss();
		}
	    });
	    quickAction.addActionItem(actionItem);
	}
	quickAction.show();
    }

    public QuickActionDialog(Context con, View v, String[] titles,
	    final OnItemClickListener listener) {
	this(con, v, null, titles, listener);
    }

    public interface OnItemClickListener {
	void onClick(int index);
    }

}
