/*
 * Shows a login form with an account field and a password field and checks that neither is blank
 * after trimming. It then sends both values to a Task_LoginCheck task tagged with TaskId_Login.
 * Replies come back through refreshMain, which passes results for that id to dealLoginData. When
 * checkTaskMsg accepts a reply, the reply and the account are saved with DBFrameUtil, and the user
 * detail screen replaces this one. Focus listeners recolour each field's label and underline, and
 * the register link opens the registration screen.
 */
package com.quaralia.mobileframe.wmh.view.main.tab_viewpager.tabitems;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.user.Task_LoginCheck;
import com.quaralia.mobileframe.wmh.view.user.WMH_User_Detail_Activity;
import com.quaralia.mobileframe.wmh.view.user.WMH_User_Register_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;

/**
 * 用户登录
 */
public class WMH_TabViewPager2_Activity extends EpointPhoneActivity5 {

	
	private TextView usernameTextView, passwordTextView;//输入框描述
	private TextView registerTextView;
	private Button loginButton;//登錄按鈕
	/**
	 * These form the underline of each field: set 1 belongs to the account field and set 2 to the
	 * password field. The three views of a set change colour together.
	 */
	private	TextView left1,center1,right1;
	private TextView left2,center2,right2;
	private TextView infoTextView;
	private EditText loginid_et,password_et;

	/**
	 * Passed to Task_LoginCheck and matched in refreshMain to recognise which result is the login
	 * reply.
	 */
	final int TaskId_Login = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSubContentView(R.layout.wmh_login_activity);
		setTopbarTitle("用户登录");
		getLlTopBar().setVisibility(View.GONE);
		
		usernameTextView=(TextView)findViewById(R.id.logintextview);
		passwordTextView=(TextView)findViewById(R.id.passwordtextview);
		
		registerTextView=(TextView)findViewById(R.id.register_textview);
		infoTextView=(TextView)findViewById(R.id.shhp_info);
		infoTextView.setLineSpacing(8, 1);//设置中间行间距
		// The activity itself handles taps on the register link and the login button, in onClick.
		registerTextView.setOnClickListener(this);
		
		left1=(TextView)findViewById(R.id.left1);
		center1=(TextView)findViewById(R.id.center1);
		right1=(TextView)findViewById(R.id.right1);
		left2=(TextView)findViewById(R.id.left2);
		center2=(TextView)findViewById(R.id.center2);
		right2=(TextView)findViewById(R.id.right2);
		
		loginid_et=(EditText)findViewById(R.id.loginname);
		// When focused, the label and underline take wmh_login_text; when unfocused, the label
		// turns grey and the underline lightgrey. The password field below repeats this with its
		// own set of views.
		loginid_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					usernameTextView.setTextColor(getResources().getColor(R.color.wmh_login_text));
					left1.setBackgroundResource(R.color.wmh_login_text);
					center1.setBackgroundResource(R.color.wmh_login_text);
					right1.setBackgroundResource(R.color.wmh_login_text);
				}else {
					usernameTextView.setTextColor(getResources().getColor(R.color.grey));
					left1.setBackgroundResource(R.color.lightgrey);
					center1.setBackgroundResource(R.color.lightgrey);
					right1.setBackgroundResource(R.color.lightgrey); 
				}
			}
		});

		password_et=(EditText)findViewById(R.id.loginps);
		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordTextView.setTextColor(getResources().getColor(R.color.wmh_login_text));
					left2.setBackgroundResource(R.color.wmh_login_text);
					center2.setBackgroundResource(R.color.wmh_login_text);
					right2.setBackgroundResource(R.color.wmh_login_text);
				}else {
					passwordTextView.setTextColor(getResources().getColor(R.color.grey));
					left2.setBackgroundResource(R.color.lightgrey);
					center2.setBackgroundResource(R.color.lightgrey);
					right2.setBackgroundResource(R.color.lightgrey); 			
				}
			}
		});

		loginButton=(Button)findViewById(R.id.login);
		loginButton.setOnClickListener(this);
	}	


	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// Results for any other task id fall through the switch and reach only the parent handler.
		switch (taskId) {
		case TaskId_Login:
			dealLoginData(obj);
			break;
		}
		super.refreshMain(taskId, obj);
	}
	public void onClick(View v) {
		// Views are compared by identity, so only the login button and the register link act here.
		// Every click is still passed on to the parent class afterwards.
		if (v == loginButton) {
			login();
		} else if (v == registerTextView) {
			startActivity(new Intent(this, WMH_User_Register_Activity.class));
		} 
		super.onClick(v);
	}	
	

	private void login() {
		// Nothing is sent when checkData returns false. Both values are trimmed before they go
		// into the task parameters, so " bob " is sent as "bob".
		if (checkData()) {
			HashMap<String, Object> params = getTaskParams();
			params.put("loginid", loginid_et.getText().toString().trim());
			params.put("password", password_et.getText().toString().trim());
			new Task_LoginCheck(this, params, TaskId_Login, true);
		}
	}

	/**
	 * 为空判断
	 */
	private boolean checkData() {
		boolean res = false;
		// The account is checked first, so when both fields are empty only the account field shows
		// an error. Whitespace-only input counts as empty because of trim.
		if (TextUtils.isEmpty(loginid_et.getText().toString().trim())) {
			loginid_et.setError("帐号不为空！");
			loginid_et.setFocusable(true);
		} else if (TextUtils.isEmpty(password_et.getText().toString().trim())) {
			password_et.setError("密码不为空！");
			password_et.setFocusable(true);
		} else {
			res = true;
		}

		return res;
	}


	/**
	 * The account is read back from the field when the reply arrives, so the field's current
	 * trimmed text is what gets stored as loginid. The whole reply string is stored under USERINFO
	 * and passed to the detail screen as the "bs" extra.
	 */
	private void dealLoginData(Object obj) {
		if (checkTaskMsg(obj)) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "登录成功!");
				DBFrameUtil.setConfigValue("isLogin", "1");
				DBFrameUtil.setConfigValue(WMH_ConfigKey.USERINFO, obj.toString());
				DBFrameUtil.setConfigValue("loginid", loginid_et.getText().toString().trim());
				// The stored userguid is whatever StringHelp.getXMLAtt reads under that name from
				// the reply text.
				DBFrameUtil.setConfigValue("userguid", StringHelp.getXMLAtt(obj.toString(), "userguid"));
			
				Intent intent = new Intent(this, WMH_User_Detail_Activity.class);
				intent.putExtra("bs", obj.toString());
				intent.putExtra("viewtitle", "用户详情");
				startActivity(intent);
				// Closing this screen after starting the detail screen keeps Back from returning
				// to the login form.
				finish();
			}
		}
	}
}
