/*
 * Base for fragments hosted by EpointFragmentActivity. UI helpers such as content view, title,
 * top-bar buttons, segments, search bar and clicks, as well as task-result checks, are forwarded
 * to the host. The class implements EpointActivityBase5 so tasks can take a fragment where they
 * expect an activity. The host forwards back, search, segment and touch events here, and the
 * defaults do nothing or fall back to the host.
 */
package com.quaralia.mobileframe.view;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;

import java.util.HashMap;

/**
 * Fragment 基类：由 EpointFragmentActivity 承载，顶栏、搜索栏、分段按钮、内容区都用宿主界面的
 */
public abstract class EpointSuperFragment extends Fragment implements View.OnClickListener, EpointActivityBase5 {

	/**
	 * Casts without checking, so every call below throws ClassCastException if the fragment sits
	 * in another activity, and NullPointerException before it is attached.
	 */
	private EpointFragmentActivity getHostActivity() {
		return (EpointFragmentActivity) getActivity();
	}

	public void addSubContentView(int layoutContent) {
		getHostActivity().addSubContentView(layoutContent);
	}

	public void setTopbarTitle(String title) {
		getHostActivity().setTopbarTitle(title);
	}

	public TextView getTvTopBarRight() {
		return getHostActivity().getTvTopBarRight();
	}

	public ImageButton getIvTopBarRight() {
		return getHostActivity().getIvTopBarRight();
	}

	/**
	 * 平板上隐藏顶栏返回按钮
	 */
	public void padHiddenTopBackButton() {
		if (!ApplicationUtils.isPhone())
			getHostActivity().getIvTopBarBack().setVisibility(View.GONE);
	}

	public void registTopSeg(String[] segtitles) {
		getHostActivity().registTopSeg(segtitles);
	}

	public void segAction(int index) {
	}

	public void registerSearchBar() {
		getHostActivity().registerSearchBar();
	}

	public void searchAction(String keyWord) {
	}

	public void onClick(View v) {
		getHostActivity().onClick(v);
	}

	public void topbar_backAction() {
		getActivity().finish();
	}

	public void onBackPressed() {
		// The back key and top-bar back share one path, so overriding topbar_backAction changes
		// both; by default both finish the host.
		topbar_backAction();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return getHostActivity().superDispatchTouchEvent(event);
	}

	public void refreshMain(int taskId, Object obj) {
	}

	public HashMap<String, Object> getTaskParams() {
		return ApplicationUtils.getPassMap(getActivity());
	}

	public boolean checkTaskMsg(Object obj) {
		return getHostActivity().checkTaskMsg(obj);
	}

	public Object getTaskData(Object obj) {
		return getHostActivity().getTaskData(obj);
	}
}
