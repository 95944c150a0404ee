/*
 * Settings home screen that shows the last sync time, app version and notification status. Taps
 * are routed to sync, feedback, update check, about and notification settings. Displayed values
 * are reloaded in onResume, so changes made on the notification screen appear when the user
 * returns. Background tasks report back through refreshMain by task id, and quitLogin logs the
 * user out and stops whichever push channel is configured.
 */
package com.quaralia.mobileframe.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.frame.Task_CheckUpdate;
import com.quaralia.androidmobile.v5.frame.Task_QuestionFeedback;
import com.quaralia.androidmobile.v5.syn.SynTask;
import com.quaralia.mobileframe.service.Utils;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.about.EAD_About_Activity;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.wmh.view.user.WMH_Login_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;

/**
 * 设置首页
 * 
 * 
 */
public class EAD_Setting_Activity extends EpointPhoneActivity5 {

	/**
	 * Task ids matched in refreshMain; the update check uses the literal 5556 in both onClick and
	 * refreshMain instead of a constant.
	 */
	private static final int synTaskId = 1; // 同步
	private static final int QuestionFeedbackTask = 2; // 问题反馈

	private Button btQuitApp;// 成员变量加控件

	private RelativeLayout rlSjtbBlock;
	private RelativeLayout rlWtfkBlock;
	private RelativeLayout rlRjgxBlock;
	private RelativeLayout rlHcqlBlock;
	private RelativeLayout rlAbout;
	private RelativeLayout rlXxtzBlock;
	private TextView tvSjtbInfo;// 上次同步时间
	private TextView tvZtysInfo;// 当前主题颜色
	private TextView tvHcqlInfo;// 缓存清理大小
	private TextView tvRjsjInfo;// 当前软件版本号
	private TextView tvNotificationInfo;// 消息通知开关状态显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (ApplicationUtils.isPhone()) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_setting_activity);

		btQuitApp = (Button) findViewById(R.id.btQuitApp); // 初始化部分
		btQuitApp.setOnClickListener(this);// 控件事件设置
		
		tvSjtbInfo = (TextView) findViewById(R.id.tvSjtbInfo);
		tvZtysInfo = (TextView) findViewById(R.id.tvZtysInfo);
		tvHcqlInfo = (TextView) findViewById(R.id.tvHcqlInfo);
		tvRjsjInfo = (TextView) findViewById(R.id.tvRjsjInfo);

		rlSjtbBlock = (RelativeLayout) findViewById(R.id.rlSjtbBlock);
		rlSjtbBlock.setOnClickListener(this);
		rlWtfkBlock = (RelativeLayout) findViewById(R.id.rlWtfkBlock);
		rlWtfkBlock.setOnClickListener(this);
		rlRjgxBlock = (RelativeLayout) findViewById(R.id.rlRjgxBlock);
		rlRjgxBlock.setOnClickListener(this);
		rlHcqlBlock = (RelativeLayout) findViewById(R.id.rlHcqlBlock);
		rlHcqlBlock.setOnClickListener(this);
		rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(this);
		
		tvNotificationInfo=(TextView) findViewById(R.id.tvNotificationInfo);
		rlXxtzBlock=(RelativeLayout) findViewById(R.id.rlXxtzBlock);
		rlXxtzBlock.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only after creation.
		refreshInfoData();
	}

	private void refreshInfoData() {
		tvSjtbInfo.setText(DBFrameUtil.getConfigValue("dsTime"));
		tvRjsjInfo.setText(PhoneHelp.getVersionName(this));
		String AndroidPushType=DBFrameUtil.getConfigValue("AndroidPushType");
		// This check uses contains, so a value such as "12" shows the notification row, while
		// quitLogin compares with equals and stops neither push channel for that value.
		if(AndroidPushType.contains("1") ||AndroidPushType.contains("2") ){
			String notificationEnable=DBFrameUtil.getConfigValue("messageNotification");
			tvNotificationInfo.setText(notificationEnable.equals("1")?"开启":"关闭");
		}else{
			rlXxtzBlock.setVisibility(View.GONE);
			// The ivXXTS view is hidden together with the row when no "1" or "2" push type is
			// configured.
			findViewById(R.id.ivXXTS).setVisibility(View.GONE);
		}
		
	}

	/**
	 * Static, so that any Context can trigger the logout.
	 */
	public static void quitLogin(Context con) {
		// The close broadcast is sent first; the stored password hash and login id are cleared
		// before the login screen is started.
		con.sendBroadcast(new Intent(ApplicationUtils.getCloseAppBroadcastReceiverName()));// 发布退出程序广播命令
		Intent intent = new Intent(con, WMH_Login_Activity.class); // 用最简单刚方法回到登录界面
		DBFrameUtil.setConfigValue("psw_md5", "");
		DBFrameUtil.setConfigValue("loginid", "");
		con.startActivity(intent);
		String AndroidPushType=DBFrameUtil.getConfigValue("AndroidPushType");
		// Only the exact values "1" and "2" stop a push channel; for "2" the bind state kept by
		// Utils is also set to false.
		if(AndroidPushType.equals("1") ){
//			mqtt 服务关闭
			con.sendBroadcast(new Intent(ApplicationUtils.getStopMqttServiceReceiver()));
		}else if(AndroidPushType.equals("2")){
//			百度推送解绑
			PushManager.stopWork(con);
			Utils.setBind(con,false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v==btQuitApp){
			quitLogin(this);
		}else if(v==rlSjtbBlock){
			// The sync result arrives in refreshMain under synTaskId.
			new SynTask(this, this.getTaskParams(), synTaskId, true);
		}else if(v==rlWtfkBlock){
			UIUtils.showInputDialog(this,"反馈","提交", new UIUtils.IEpointInputDialog(){
				@Override
				public void submit(String text) {
					// Empty feedback is refused with a toast; any other text is sent under the
					// "feedbackcontent" key.
					if(text.equals("")){
						ToastUtil.toastShort(EAD_Setting_Activity.this,"反馈内容不能为空!");
					}else{
						HashMap<String, Object> params=getTaskParams();
						params.put("feedbackcontent", text);
						new Task_QuestionFeedback(EAD_Setting_Activity.this,params,QuestionFeedbackTask,false);
					}
				}
			});
		}
		else if (v == rlRjgxBlock) {
			// The result is checked in refreshMain, where an empty string means no newer version
			// exists.
			new Task_CheckUpdate(this, getTaskParams(), 5556, false);
		} else if (v == rlHcqlBlock) {
			Toast.makeText(this, "清理完成！", Toast.LENGTH_SHORT).show();
		} else if (v == rlAbout) {
			Intent intent = new Intent(this, EAD_About_Activity.class);
			startActivity(intent);
		} else if (v == rlXxtzBlock) {
			Intent intent = new Intent(this, EAD_NotificationSetting_Activity.class);
			startActivity(intent);
		}
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == synTaskId) {
			// Reloads the displayed values after a sync, including the "dsTime" last-sync time.
			refreshInfoData();
		} else if (taskId == 5556) {
			// Only an empty result shows the "already the latest version" toast; any other result
			// gets no handling here.
			if (obj.equals("")) {
				Toast.makeText(this, "已经是最新版本！", Toast.LENGTH_LONG).show();
			}
		}
	}

}
