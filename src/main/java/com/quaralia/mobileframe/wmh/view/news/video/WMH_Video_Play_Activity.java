/*
 * Plays the video whose address arrives in the url extra, in a VideoView with the standard
 * MediaController attached for play, pause and seek.
 */
package com.quaralia.mobileframe.wmh.view.news.video;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

/**
 * 播放新闻视频：extra url 为视频（.mp4）地址
 */
public class WMH_Video_Play_Activity extends EpointPhoneActivity5 {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_video_play_activity);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		// The extra is parsed as given; start is called at once, and the VideoView begins playing
		// once the media is prepared.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.requestFocus();
		videoView.start();
	}
}
