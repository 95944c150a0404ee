/*
 * Settings screen with seven rows, each wired to this activity's onClick, which dispatches on the
 * clicked view reference. The rows open the about page, a feedback dialog, an update check, the
 * store screen, a news list for category "075", a fixed web page, or the share-download screen.
 * The update check and the feedback submission run as tasks. refreshMain here only acts on the
 * update task's id 5556, showing a toast when that result equals the empty string. The version
 * label shows the installed version name, for example "(V2.1)" for "2.1".
 */
package com.quaralia.mobileframe.wmh.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.v5.frame.Task_QuestionFeedback;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.about.EAD_About_Activity;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_CheckUpdate;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsList_Activity;
import com.quaralia.mobileframe.wmh.view.wdsc.WMH_XinYi_Store_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;

public class WMH_SettingNew_Activity extends EpointPhoneActivity5 {

	private RelativeLayout aboutusLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout storeLayout;
	private RelativeLayout xxtsLayout;
	private RelativeLayout wyjcLayout;
	private RelativeLayout fxxzLayout;
	private RelativeLayout userresponseLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addSubContentView(R.layout.wmh_setting2_activity);
		setTopbarTitle("系统设置");

		aboutusLayout = (RelativeLayout) findViewById(R.id.rl_more_about_us);
		userresponseLayout = (RelativeLayout) findViewById(R.id.rl_user_reponse);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
		storeLayout = (RelativeLayout) findViewById(R.id.rl_more_wdsc);
		xxtsLayout = (RelativeLayout) findViewById(R.id.rl_more_xxts);
		wyjcLayout = (RelativeLayout) findViewById(R.id.rl_more_wyjc);
		fxxzLayout = (RelativeLayout) findViewById(R.id.rl_more_fxxz);

		fxxzLayout.setOnClickListener(this);
		wyjcLayout.setOnClickListener(this);
		xxtsLayout.setOnClickListener(this);
		storeLayout.setOnClickListener(this);
		aboutusLayout.setOnClickListener(this);
		userresponseLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);

		((TextView) findViewById(R.id.version)).setText("(V"+PhoneHelp.getVersionName(WMH_SettingNew_Activity.this)+")");
	}

	@Override
	public void onClick(View v) {
		// The superclass handles the click first; views that match none of the rows fall through
		// without further action here.
		super.onClick(v);
		if (v == aboutusLayout) {
			aboutus();
		} else if (v == userresponseLayout) {
			userresponse();
		} else if (v == updateLayout) {
			update();
		} else if(v== storeLayout){
			startActivity(new Intent(WMH_SettingNew_Activity.this, WMH_XinYi_Store_Activity.class));
		}else if(v== xxtsLayout){
			Intent intent=new Intent(this, WMH_NewsList_Activity.class);
			// Reuses the general news list for category "075", with the screen title passed as
			// viewtitle.
			intent.putExtra("CateNum", "075");
			intent.putExtra("viewtitle", "消息推送");
			startActivity(intent);
		}else if(v== wyjcLayout){
			Intent intent=new Intent(this, WMH_MainXinYiDetail_Activity.class);
			// The fixed page opens in the detail activity, which receives the address as "url".
			intent.putExtra("url", "http://www.city-portal.example/site/065/");
			intent.putExtra("viewtitle",  "我要纠错");
			startActivity(intent);
		}else if(v==fxxzLayout){
			startActivity(new Intent(this, WMH_XinYi_FXXZ_Activity.class));
		}
	}

	/*
	 * 检查更新
	 */
	private void update() {
		// Id 5556 has to match the check in refreshMain, otherwise the "already latest" toast
		// never appears.
		new Task_CheckUpdate(WMH_SettingNew_Activity.this, getTaskParams(),
				5556, false);
	}

	/*
	 * 提交反馈
	 */
    private static final int QuestionFeedbackTask = 2;
	/**
	 * Opens an input dialog. An empty entry gets a toast and is not sent; any other text is sent
	 * as feedbackcontent under QuestionFeedbackTask.
	 */
	private void userresponse() {
        UIUtils.showInputDialog(WMH_SettingNew_Activity.this, "反馈", "提交", new UIUtils.IEpointInputDialog() {
			@Override
			public void submit(String text) {
				// Only an exactly empty string is rejected; text made only of spaces is still
				// submitted.
				if(text.equals("")){
					ToastUtil.toastShort(WMH_SettingNew_Activity.this, "反馈内容不能为空!");
				}else{
					HashMap<String, Object> params = getTaskParams();
					params.put("feedbackcontent", text);
					new Task_QuestionFeedback(WMH_SettingNew_Activity.this, params,QuestionFeedbackTask, false);
				}
			}
		});
	}

	/*
	 * 关于我们
	 */
	private void aboutus() {
		Intent aboutUs = new Intent(WMH_SettingNew_Activity.this, EAD_About_Activity.class);
		startActivity(aboutUs);
	}

	@Override
	public void refreshMain(int TaskId, Object result) {
		super.refreshMain(TaskId, result);

		// 5556：检查更新任务，返回空表示已是最新版本
		if (TaskId == 5556 && result.equals("")) {
			Toast.makeText(WMH_SettingNew_Activity.this, "已经是最新版本！", Toast.LENGTH_LONG).show();
		}
	}
}
