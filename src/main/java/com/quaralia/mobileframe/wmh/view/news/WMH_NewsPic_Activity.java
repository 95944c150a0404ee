/*
 * Shows one image from the url extra, with the title taken from the mes extra. FinalBitmap loads
 * the image into ivPic in the background and shows img_wmh_news_pic when loading fails; the title
 * is set before loading starts.
 */
package com.quaralia.mobileframe.wmh.view.news;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 新闻正文中点击的单张图片：extra url 为图片地址，mes 为新闻标题
 */
public class WMH_NewsPic_Activity extends EpointPhoneActivity5 {

	ImageView ivPic;
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_newspic_activity);
		ivPic = (ImageView) findViewById(R.id.iv_newspic);
		tvTitle = (TextView) findViewById(R.id.tv_newspic_title);
		tvTitle.setText(getIntent().getStringExtra("mes"));
		FinalBitmap fb = FinalBitmap.create(getApplicationContext());
		fb.configLoadfailImage(R.drawable.img_wmh_news_pic);
		fb.display(ivPic, getIntent().getStringExtra("url"));
	}
}
