/*
 * First-launch guide: a ViewPager of three full-screen images with the top bar hidden, where the
 * last page carries a 立即体验 button. Either that button or a swipe past the last page calls
 * enterHome. enterHome records ShowViewPager as "1", starts WMH_XinYi_Main_Activity and finishes
 * this screen.
 */
package com.quaralia.mobileframe.view.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.view.main.WMH_XinYi_Main_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

/**
 * 首次启动的引导页：左右滑动浏览；在最后一页继续向左滑或点“立即体验”进入首页，之后启动不再显示
 */
public class ViewPagerDemoActivity extends EpointPhoneActivity5 {

	private static final int[] pages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private ViewPager viewPager;
	/**
	 * True only while a drag that began on the last page has not yet been followed by any state
	 * other than IDLE.
	 */
	private boolean dragging;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLlTopBar().setVisibility(View.GONE);
		viewPager = new ViewPager(this);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// 最后一页上拖动后没有换页，即向后滑出引导
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// A drag that moves or snaps the page passes through SETTLING, and the else
					// branch then clears the flag. Only DRAGGING followed directly by IDLE, still
					// on the last page, enters home.
					dragging = viewPager.getCurrentItem() == pages.length - 1;
				} else if (state == ViewPager.SCROLL_STATE_IDLE && dragging
						&& viewPager.getCurrentItem() == pages.length - 1) {
					enterHome();
				} else {
					dragging = false;
				}
			}
		});
		addSubContentView(viewPager);
	}

	/**
	 * 记下引导已看过，打开首页
	 */
	private void enterHome() {
		// Prevents a second start when both the button and the swipe fire.
		if (isFinishing())
			return;
		DBFrameUtil.setConfigValue("ShowViewPager", "1");
		startActivity(new Intent(this, WMH_XinYi_Main_Activity.class));
		finish();
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(ViewPagerDemoActivity.this);
			ImageView iv = new ImageView(ViewPagerDemoActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pages[position]);
			page.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// Only the last page gets the button, centered at the bottom with a 48dp margin.
			if (position == pages.length - 1) {
				Button btn = new Button(ViewPagerDemoActivity.this);
				btn.setId(R.id.guide_enter);
				btn.setText("立即体验");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterHome();
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				lp.bottomMargin = ControlsHelp.dip2px(ViewPagerDemoActivity.this, 48);
				page.addView(btn, lp);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
