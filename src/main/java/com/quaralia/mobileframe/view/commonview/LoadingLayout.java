/*
 * Base for the pull-to-refresh header and footer. The subclass's view from createLoadingView is
 * added full-width at construction, and setState runs one hook per state change. PullToRefreshBase
 * reads getContentSize as the pull threshold and calls setState while the user drags.
 */
package com.quaralia.mobileframe.view.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载的提示布局：子类给出内容视图，并按状态显示
 */
public abstract class LoadingLayout extends FrameLayout {

	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA
	}

	private State mCurState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// createLoadingView runs inside the super constructor, before subclass field initializers.
		// A field assigned there must have no initializer, or it is overwritten once this
		// constructor returns.
		addView(createLoadingView(context, attrs), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/**
	 * 内容高度，拉过这个距离松手即刷新
	 */
	public abstract int getContentSize();

	public void setLastUpdatedLabel(CharSequence label) {
	}

	public State getState() {
		return mCurState;
	}

	public void setState(State state) {
		// Repeated calls with the same state, which happen on every move event, run no hook.
		if (mCurState != state) {
			State old = mCurState;
			mCurState = state;
			onStateChanged(state, old);
		}
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}
}
