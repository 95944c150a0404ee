/*
 * Shows a login form, checks that the account and password are not blank, and sends them through a
 * Task_LoginCheck background task tagged with TaskId_Login. The task's result comes back on the
 * main thread through refreshMain, which routes it by task id to dealLoginData. When the result is
 * accepted, dealLoginData stores the login flag, the raw response, the login id and the response's
 * userguid attribute with DBFrameUtil. It then opens the user detail screen and closes this one.
 * Focus listeners on the two inputs recolour each field's label and its three strip views.
 */
package com.quaralia.mobileframe.wmh.view.user;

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
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;

public class WMH_Login_Activity extends EpointPhoneActivity5 {

    /**
     * Passed to Task_LoginCheck and matched in refreshMain, so the two must agree for the login
     * result to reach dealLoginData.
     */
    final int TaskId_Login = 1;
    private TextView usernameTextView;
    private TextView passwordTextView;
    private EditText loginid_et;
    private EditText password_et;
    private Button loginButton;
    private TextView registerTextView;
    private TextView infoTextView;

    /**
     * Strip views are recoloured as a group: left1, center1 and right1 belong to the account
     * field, and left2, center2 and right2 belong to the password field.
     */
    private TextView left1;
    private TextView center1;
    private TextView right1;
    private TextView left2;
    private TextView center2;
    private TextView right2;

    // 初始化页面布局
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below come from this layout, so it has to be added before any
        // findViewById call.
        addSubContentView(R.layout.wmh_login_activity);
        setTopbarTitle("用户登录"); // 设置Topbar的标题
        usernameTextView = (TextView) findViewById(R.id.logintextview); // 获得帐号的提示文本框
        passwordTextView = (TextView) findViewById(R.id.passwordtextview); // 获得密码的提示文本框
        registerTextView = (TextView) findViewById(R.id.register_textview); // 获得注册的提示文本框
        infoTextView = (TextView) findViewById(R.id.shhp_info); // 获得登录的提示文本框
        infoTextView.setLineSpacing(8, 1); // 设置行间距
        // 点击注册类，事件委托
        registerTextView.setOnClickListener(this);

        left1 = (TextView) findViewById(R.id.left1);
        center1 = (TextView) findViewById(R.id.center1);
        right1 = (TextView) findViewById(R.id.right1);
        left2 = (TextView) findViewById(R.id.left2);
        center2 = (TextView) findViewById(R.id.center2);
        right2 = (TextView) findViewById(R.id.right2);

