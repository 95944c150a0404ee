/*
 * Shows one news item in a WebView. onCreate reads InfoID, CateNum and IsNeedUrl from the
 * launching intent, sets up the WebView and starts Task_GetInfoDetail. The reply comes back
 * through refreshMain to dealDetailData, which pulls fields out of the returned XML, builds a page
 * from the css string, an escaped title, a date line and the body HTML, and loads it. Every image
 * tag gets an onclick that navigates to its own src, so MyWebViewClient catches image taps and
 * opens a video player or a picture viewer depending on CateNum. The title, web URL, video URL and
 * attachment list saved from the reply are later read by the share button, the attachment block
 * and the WebView client.
 */
package com.quaralia.mobileframe.wmh.view.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.model.NewsAttachModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoDetail;
import com.quaralia.mobileframe.wmh.view.news.pic.WMH_NewsDetail_PicShow_Activity;
import com.quaralia.mobileframe.wmh.view.news.video.WMH_Video_Play_Activity;
import com.quaralia.mobileframe.wmh.view.setting.WMH_Setting_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMH_NewsDetail_Activity extends EpointPhoneActivity5 {

	private RelativeLayout linOption;
	private RelativeLayout rlBottomBar;
	private TextView tvAttachTips;

	/**
	 * 初始化界面元素
	 */

	WebView mWebView;
	String InfoID = "";
	String CateNum = "";
	String IsNeedUrl = "";

	/**
	 * Default stylesheet placed at the top of every loaded page: 14px grey date line, 19px body
	 * paragraphs with full-width images, and a 20px bold title. onCreate may replace it with the
	 * same rules and a different paragraph size.
	 */
	String css = "<style>" + "p{margin:0px;padding:0px;}"
			+ "#news_outline "
			+ "{font-family:System;"
			+ "color: #5a5a5a; "
			+ "font-size:14px;"
			+ "text-align:left;"
			+ "padding-bottom:16px;"
			+ "padding-top:4px;"
			+ "}"
			+ ".ParagraphIndent img,p img"
			+ "{width:100%;"
			+ "max-width:100%;"
			+ "display:block;"
			+ "margin-bottom: 10px;}"
			+ ".ParagraphIndent,p,P"
			+ "{"
			+ "-webkit-box-sizing:border-box;"
			+ "box-sizing:border-box; "
			+ "width:100%; "
			+ "padding:0 10px; "
			+ "letter-spacing:0.1px;"
			+ "color:#121212;"
			+ "text-indent:2em;"
			+ "font-size:19px;"
			+ "line-height:150%; "
			+ "overflow: hidden;"
			+ "word-wrap:break-word; "
			+ "word-break: bre-all;"
			+ "height:auto;"
			+ "zoom:1;"
			+ "text-align:justify;"
			+ "text-justify:inter-ideograph;"
			+ "padding-left:2px;"
			+ "font-family:System;"
			+ "}"
			+ "#news_title {" + "" + "font-weight:bold;" + "text-align:left;"
			+ "-webkit-box-sizing:border-box;" + "box-sizing:border-box; "
			+ "width:100%;" + "letter-spacing:0.1px;" + "color:#121212;"
			+ "font-size:20px;" + "line-height:120%; " + "overflow: hidden;"
			+ "word-wrap:break-word; " + "word-break: bre-all;"
			+ "height:auto;" + "zoom:1;" + "text-align:justify;"
			+ "text-justify:inter-ideograph;" + "" + "font-family:System;"
			+ "padding-right:6px" + "};" + "</style>";
	/**
	 * Empty until a reply has a non-empty attachfiles field; the attachment block, which only
	 * becomes visible then, turns it into the file list for the download screen.
	 */
	List<NewsAttachModel> attachList = new ArrayList<NewsAttachModel>();
	/**
	 * Set from the reply's title, weburl and videourl fields, and empty until a reply has been
	 * handled.
	 */
	String sharetitle = "";
	String weburl = "";
	String vediourl = "";
	private RelativeLayout linAttch;
	/**
	 * Passed to Task_GetInfoDetail and matched in refreshMain to send the reply to dealDetailData.
	 */
	final int TaskId_getDetailData = 1;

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
		// JavaScript must stay on for the onclick handlers that dealDetailData adds to images;
		// without it, image taps would not navigate and MyWebViewClient would never see them.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// A cached copy is used even when stale, and the network is only used when nothing is
		// cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new MyWebViewClient());
		getDetailData();
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setText("分享");
		getTvTopBarRight().setOnClickListener(this);
		// The bottom bar, attachment block and operation block stay hidden until a reply reports
		// attachments.
		findViewById(R.id.bottomBar).setVisibility(View.GONE);
		linAttch = (RelativeLayout) findViewById(R.id.rlAttachBlock);
		linAttch.setVisibility(View.GONE);
		linAttch.setOnClickListener(this);
		linOption = (RelativeLayout) findViewById(R.id.rlOperationBlock);
		linOption.setVisibility(View.GONE);
		tvAttachTips = (TextView) findViewById(R.id.tvAttachTips);
		// With no stored font-size name, the default css and its 19px body text stay in place.
		if (DBFrameUtil.getConfigValue(WMH_ConfigKey.CONTENTFONTSIZENAME) == null
				|| DBFrameUtil.getConfigValue(WMH_ConfigKey.CONTENTFONTSIZENAME)
						.length() <= 0) {

		} else {
			String fontname = DBFrameUtil
					.getConfigValue(WMH_ConfigKey.CONTENTFONTSIZENAME);
			// Index i of the stored name in WMH_Setting_Activity.fontsizename picks
			// WMH_ConfigKey.fontsizes[i] as the paragraph size, so fontsizes needs an entry at
			// every index of fontsizename. For example, a name equal to fontsizename[2] gives
			// paragraphs fontsizes[2] px. The title stays 20px. css is read only in
			// dealDetailData, so the new size applies to any reply handled after this runs.
			for (int i = 0; i < WMH_Setting_Activity.fontsizename.length; i++) {
				if (fontname.equals(WMH_Setting_Activity.fontsizename[i])) {
					// 字体大小改变
					css = "<style>"
							+ "p{margin:0px;padding:0px;}"
							+ "#news_outline "
							+ "{font-family:System;"
							+ "color: #5a5a5a; "
							+ "font-size:14px;"
							+ "text-align:left;"
							+ "padding-bottom:16px;"
							+ "padding-top:4px;"
							+ "}"
							+ ".ParagraphIndent img,p img"
							+ "{width:100%;"
							+ "max-width:100%;"
							+ "display:block;"
							+ "margin-bottom: 10px;}"
							+ ".ParagraphIndent,p,P"
							+ "{"
							+ "-webkit-box-sizing:border-box;"
							+ "box-sizing:border-box; "
							+ "width:100%; "
							+ "padding:0 10px; "
							+ "letter-spacing:0.1px;"
							+ "color:#121212;"
							+ "text-indent:2em;"
							+ "font-size:"
							+ WMH_ConfigKey.fontsizes[i]
							+ "px;"
							+ "line-height:150%; "
							+ "overflow: hidden;"
							+ "word-wrap:break-word; "
							+ "word-break: bre-all;"
							+ "height:auto;"
							+ "zoom:1;"
							+ "text-align:justify;"
							+ "text-justify:inter-ideograph;"
							+ "padding-left:2px;"
							+ "font-family:System;"
							+ "}"
							+ "#news_title "
							+ "{"
							+ ""
							+ "font-weight:bold;"
							+ "text-align:left;"
							+ "-webkit-box-sizing:border-box;"
							+ "box-sizing:border-box; "
							+ "width:100%;"
							+ "letter-spacing:0.1px;"
							+ "color:#121212;"
							+ "font-size:20px;"
							+ "line-height:120%; "
							+ "overflow: hidden;"
							+ "word-wrap:break-word; "
							+ "word-break: bre-all;"
							+ "height:auto;"
							+ "zoom:1;"
							+ "text-align:justify;"
							+ "text-justify:inter-ideograph;"
							+ ""
							+ "font-family:System;"
							+ "padding-right:6px"
							+ "};"
							+ "</style>";
				}
			}
		}
	}

	@Override
	public void refreshMain(int taskId, Object taskData) {
		// Task ids other than the detail task go only to the superclass.
		switch (taskId) {
		case TaskId_getDetailData:
			dealDetailData(taskData);
			break;
		}
		super.refreshMain(taskId, taskData);
	}

	@Override
	public void onClick(View v) {
		if (v == getTvTopBarRight()) {
			// showShare splits this at its last ';' and reads part 0 as the title and part 1 as
			// the web URL.
			showShare(sharetitle + ";" + weburl);
		} else if (v == linAttch) {
			// 跳转到新闻文件列表界面
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
			// One map per attachment, each filed under this item's InfoID and marked as not a big
			// file.
			for (NewsAttachModel n : attachList) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				fileMap.put("FileName", n.AttFileName);
				fileMap.put("FolderGuid", InfoID);
				fileMap.put("FileUrl", n.url);
				fileMap.put("isBigFile", "0");
				fileMap.put("FromTitle", "");
				fileMap.put("FromType", "新闻");
				fileList.add(fileMap);
			}
			Intent intent = new Intent(this, EAD_AttachDownload_Activity.class);
			// The cast works because ArrayList and HashMap are Serializable; the values are all
			// strings, taken from the attachment models or InfoID.
			intent.putExtra("FileList", (Serializable) fileList);
			startActivity(intent);
		}
		// Runs for both handled views and for any other clicked view.
		super.onClick(v);

	}

	/**
	 * 获取新闻详情的数据
	 */
	protected void getDetailData() {
		HashMap<String, Object> params = getTaskParams();
		params.put("InfoID", InfoID);
		params.put("CateNum", CateNum);
		params.put("IsNeedUrl", IsNeedUrl);
		// CateNum must be present in the launching intent, because equals is called on it here and
		// again when images are tapped.
		if (CateNum.equals(WMH_ConfigKey.CateNum_NEWSVIDEO)) {
			params.put("isvideo", "1");
		} else
			params.put("isvideo", "0");
		params.put("imgwidth", "320");
		new Task_GetInfoDetail(this, params, TaskId_getDetailData, true);
	}

	/**
	 * 解析获取的数据
	 * 
	 * @param taskData
	 */
	private void dealDetailData(Object taskData) {
		// If checkTaskMsg rejects the reply, nothing is loaded and the saved fields keep their
		// earlier values.
		if (checkTaskMsg(taskData)) {
			// CDATA markers are removed so that getXMLAtt returns the body markup of infocontent
			// as plain text.
			final String xml = getTaskData(taskData).toString()
					.replace("<![CDATA[", "").replace("]]>", "");
			sharetitle = StringHelp.getXMLAtt(xml, "title");
			weburl = StringHelp.getXMLAtt(xml, "weburl");
			vediourl = StringHelp.getXMLAtt(xml, "videourl");
			String infodate = StringHelp.getXMLAtt(xml, "infodate");
			String infocontent = StringHelp.getXMLAtt(xml, "infocontent");
			// Only the title is HTML-escaped. infocontent is inserted unchanged because it is
			// itself markup.
			String titlehtml = "<div id=\'news_title\'>"
					+ TextUtils.htmlEncode(sharetitle) + "</div>";

			// The page is built as style, then title, then date line, then body. Only exact "<img
			// " and "<IMG " get the handler, so an image tag written in mixed case cannot be
			// tapped.
			String loadStr = (css + titlehtml + this.dealDate(infodate) + infocontent)
					.replaceAll("<img ",
							"<img  onclick = \"document.location=this.src\"")
					.replaceAll("<IMG ",
							"<IMG  onclick = \"document.location=this.src\"");

			mWebView.loadDataWithBaseURL(null, loadStr, "text/html", "utf-8",
					null);

			// 处理附件
			if (!StringHelp.getXMLAtt(xml, "attachfiles").equals("")) {
				attachList = XMLUtil.DomAnalysisCommon(
						StringHelp.getXMLAttOut(xml, "attachfiles"),
						NewsAttachModel.class);
				findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
				linAttch.setVisibility(View.VISIBLE);
				tvAttachTips.setText(String.valueOf(attachList.size()));
			}
		}
	}

	/**
	 * 处理新闻详细页上面的日期信息
	 * 
	 * @param date
	 * @return
	 */
	private String dealDate(String date) {
		// A date with no '/' or '-' is shown whole. Otherwise only the text before the first space
		// is kept, which drops a trailing time part. Date text with no space is kept whole.
		if (!date.contains("/") && !date.contains("-")) {
			return "<div id='news_outline'>发布时间: " + TextUtils.htmlEncode(date) + "</div>";
		} else {
			return ("<div id='news_outline'>发布时间: " + TextUtils.htmlEncode(date.split(" ")[0]) + "</div>");
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("http://") && url.substring(0, 5).equals("http:")) {
				// 说明点击的是图片
				if (CateNum.equals(WMH_ConfigKey.CateNum_NEWSVIDEO)) {
					if (vediourl.length() >= 0
							&& vediourl.contains(".mp4")) {
						// 播放新闻视频
						Intent intent = new Intent(
								WMH_NewsDetail_Activity.this,
								WMH_Video_Play_Activity.class);
						intent.putExtra("url", vediourl);
						startActivity(intent);
					} else {
						ToastUtil.toastWorning(WMH_NewsDetail_Activity.this,
								"暂不支持此视频的播放，请在电脑端查看!");
					}
				} else {
					// 调用新闻的原生图集界面
					if (CateNum.equals(WMH_ConfigKey.CateNum_HeadNews)) {
						// 头条的调用其他
						Intent intent = new Intent(
								WMH_NewsDetail_Activity.this,
								WMH_NewsDetail_PicShow_Activity.class);
						intent.putExtra("InfoID", InfoID);
						intent.putExtra("url", url);
						intent.putExtra("weburl", weburl);
						intent.putExtra("mes", sharetitle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(
								WMH_NewsDetail_Activity.this,
								WMH_NewsPic_Activity.class);
						intent.putExtra("url", url);
						intent.putExtra("mes", sharetitle);
						startActivity(intent);
					}
				}

			}
			// true is returned for every URL, so the WebView itself never loads a new page.
			return true;
		}
	}

	/**
	 * 分享
	 * 
	 * @param messsage
	 */
	private void showShare(String messsage) {
		// ShareSDK is initialised before the share dialog is built. contents[1] is used as the
		// link for the title, the URL and the site. The split is at the last ';', so a ';' in the
		// title stays in it, and an empty web URL (detail not loaded yet) gives an empty link.
		String[] contents = messsage.split(";(?=[^;]*$)", -1);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 标题
		oks.setTitle(getString(R.string.share));
		// 标题的网络链接
		oks.setTitleUrl(contents[1]);
		// 分享文本
		oks.setText("//分享" + getString(R.string.app_name) + ":" + contents[0]
				+ "  " + contents[1]);
		// 分享链接
		oks.setUrl(contents[1]);
		// 评论
		oks.setComment(getString(R.string.share));
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl(contents[1]);
		// 启动分享GUI
		oks.show(this);
	}

}
