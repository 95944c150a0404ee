/*
 * Feeds an endlessly scrolling image strip. The Gallery parent asks getView for positions up to
 * Integer.MAX_VALUE, and each position is folded onto the shared info list by modulo, so position
 * 7 of a 3-entry list shows entry 1. Views are reused ImageViews, and FinalBitmap loads each one's
 * picture from its entry's URL.
 */
package com.quaralia.mobileframe.wmh.widget.focus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FocusImgAdp extends BaseAdapter {
	List<FocusImgInfo> focusImgInfos =new ArrayList<FocusImgInfo>();
	FinalBitmap fb;
	Context context;
	
	public FocusImgAdp(Context c , List<FocusImgInfo> focusInfos) {
		this.focusImgInfos = focusInfos;
		context=c;
		fb=FinalBitmap.create(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		// Reports an effectively unbounded count so scrolling never reaches an end; an empty list
		// makes every modulo below divide by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the wrapped index as a boxed Integer, not the info object.
		return position % focusImgInfos.size();
	}

	@Override
	public long getItemId(int position) {
		return position % focusImgInfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FocusImgInfo focusimgInfo = focusImgInfos.get(position % focusImgInfos.size());
		ImageView mImageView = (ImageView) convertView;

		if(mImageView==null)
		{
			mImageView = new ImageView(context);
		}
		mImageView.setAdjustViewBounds(true);
		FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(new Gallery.LayoutParams(params));
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		fb.display(mImageView, focusimgInfo.getUrl());
		return mImageView;
	}
	
}
