/*
 * A registration form whose click handler checks every required field in order and then calls
 * register. register sends the login id, name, password, phone, email and address through
 * Task_UserRegister. The result returns in refreshMain under TaskId_Register. When checkTaskMsg
 * accepts it, a toast is shown and the screen closes, which brings back the previous screen, such
 * as the login screen that opens this one.
 */
package com.quaralia.mobileframe.wmh.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.bizlogic.user.Task_UserRegister;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WMH_User_Register_Activity extends EpointPhoneActivity5 {

    /**
     * Matched in refreshMain to recognise the result of the registration task.
     */
    public static final int TaskId_Register = 1;
    EditText loginid_et;
    EditText name_et;
    EditText password_et;
    EditText password2_et;
    EditText email_et;
    EditText phone_et;
    EditText address_et;
    Button registerBtn;

    /*
     * 初始化布局
     * @param Bundle savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSubContentView(R.layout.wmh_register_activity);
        setTopbarTitle("用户注册");

        loginid_et = (EditText) findViewById(R.id.loginid_et);
        name_et = (EditText) findViewById(R.id.name_et);
        password_et = (EditText) findViewById(R.id.password_et);
        password2_et = (EditText) findViewById(R.id.password2_et);
        email_et = (EditText) findViewById(R.id.email_et);
        address_et = (EditText) findViewById(R.id.address_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);
    }

    /*
     * 主线程从子线程任务获得数据刷新界面
     * @param int taskId,Object obj
     */
    @Override
    public void refreshMain(int taskId, Object obj) {
        super.refreshMain(taskId, obj);

        switch (taskId) {
            case TaskId_Register: //用户注册
                // The form stays open unless checkTaskMsg accepts the result, so the entered data
                // remains for another try.
                if (checkTaskMsg(obj)) {
                    if (checkTaskMsg(obj)) {
                        ToastUtil.toastShort(WMH_User_Register_Activity.this, "注册成功!");
                        finish();
                    }
                }
                break;
        }
    }

    /*
     * 事件监听
     * @param View v
     */
    @Override
    public void onClick(View v) {
        // The order is login id, name, password, confirmation, password match, phone not empty,
        // then phone format. Each failure shows a toast and returns, which skips both register and
        // super.onClick. Email and address are optional.
        if (v == registerBtn) {
            if (TextUtils.isEmpty(loginid_et.getText())) {
                ToastUtil.toastShort(WMH_User_Register_Activity.this, "登陆账号不能为空!");
                return;
            } else if (TextUtils.isEmpty(name_et.getText())) {
                ToastUtil.toastShort(WMH_User_Register_Activity.this, "昵称不能为空!");
                return;
            } else if (TextUtils.isEmpty(password_et.getText())) {
                ToastUtil.toastShort(WMH_User_Register_Activity.this, "密码不能为空!");
                return;
            } else if (TextUtils.isEmpty(password2_et.getText())) {
                ToastUtil.toastShort(WMH_User_Register_Activity.this, "确认密码不能为空!");
                return;
            } else if (!(password_et.getText().toString()).equals(password2_et.getText().toString())) {
                ToastUtil.toastShort(WMH_User_Register_Activity.this, "两次密码不一样!");
                return;
            } else if (TextUtils.isEmpty(phone_et.getText())) {
                ToastUtil.toastShort(WMH_User_Register_Activity.this, "手机号码不能为空!");
                return;
            } else if (!IsMobilePhone(phone_et.getText().toString())) {
                ToastUtil.toastShort(WMH_User_Register_Activity.this, "手机号码格式不对!");
                return;
            }

            register();
        }

        super.onClick(v);
    }

    /************
     * 验证手机号是否合法
     */
    public boolean IsMobilePhone(String phone) {
        // Same rule as the edit screen: exactly eleven digits with a leading 1, over the whole
        // string. "13800000000" passes, and "1380000000" fails.
        Pattern pattern = Pattern.compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /***********
     * 用户注册
     */
    private void register() {
        HashMap<String, Object> params = getTaskParams(); // 获取任务参数

        // Values are sent untrimmed, and empty email or address strings are sent as they are. The
        // confirmation field is not sent.
        params.put("loginid", loginid_et.getText().toString());
        params.put("name", name_et.getText().toString());
        params.put("password", password_et.getText().toString()); // 参数
        params.put("phone", phone_et.getText().toString());
        params.put("email", email_et.getText().toString());
        params.put("address", address_et.getText().toString());

        // TaskId_Register tags the result for the matching case in refreshMain.
        new Task_UserRegister(WMH_User_Register_Activity.this, params,
                TaskId_Register, true);
    }
}
