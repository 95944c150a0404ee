/*
 * Vertical container of header, refreshable view and footer. Negative top and bottom padding hide
 * the header and footer, and scrolling the whole container reveals them. Touch handling detects a
 * pull at the view's top or bottom and turns finger travel into a scroll offset. It moves the
 * header or footer through PULL_TO_REFRESH and RELEASE_TO_REFRESH; on release it either starts
 * REFRESHING and notifies the listener, or springs back. Callers must end each refresh with the
 * matching Complete method, because no new drag starts while either layout is REFRESHING.
 */
package com.quaralia.mobileframe.view.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：头部提示、可刷新的视图、底部提示（FooterLoadingLayout）竖排，
 * 头尾用负的内边距藏起，拉动时整体滚动露出
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The scroll offset is finger travel divided by this value, so 120px of travel scrolls 60px.
	 */
	private static final float FRICTION = 2.0f;

	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled;
	/**
	 * Once this is false, pull-up still scrolls the footer into view but never arms a refresh.
	 */
	private boolean mHasMoreData = true;
	private final int mTouchSlop;
	/**
	 * mLastY is the ACTION_DOWN position and mStartY is where the drag was recognised, so
	 * scrolling starts from zero instead of jumping by the touch slop.
	 */
	private float mLastY;
	private float mStartY;
	/** 0 未拉动，1 下拉，-1 上拉 */
	private int mDragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the header gets an initial state, so its hint text is set; the footer stays NONE
		// until setHasMoreData or a pull changes it.
		mHeaderLayout.setState(LoadingLayout.State.RESET);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// A footer refresh already in progress is left alone; onPullUpRefreshComplete applies the
		// stored flag when it ends.
		if (mFooterLayout.getState() != LoadingLayout.State.REFRESHING)
			mFooterLayout.setState(hasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
		mFooterLayout.setLastUpdatedLabel(label);
	}

	public void onPullDownRefreshComplete() {
		if (mHeaderLayout.getState() == LoadingLayout.State.REFRESHING) {
			mHeaderLayout.setState(LoadingLayout.State.RESET);
			scrollTo(0, 0);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == LoadingLayout.State.REFRESHING) {
			mFooterLayout.setState(mHasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
			scrollTo(0, 0);
		}
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == LoadingLayout.State.REFRESHING
				|| mFooterLayout.getState() == LoadingLayout.State.REFRESHING;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int top = -mHeaderLayout.getMeasuredHeight();
		final int bottom = -mFooterLayout.getMeasuredHeight();
		// setPadding requests another layout, so it is posted rather than run inside this pass,
		// and only when the measured sizes differ. For example, a 60px header gives top padding
		// -60.
		if (getPaddingTop() != top || getPaddingBottom() != bottom)
			post(new Runnable() {
				public void run() {
					setPadding(0, top, 0, bottom);
				}
			});
	}

	/**
	 * 手指移过 touchSlop 时判断：在顶部往下拉为下拉刷新，在底部往上拉（允许加载时）为上拉加载
	 */
	private boolean startDrag(float y) {
		float dy = y - mLastY;
		// dy is measured from the ACTION_DOWN point, so moves within the touch slop never start a
		// drag, and no drag starts while a refresh is running.
		if (isRefreshing() || Math.abs(dy) <= mTouchSlop)
			return false;
		// Direction is decided once per gesture. A downward move with isReadyForPullDown true sets
		// 1; an upward move also needs setPullLoadEnabled(true).
		if (dy > 0 && isReadyForPullDown())
			mDragging = 1;
		else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp())
			mDragging = -1;
		else
			return false;
		mStartY = y;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == 0)
				startDrag(ev.getY());
			break;
		default:
			break;
		}
		// Returning true once a drag starts takes the rest of the gesture from the child, which
		// receives ACTION_CANCEL; later events go to onTouchEvent.
		return mDragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDragging = 0;
			// Claiming DOWN keeps events coming here when no child consumes them, for example over
			// an empty list.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == 0 && !startDrag(ev.getY()))
				return true;
			// Distance is absolute from mStartY. For example, with a 50px header content height,
			// RELEASE_TO_REFRESH starts past 100px of finger travel.
			int pulled = (int) (Math.abs(ev.getY() - mStartY) / FRICTION);
			if (mDragging > 0) {
				scrollTo(0, -pulled);
				mHeaderLayout.setState(pulled > mHeaderLayout.getContentSize() ? LoadingLayout.State.RELEASE_TO_REFRESH
						: LoadingLayout.State.PULL_TO_REFRESH);
			} else {
				scrollTo(0, pulled);
				// With no more data the footer keeps its state, so release resets it to
				// NO_MORE_DATA instead of refreshing.
				if (mHasMoreData)
					mFooterLayout.setState(pulled > mFooterLayout.getContentSize() ? LoadingLayout.State.RELEASE_TO_REFRESH
							: LoadingLayout.State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		default:
			return true;
		}
	}

	private void release() {
		if (mDragging > 0) {
			if (mHeaderLayout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
				mHeaderLayout.setState(LoadingLayout.State.REFRESHING);
				// Keeps the header exactly in view while refreshing. Without a listener it stays
				// REFRESHING until onPullDownRefreshComplete is called.
				scrollTo(0, -mHeaderLayout.getContentSize());
				if (mRefreshListener != null)
					mRefreshListener.onPullDownToRefresh(this);
			} else {
				mHeaderLayout.setState(LoadingLayout.State.RESET);
				scrollTo(0, 0);
			}
		} else if (mDragging < 0) {
			if (mFooterLayout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
				mFooterLayout.setState(LoadingLayout.State.REFRESHING);
				scrollTo(0, mFooterLayout.getContentSize());
				if (mRefreshListener != null)
					mRefreshListener.onPullUpToRefresh(this);
			} else {
				mFooterLayout.setState(mHasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
				scrollTo(0, 0);
			}
		}
		mDragging = 0;
	}

	/**
	 * 下拉刷新的头部：一行提示和上次更新时间
	 */
	private static class HeaderLayout extends LoadingLayout {

		private TextView mHintView;
		private CharSequence mLabel;

		HeaderLayout(Context context) {
			super(context);
		}

		@Override
		protected View createLoadingView(Context context, AttributeSet attrs) {
			mHintView = new TextView(context);
			mHintView.setGravity(Gravity.CENTER);
			int p = (int) (context.getResources().getDisplayMetrics().density * 12);
			mHintView.setPadding(0, p, 0, p);
			return mHintView;
		}

		@Override
		public int getContentSize() {
			// Returns the TextView's current height, which is 0 before the first layout, so a pull
			// made then arms a refresh at any distance.
			return mHintView.getHeight();
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLabel = label;
		}

		private void show(String hint) {
			mHintView.setText(mLabel == null ? hint : hint + "\n最后更新时间：" + mLabel);
		}

		@Override
		protected void onReset() {
			show("下拉可以刷新");
		}

		@Override
		protected void onPullToRefresh() {
			show("下拉可以刷新");
		}

		@Override
		protected void onReleaseToRefresh() {
			show("松开后刷新");
		}

		@Override
		protected void onRefreshing() {
			show("正在刷新...");
		}
	}
}
