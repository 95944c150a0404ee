/*
 * Shows the pictures of one news item full-screen in a ViewPager and lets the user save or share
 * the picture on screen. onCreate reads InfoID, url and weburl from the intent, attaches an
 * adapter to the still-empty list and starts Task_GetInfoImageWithContent under task id 1.
 * refreshMain then swaps in the fetched list, finds the page whose AttFileName occurs in url and
 * opens the pager there. Saving and sharing both first download the current AttUrl into the
 * newspic folder under the attachment storage path; sharing then opens a one-key share dialog
 * built from the caption, weburl and the local file.
 */
package com.quaralia.mobileframe.wmh.view.news.pic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.bizlogic.model.NewsPicModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.SaveImage;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoImageWithContent;
import com.quaralia.mobileframe.wmh.view.news.adapter.WMH_NewsDetails_PicShow_Adapter;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_NewsDetail_PicShow_Activity extends EpointPhoneActivity5 {

    List<NewsPicModel> list = new ArrayList<NewsPicModel>();

    ViewPager viewPager;

    WMH_NewsDetails_PicShow_Adapter adapter;

    /**
     * Index of the page to open once the pictures arrive; stays 0 when no picture's file name
     * appears in url.
     */
    private int currentItem = 0;

    Button btnSaveImage, btnShare;

    String InfoID, url, weburl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSubContentView(R.layout.wmh_newsdetails_picshow_activity);
        
        InfoID = getIntent().getStringExtra("InfoID");
        url = getIntent().getStringExtra("url");
        weburl = getIntent().getStringExtra("weburl");
        
        RelativeLayout llTopBar = (RelativeLayout) findViewById(R.id.llTopBar);
        llTopBar.setBackgroundColor(Color.BLACK);
        
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new WMH_NewsDetails_PicShow_Adapter(list, this);
        viewPager.setAdapter(adapter);
        
        btnSaveImage = (Button) findViewById(R.id.save);
        btnSaveImage.setOnClickListener(this);
        
        btnShare = (Button) findViewById(R.id.share);
        btnShare.setOnClickListener(this);
        
        getData();
    }
    
    public void getData() {
        HashMap<String, Object> params = getTaskParams();
        params.put("InfoID", InfoID);
        
        new Task_GetInfoImageWithContent(this, params, 1, true);
    }
    
    @Override
    public void refreshMain(int taskId, Object obj) {
        super.refreshMain(taskId, obj);
        if (taskId == 1) {
            if (checkTaskMsg(obj)) {
                // The fetched list is a new object, so both this field and the adapter's reference
                // are replaced; onClick reads this field to find the current picture.
                list = (List<NewsPicModel>) getTaskData(obj);
                
                // First match wins: with url ending in "/b.jpg" and AttFileNames "a.jpg", "b.jpg",
                // currentItem becomes 1.
                for (int i = 0; i < list.size(); i++) {
                    if (url.contains(list.get(i).AttFileName)) {
                        currentItem = i;
                        break;
                    }
                }
                
                // Without reassigning adapter.list the adapter would keep the empty list it was
                // built with and show no pages.
                adapter.list = list;
                adapter.notifyDataSetChanged();
                
                // Set after notifyDataSetChanged, since the pager cannot move to a page it does
                // not yet know about.
                viewPager.setCurrentItem(currentItem);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        // Before the images arrive, or when their request failed, there is nothing to save or share.
        if (v == btnSaveImage && !list.isEmpty()) {
            saveImage(list.get(viewPager.getCurrentItem()).AttUrl);
        }
        else if (v == btnShare && !list.isEmpty()) {
            shareImage(list.get(viewPager.getCurrentItem()).Content, list.get(viewPager.getCurrentItem()).AttUrl);
        }
    }
    
    public void saveImage(String url) {
        // Download target folder; the callback reports success only by whether a bitmap came back.
        String savepath = ApplicationUtils.getAttachStoragePath() + "/" + "newspic/";
        SaveImage.getInstance().loadImage(url, savepath, new SaveImage.SaveImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String tag) {
                if (bitmap != null) {
                    ToastUtil.toastShort(WMH_NewsDetail_PicShow_Activity.this, "保存成功");
                }
                else {
                    ToastUtil.toastShort(WMH_NewsDetail_PicShow_Activity.this, "保存失败");
                }
            }
        });
    }
    
    /**
     * Shares the picture only after it is saved locally, because the share dialog is given a file
     * path rather than the image URL.
     */
    public void shareImage(final String title, final String pathurl) {
        String savepath = ApplicationUtils.getAttachStoragePath() + "/" + "newspic/";
        SaveImage.getInstance().loadImage(pathurl, savepath, new SaveImage.SaveImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String tag) {
                
                if (bitmap != null) {
                    String path = tag + pathurl.substring(pathurl.lastIndexOf("/"), pathurl.length());
                    // When the download yields no bitmap, nothing is shown and no message appears.
                    showShare(title + ";" + weburl, path);
                }
            }
        });
    }
    
    private void showShare(String messsage, String path) {

        // Title and web URL arrive joined by ';'. For example, "Storm;w" splits to ["Storm", "w"].
        // The split is at the last ';', so a ';' inside the title stays in contents[0], and an
        // empty weburl gives an empty contents[1].
        String[] contents = messsage.split(";(?=[^;]*$)", -1);

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(contents[1]);
        // text是分享文本
        oks.setText("//分享" + getString(R.string.app_name) + ":" + contents[0] + "  " + contents[1]);
        oks.setImagePath(path);
        oks.setUrl(contents[1]);
        oks.setComment(getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(contents[1]);

        // 启动分享GUI
        oks.show(this);
    }
    
}
