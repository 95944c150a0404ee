/*
 * Plain ListView subclass with the two standard constructors, used to show a SectionedAdapter's
 * header and item rows.
 */
package com.quaralia.mobileframe.view.commonview.uitableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分组列表，配合 SectionedAdapter 使用（不加 header，getAdapter() 即 SectionedAdapter）
 */
public class UITableView extends ListView {

	public UITableView(Context context) {
		super(context);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