        loginid_et = (EditText) findViewById(R.id.loginname); // 获得用户输入的帐号
        loginid_et.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 添加帐号输入框的焦点改变事件
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus paints the label and all three strips in the highlight colour, and
                // losing focus returns the label to grey and the strips to lightgrey. setTextColor
                // needs the resolved colour value, while setBackgroundResource takes the resource
                // id.
                if (hasFocus) {
                    usernameTextView.setTextColor(getResources().getColor(R.color.wmh_login_text)); //设置帐号提示文字为高亮颜色
                    left1.setBackgroundResource(R.color.wmh_login_text);
                    center1.setBackgroundResource(R.color.wmh_login_text);
                    right1.setBackgroundResource(R.color.wmh_login_text);
                } else {
                    usernameTextView.setTextColor(getResources().getColor(R.color.grey)); //设置帐号提示文字颜色变灰
                    left1.setBackgroundResource(R.color.lightgrey);
                    center1.setBackgroundResource(R.color.lightgrey);
                    right1.setBackgroundResource(R.color.lightgrey);
                }
            }
        });
        password_et = (EditText) findViewById(R.id.loginps); // 获得用户输入的密码
        password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {//添加密码输入框焦点改变事件
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same highlight and grey switch as the account field, applied to the password
                // label and the second row of strips.
                if (hasFocus) {
                    passwordTextView.setTextColor(getResources().getColor(R.color.wmh_login_text));//设置密码提示文字为高亮颜色
                    left2.setBackgroundResource(R.color.wmh_login_text);
                    center2.setBackgroundResource(R.color.wmh_login_text);
                    right2.setBackgroundResource(R.color.wmh_login_text);
                } else {
                    passwordTextView.setTextColor(getResources().getColor(R.color.grey));//设置密码提示文字颜色变灰
                    left2.setBackgroundResource(R.color.lightgrey);
                    center2.setBackgroundResource(R.color.lightgrey);
                    right2.setBackgroundResource(R.color.lightgrey);
                }
            }
        });
        loginButton = (Button) findViewById(R.id.login); //登录按钮
        // The login button and the register text share one listener, and onClick tells them apart
        // by reference.
        loginButton.setOnClickListener(this); // 登录事件
    }

    /*
     *主线程从子线程任务获得数据刷新界面
     */
    @Override
    public void refreshMain(int taskId, Object obj) {
        super.refreshMain(taskId, obj);

        // Only TaskId_Login has handling of its own; any other id gets only the superclass
        // handling.
        switch (taskId) {
            case TaskId_Login: // 登录
                dealLoginData(obj); // 处理登录返回的数据
                break;
        }
        super.refreshMain(taskId, obj);
    }

    /*
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        // super.onClick still runs after either branch, and it also runs for views that match
        // neither branch.
        if (v == loginButton) {
            // 登录
            login();
        } else if (v == registerTextView) {
            // 注册
            startActivity(new Intent(WMH_Login_Activity.this,
                    WMH_User_Register_Activity.class));
        }
        super.onClick(v);
    }

    /**
     * 登录
     */
    private void login() {
        // Nothing is sent when checkData fails. Values are trimmed, so an account typed as "  abc
        // " is sent as "abc".
        if (checkData()) { // 检查数据是否为空
            HashMap<String, Object> params = getTaskParams(); // 获得任务参数
            // 用户登录id
            params.put("loginid", loginid_et.getText().toString().trim());
            params.put("password", password_et.getText().toString().trim()); // 用户登录密码
            // The activity and TaskId_Login are handed to the task, and refreshMain uses that id
            // to pick out the task's result.
            new Task_LoginCheck(WMH_Login_Activity.this, params, TaskId_Login,
                    true);
        }
    }

    /**
     * 登录数据验证
     *
     * @return
     */
    private boolean checkData() {
        // The account is checked before the password, so when both are empty only the account
        // field shows an error. Because of trim, input of only spaces counts as empty.
        boolean flag = false;

        if (TextUtils.isEmpty(loginid_et.getText().toString().trim())) {
            loginid_et.setError("帐号不为空！");
            loginid_et.setFocusable(true);
        } else if (TextUtils.isEmpty(password_et.getText().toString().trim())) {
            password_et.setError("密码不为空！");
            password_et.setFocusable(true);
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * 解析登录任务返回的数据
     *
     * @param obj
     */
    private void dealLoginData(Object obj) {
        // Nothing is stored and no navigation happens unless checkTaskMsg accepts the result.
        if (checkTaskMsg(obj)) { // 检验返回的任务信息
            if (checkTaskMsg(obj)) { // 检验任务返回的数据
                ToastUtil.toastShort(WMH_Login_Activity.this, "登录成功!");

                // The detail screen reads "isLogin" = "1" and then loads its data from USERINFO,
                // which holds the whole response string, instead of from the intent extra.
                DBFrameUtil.setConfigValue("isLogin", "1");
                DBFrameUtil.setConfigValue(WMH_ConfigKey.USERINFO, obj.toString());

                DBFrameUtil.setConfigValue("loginid", loginid_et.getText().toString().trim());
                // userguid is read as an XML attribute of the response string.
                DBFrameUtil.setConfigValue("userguid", StringHelp.getXMLAtt(obj.toString(), "userguid"));

                Intent intent = new Intent(WMH_Login_Activity.this, WMH_User_Detail_Activity.class);
                // The response also travels as the "bs" extra. finish then removes the login form,
                // so pressing Back on the detail screen does not return to it.
                intent.putExtra("bs", obj.toString());
                intent.putExtra("viewtitle", "用户详情");
                startActivity(intent);
                finish();
            }
        }
    }
}
