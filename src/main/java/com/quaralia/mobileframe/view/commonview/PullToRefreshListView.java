/*
 * ListView variant of PullToRefreshBase. The ready checks treat an empty or adapterless list as
 * ready in both directions. Otherwise they require the first or last item to be visible and fully
 * inside the padding.
 */
package com.quaralia.mobileframe.view.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView（布局中使用）；ListView 里不加 header，位置即数据下标
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		return lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		int last = adapter.getCount() - 1;
		if (lv.getLastVisiblePosition() < last)
			return false;
		// The child index is adapter position minus first visible position; for example, 20 items
		// with first visible 15 give child 4. This holds only because no header views are added.
		View v = lv.getChildAt(last - lv.getFirstVisiblePosition());
		return v != null && v.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
