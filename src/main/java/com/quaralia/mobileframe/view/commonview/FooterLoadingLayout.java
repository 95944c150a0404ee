/*
 * Footer for pull-to-load lists. Its view is the footer layout returned by createLoadingView; init
 * then finds the progress bar, hint text and arrow in it and starts in RESET. Each state change
 * first hides the progress bar and hint, so each state's method shows only what that state needs,
 * with arrow animations for pulling and releasing.
 */
package com.quaralia.mobileframe.view.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.mobileframe.xinyiwmh.R;

public class FooterLoadingLayout extends LoadingLayout {

	/**
	 * Kept for loading the arrow animations.
	 */
	private Context con;

	public FooterLoadingLayout(Context context) {
		super(context);
		con = context;
		init(context);
	}

	public FooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		init(context);
	}

	private ProgressBar mProgressBar;
	private TextView mHintView;
	private ImageView imgArrow;

	private void init(Context context) {
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);

		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View container = LayoutInflater.from(context).inflate(R.layout.ead_common_pull_to_load_footer, null);
		return container;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// ignore
	}

	@Override
	public int getContentSize() {
		View view = findViewById(R.id.pull_to_load_footer_content);
		if (null != view) {
			return view.getHeight();
		}

		// Used when the content view is not found: 40 dp, for example 120 pixels at density 3.
		return (int) (getResources().getDisplayMetrics().density * 40);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.INVISIBLE);

		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		mHintView.setText("正在加载中...");
	}

	@Override
	protected void onPullToRefresh() {
		imgArrow.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		imgArrow.startAnimation(AnimationUtils.loadAnimation(con, R.anim.pull_arrow_up));
		mHintView.setText("上拉加载数据");
	}

	@Override
	protected void onReleaseToRefresh() {
		mHintView.setVisibility(View.VISIBLE);
		imgArrow.startAnimation(AnimationUtils.loadAnimation(con, R.anim.pull_arrow_down));
		System.out.println("onReleaseToRefresh:" + imgArrow.getRotation());
		mHintView.setText("松开加载数据");
	}

	@Override
	protected void onRefreshing() {
		// Clears the pull animation before hiding the arrow, so the animation does not carry over
		// the next time the arrow is shown.
		imgArrow.clearAnimation();
		imgArrow.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText("正在加载数据...");
	}

	@Override
	protected void onNoMoreData() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText("已经到底啦");
	}
}
