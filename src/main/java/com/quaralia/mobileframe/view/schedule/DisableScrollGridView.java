/*
 * A GridView that never scrolls and grows to fit all its rows. onLayout counts the items that were
 * not laid out and estimates the height they need into fullHeight; onMeasure then forces that
 * height on the next pass.
 */
package com.quaralia.mobileframe.view.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的 GridView：所有行都摆出来（给的高度放不下时加高到全部行的高度），竖向拖动留给界面翻月
 */
public class DisableScrollGridView extends GridView {

	private int fullHeight;

	public DisableScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fullHeight > MeasureSpec.getSize(heightMeasureSpec))
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 有行没摆下时，按最后一行的高度估出全部行所需的高度，再布局一次
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int count = getChildCount();
		// Counts items that are neither before the first visible one nor laid out; e.g. 42 items
		// with 35 children and 7 columns give 7, which is one more row.
		int left = count == 0 ? 0 : getAdapter().getCount() - getFirstVisiblePosition() - count;
		if (left > 0) {
			View last = getChildAt(count - 1);
			int rows = (left + getNumColumns() - 1) / getNumColumns();
			fullHeight = last.getBottom() + rows * (last.getHeight() + getVerticalSpacing()) + getListPaddingBottom();
			// The new layout is requested by posting, so it runs after the current layout pass.
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are reported as handled without reaching GridView, so dragging never
		// scrolls; down and up still pass, which keeps item clicks working.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.dispatchTouchEvent(ev);
	}
}
