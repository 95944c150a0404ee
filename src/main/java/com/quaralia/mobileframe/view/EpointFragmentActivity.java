/*
 * Hosts one EpointSuperFragment whose class name comes from the Intent extra "fragment" and which
 * is instantiated by reflection. Top-bar back, back key, search, segment and touch events are
 * forwarded to that fragment, which in turn uses this activity's top bar and content area.
 */
package com.quaralia.mobileframe.view;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 承载一个 EpointSuperFragment 的界面：Intent 的 "fragment" 给出其类名；返回、搜索、分段、触摸事件都交给它
 */
public class EpointFragmentActivity extends EpointPhoneActivity5 {

	private EpointSuperFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			fragment = (EpointSuperFragment) Class.forName(getIntent().getStringExtra("fragment")).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		getFragmentManager().beginTransaction().add(fragment, "content").commit();
	}

	@Override
	public void topbar_backAction() {
		fragment.topbar_backAction();
	}

	@Override
	public void onBackPressed() {
		fragment.onBackPressed();
	}

	@Override
	public void searchAction(String keyWord) {
		fragment.searchAction(keyWord);
	}

	@Override
	public void segAction(int index) {
		fragment.segAction(index);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return fragment.dispatchTouchEvent(ev);
	}

	/**
	 * Lets the fragment fall back to the activity's normal dispatch. Calling dispatchTouchEvent
	 * here instead would route straight back into the fragment and loop.
	 */
	boolean superDispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
