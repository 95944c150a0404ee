/*
 * Shows one news item's page in a WebView and lets the user share its title and link. onCreate
 * reads InfoID, CateNum and IsNeedUrl from the launching intent, sets up the WebView and starts
 * Task_GetInfoDetail. The result comes back through refreshMain under TaskId_getDetailData, and
 * dealDetailData reads url, title and weburl from the returned text and loads url. The title and
 * weburl are kept in fields so that the share button in the top bar can pass them to showShare;
 * until the task succeeds, both are empty strings.
 */
package com.quaralia.mobileframe.wmh.view.newsbyurl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoDetail;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;

public class WMH_NewsUrlDetail_Activity extends EpointPhoneActivity5{

	String InfoID;
	String CateNum;
	String IsNeedUrl;
	private RelativeLayout linAttch,linOption;
	WebView mWebView;
	String sharetitle = "";
	String weburl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.wmh_newsdetail_activity);
		setTopbarTitle("");
		Intent intent = getIntent();
		InfoID = intent.getStringExtra("InfoID");
		CateNum = intent.getStringExtra("CateNum");
		IsNeedUrl = intent.getStringExtra("IsNeedUrl");
		
		mWebView = (WebView) findViewById(R.id.content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 支持放大、缩小
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy of the page, even a stale one, and goes to
		// the network only when nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		getDetailData();
		
		// The right-hand top-bar text works as the share button; onClick recognises it by
		// comparing the view reference.
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setText("分享");
		getTvTopBarRight().setOnClickListener(this);
		findViewById(R.id.bottomBar).setVisibility(View.GONE);
		linAttch = (RelativeLayout) findViewById(R.id.rlAttachBlock);
		linAttch.setVisibility(View.GONE);
		linAttch.setOnClickListener(this);
		linOption = (RelativeLayout) findViewById(R.id.rlOperationBlock);
		linOption.setVisibility(View.GONE);
	}

	/**
	 * refreshMain uses this id to route the detail task's result to dealDetailData.
	 */
	final int TaskId_getDetailData = 1;

	@Override
	public void refreshMain(int TaskId, Object result) {
		switch (TaskId) {
		case TaskId_getDetailData:
			dealDetailData(result);
			break;
		default:
			break;
		}
		super.refreshMain(TaskId, result);
	}

	@Override
	public void onClick(View v) {
		if(v==getTvTopBarRight())
		{
			showShare(sharetitle+";"+weburl);
		}
		super.onClick(v);
	}

	protected void getDetailData() {
		HashMap<String, Object> hashMap = getTaskParams();
		hashMap.put("InfoID", InfoID);
		hashMap.put("CateNum", CateNum);
		hashMap.put("IsNeedUrl", IsNeedUrl);
		hashMap.put("isvideo", "0");
		hashMap.put("imgwidth", "320");
		new Task_GetInfoDetail(this, hashMap, TaskId_getDetailData, true);
	}

	private void dealDetailData(Object result) {
		// When the task fails, nothing is updated: the WebView stays blank and sharing uses the
		// empty title and link.
		if (checkTaskMsg(result)) {
			String str = getTaskData(result).toString();
			// Removes every CDATA start and end marker so the url, title and weburl values are
			// read as plain element text.
			str = str.replace("<![CDATA[", "").replace("]]>", "");
			String url = StringHelp.getXMLAtt(str,"url");
			sharetitle = StringHelp.getXMLAtt(str,"title");
			weburl =  StringHelp.getXMLAtt(str,"weburl");
			// Only url is loaded into the page; weburl is used just for sharing.
			mWebView.loadUrl(url);
		}
	}

	private void showShare(String messsage) {
		// 在最后一个分号处拆分：标题中的分号留在标题里；保留空的末尾字段，链接为空时仍有两项
		String[] contents = messsage.split(";(?=[^;]*$)", -1);
		// The SDK is initialised again and a new OnekeyShare is built each time the share button
		// is tapped.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(contents[1]);
		// text是分享文本
		oks.setText("//" + "分享" + getString(R.string.app_name) + ":" + contents[0] + "  " + contents[1]);
		// url是分享链接
		oks.setUrl(contents[1]);
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(contents[1]);
		// 启动分享GUI
		oks.show(this);
	}
}
