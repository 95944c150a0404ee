/*
 * Shows two choices, picture news and video news. Each opens its list screen with a title and the
 * matching CateNum, then closes itself. A touch that no child view handles also closes the screen.
 */
package com.quaralia.mobileframe.wmh.view.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsList_Pic_Activity;
import com.quaralia.mobileframe.wmh.view.news.video.WMH_NewsList_Video_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

public class WMH_NewsTypeDialog_Activity extends EpointPhoneActivity5{

	private LinearLayout llPic;
	private LinearLayout llVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wmh_newstypedialog_activity);
		llPic = (LinearLayout)findViewById(R.id.ll_pic);
		llVideo = (LinearLayout)findViewById(R.id.ll_video);
		llPic.setOnClickListener(this);
		llVideo.setOnClickListener(this);
		
	}
	/**
	 * Touches not consumed by the two entries reach here, so tapping outside them dismisses the
	 * screen like a dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==llPic){
			Intent intent = new Intent(this,WMH_NewsList_Pic_Activity.class);
			intent.putExtra("viewtitle", "图片新闻");
			intent.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWSPIC);
			startActivity(intent);
			// finish after starting the list, so the chooser is not left underneath it.
			finish();
		}else if (v == llVideo) {
			Intent intent = new Intent(this,WMH_NewsList_Video_Activity.class);
			intent.putExtra("viewtitle", "视频新闻");
			intent.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWSVIDEO);
			startActivity(intent);
			finish();
		}
	}
}
