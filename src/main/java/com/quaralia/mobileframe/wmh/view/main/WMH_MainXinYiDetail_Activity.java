/*
 * Shows a web page from the "url" extra and lets the user toggle it as a stored favourite. Each
 * page start records the URL and sends a store check as task 1. refreshMain receives the results
 * of the check, add (task 2) and remove (task 3) tasks, then updates the stored flag and icon. A
 * tap on the right icon detaches its listener and sends an add or a remove request. refreshMain
 * reattaches the listener for each of the three results, so only one request is pending at a time.
 */
package com.quaralia.mobileframe.wmh.view.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.db.Task_AddStroe;
import com.quaralia.mobileframe.wmh.db.Task_CheckStore;
import com.quaralia.mobileframe.wmh.db.Task_RemoveStore;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;

public class WMH_MainXinYiDetail_Activity extends EpointPhoneActivity5 {
	private ImageButton home;

	private WebView wv;
	/**
	 * Set by onReceivedTitle and sent as the title when the page is stored; stays empty until the
	 * page reports a title.
	 */
	private String webtitle = "";
	/**
	 * Updated at each page start, so store actions target the page currently shown rather than the
	 * first URL.
	 */
	private String currenturl = "";
	private boolean stored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_mainxinyidetail_activity);
		currenturl = getIntent().getStringExtra("url");

		getIvTopBarBack().setOnClickListener(this);
		home = (ImageButton) findViewById(R.id.ivTopBarHome);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		wv = (WebView) findViewById(R.id.wvWebInfo);
		WebSettings settings = wv.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		wv.loadUrl(currenturl);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load followed links itself instead of passing
				// them to another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				currenturl = url;
				HashMap<String, Object> params = getTaskParams();
				params.put("url", currenturl);
				new Task_CheckStore(WMH_MainXinYiDetail_Activity.this, params,
						1, false);
			}
		});
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		wv.setWebChromeClient(new MyWebChromeClient());
		HashMap<String, Object> params = getTaskParams();
		params.put("url", currenturl);
		// Checks the starting URL as well, since the page-start callback also fires once loading
		// begins.
		new Task_CheckStore(WMH_MainXinYiDetail_Activity.this, params, 1, false);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == 1) {
			// A failed check marks the page as not stored.
			if (checkTaskMsg(obj)) {
				stored = true;
				getIvTopBarRight().setImageResource(R.drawable.img_xy_stored);
			} else {
				stored = false;
				getIvTopBarRight().setImageResource(R.drawable.img_xy_store);
			}
			getIvTopBarRight().setOnClickListener(this);
		} else if (taskId == 2) {
			// A failed add or remove leaves the flag and icon unchanged.
			if (checkTaskMsg(obj)) {
				stored = true;
				getIvTopBarRight().setImageResource(R.drawable.img_xy_stored);
			}
			getIvTopBarRight().setOnClickListener(this);
		} else if (taskId == 3) {
			if (checkTaskMsg(obj)) {
				stored = false;
				getIvTopBarRight().setImageResource(R.drawable.img_xy_store);
			}
			getIvTopBarRight().setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == getIvTopBarRight()) {
			// Taps are ignored until refreshMain restores the listener after the task answers.
			getIvTopBarRight().setOnClickListener(null);
			if (!stored) {
				HashMap<String, Object> params = getTaskParams();
				params.put("title", webtitle);
				params.put("url", currenturl);
				params.put("viewtitle", getIntent().getStringExtra("viewtitle"));

				new Task_AddStroe(this, params, 2, false);
			} else {
				HashMap<String, Object> params = getTaskParams();
				params.put("url", currenturl);
				new Task_RemoveStore(this, params, 3, false);
			}
		} else if (v == getIvTopBarBack()) {
			// Steps back through the page history first and closes the screen only when no history
			// is left.
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				finish();
			}
		} else if (v == home) {
			finish();
		}
	}

	/**
	 * The system back key also walks the page history first. When none is left, it finishes and
	 * still passes the key to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (wv.canGoBack()) {
				wv.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to an external viewer through an ACTION_VIEW intent.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			webtitle = title;
			// The store icon appears only once a page title has arrived.
			getIvTopBarRight().setVisibility(View.VISIBLE);
		}
	}

}
