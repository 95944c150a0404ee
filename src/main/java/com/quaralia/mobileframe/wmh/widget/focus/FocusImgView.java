/*
 * Builds a headline carousel: a Gallery filling the top 180 dp, with a translucent caption strip
 * over its bottom edge. The first constructor keeps one FocusImgInfo per non-null title and shows
 * them through FocusImgAdp. A click there opens the detail page whose address is stored under
 * config key "img" plus the item index. The Bitmap constructor runs the first one with no URLs,
 * then swaps in an adapter that draws the caller's bitmaps and a click that opens the headline
 * news by InfoID. Both static fields are overwritten by every new instance.
 */
package com.quaralia.mobileframe.wmh.widget.focus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsDetail_Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条焦点图：Gallery（FocusImgAdp 循环显示图片）与当前一项的标题；
 * 点击打开该项的页面（调用者把第 i 项的页面地址存在配置 "img"+i 中）；
 * 也可显示调用者已取到的图片，这时点击打开第 i 项的头条新闻（配置 "img"+i 为其 InfoID）
 */
public class FocusImgView extends FrameLayout {

	/** 当前显示的项（0 起） */
	public static int selectIndex = 0;
	/**
	 * Static, so it always refers to the Gallery of the most recently built view; the Bitmap
	 * constructor and outside code reach the gallery through it.
	 */
	public static Gallery mFocusImgGallery;

	private List<FocusImgInfo> infos = new ArrayList<FocusImgInfo>();
	private TextView tvTitle;

	public FocusImgView(Context context, String[] titles, String[] infoids, String[] urls) {
		super(context);
		// 缓存路径的数组可能末尾为 null
		for (int i = 0; i < titles.length; i++) {
			// Index i of infos matches index i of titles, urls and bitmaps only while every
			// skipped null comes after the last title; the modulo lookups below rely on that.
			if (titles[i] != null)
				infos.add(new FocusImgInfo(titles[i], urls[i]));
		}
		// Reset because the field is static and may still hold the previous carousel's position.
		selectIndex = 0;

		Gallery gallery = new Gallery(context);
		gallery.setSpacing(0);
		gallery.setUnselectedAlpha(1f);
		addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, dip(180)));

		tvTitle = new TextView(context);
		tvTitle.setBackgroundColor(0x99000000);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setPadding(dip(8), dip(4), dip(8), dip(4));
		addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Published before the empty check, so even an empty carousel exposes its Gallery, just
		// without an adapter.
		mFocusImgGallery = gallery;
		// With no items the gallery gets no adapter or listeners, and the modulo by infos.size()
		// below is never reached with zero.
		if (infos.isEmpty())
			return;
		gallery.setAdapter(new FocusImgAdp(context, infos));
		tvTitle.setText(infos.get(0).getTitle());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Folds a looping position back to an item: with 3 items, position 7 gives index
				// 1.
				selectIndex = position % infos.size();
				tvTitle.setText(infos.get(selectIndex).getTitle());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), WMH_MainXinYiDetail_Activity.class);
				// The config value is read at click time, so it reflects whatever the caller
				// stored for that index by then.
				intent.putExtra("url", DBFrameUtil.getConfigValue("img" + position % infos.size()));
				intent.putExtra("viewtitle", "新闻资讯");
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * 显示调用者已取到的图片：bitmaps[i] 为第 i 项的图片，尚未取到的为 null
	 */
	public FocusImgView(Context context, String[] titles, String[] infoids, final Bitmap[] bitmaps) {
		// The URL array is all nulls here; only the adapter and the click listener set up by the
		// delegated constructor are replaced below.
		this(context, titles, infoids, new String[titles.length]);
		if (infos.isEmpty())
			return;
		// Overriding only getView keeps FocusImgAdp's item count but draws from bitmaps instead.
		mFocusImgGallery.setAdapter(new FocusImgAdp(context, infos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is cast back to ImageView, which holds because this adapter only
				// ever returns ImageViews.
				ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				iv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// The array is captured by reference, so a bitmap the caller stores later shows
				// the next time the gallery asks for that row; a null entry shows an empty image.
				iv.setImageBitmap(bitmaps[position % infos.size()]);
				return iv;
			}
		});
		mFocusImgGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), WMH_NewsDetail_Activity.class);
				// Here the same config key is read as an InfoID, and the detail opens in the
				// headline category.
				intent.putExtra("InfoID", DBFrameUtil.getConfigValue("img" + position % infos.size()));
				intent.putExtra("CateNum", WMH_ConfigKey.CateNum_HeadNews);
				intent.putExtra("IsNeedUrl", "0");
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Converts dp sizes to pixels through ControlsHelp.dip2px with this view's context.
	 */
	private int dip(int dp) {
		return ControlsHelp.dip2px(getContext(), dp);
	}
}
