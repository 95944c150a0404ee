/*
 * Shows a profile form filled in from the "bs" response string and the stored login id, checks it,
 * and sends every field through Task_ModityRegister. Name, email, phone and address come from XML
 * attributes of bs, and the password fields start empty. onClick calls useredit only after
 * checkData passes. The result returns in refreshMain under TaskId_useredit. When checkTaskMsg
 * accepts it, a toast is shown and the screen closes.
 */
package com.quaralia.mobileframe.wmh.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.bizlogic.user.Task_ModityRegister;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WMH_User_Edit_Activity extends EpointPhoneActivity5 {

    /**
     * Matched in refreshMain to recognise the result of the profile update task.
     */
    public static final int TaskId_useredit = 1;

    EditText loginid_et; //登陆账号
    EditText name_et; //昵称
    EditText password_et; //登陆密码
    EditText password2_et; //确认密码
    EditText email_et; //邮箱
    EditText phone_et; //手机号
    EditText address_et; //地址
    Button usereditBtn;

    String bs;

    /*
     * 初始化布局
     * @param Bundle savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSubContentView(R.layout.wmh_useredit_activity); //加载页面布局

        loginid_et = (EditText) findViewById(R.id.loginid_et); // 获取控件
        name_et = (EditText) findViewById(R.id.name_et);
        password_et = (EditText) findViewById(R.id.password_et);
        password2_et = (EditText) findViewById(R.id.password2_et);
        email_et = (EditText) findViewById(R.id.email_et);
        address_et = (EditText) findViewById(R.id.address_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        usereditBtn = (Button) findViewById(R.id.edit_btn);
        usereditBtn.setOnClickListener(this);

        // The detail screen passes the response string it displayed as "bs", and it is parsed
        // below.
        bs = getIntent().getStringExtra("bs");

        String name = StringHelp.getXMLAtt(bs, "name");
        String email = StringHelp.getXMLAtt(bs, "email");
        String phone = StringHelp.getXMLAtt(bs, "phone");
        String address = StringHelp.getXMLAtt(bs, "address");

        // The login id comes from config rather than from bs.
        loginid_et.setText(DBFrameUtil.getConfigValue("loginid"));
        name_et.setText(name);
        email_et.setText(email);
        phone_et.setText(phone);
        address_et.setText(address);
    }

    /*
     * 主线程从子线程任务获得数据刷新界面
     * @param int taskId,Object obj
     */
    @Override
    public void refreshMain(int taskId, Object obj) {
        super.refreshMain(taskId, obj);

        switch (taskId) {
            case TaskId_useredit: //用户编辑异步任务
                // The form stays open unless checkTaskMsg accepts the result.
                if (checkTaskMsg(obj)) {
                    if (checkTaskMsg(obj)) {
                        ToastUtil.toastShort(WMH_User_Edit_Activity.this, "修改成功!");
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
        if (v == usereditBtn) {
            if (checkData()) { // 验证输入数据的合法性
                useredit();
            }
        }

        super.onClick(v);
    }

    /*
     * 验证输入数据的合法性
     */
    private boolean checkData() {
        boolean flag = false;

        // The checks run in order (login id, name, password, phone not empty, then phone format),
        // and the first failure shows its toast and returns false. Email, address and the second
        // password field are not checked, so they may be empty.
        if (TextUtils.isEmpty(loginid_et.getText())) {
            ToastUtil.toastShort(WMH_User_Edit_Activity.this, "登陆账号不能为空!");
        } else if (TextUtils.isEmpty(name_et.getText())) {
            ToastUtil.toastShort(WMH_User_Edit_Activity.this, "昵称不能为空!");
        } else if (TextUtils.isEmpty(password_et.getText())) {
            ToastUtil.toastShort(WMH_User_Edit_Activity.this, "原密码不能为空!");
        } else if (TextUtils.isEmpty(phone_et.getText())) {
            ToastUtil.toastShort(WMH_User_Edit_Activity.this, "手机号码不能为空!");
        } else if (!IsMobilePhone(phone_et.getText().toString())) {
            ToastUtil.toastShort(WMH_User_Edit_Activity.this, "手机号码格式不对!");
        } else {
            flag = true;
        }

        return flag;
    }

    /*
     * 验证手机号是否合法
     */
    public boolean IsMobilePhone(String phone){
        // The pattern requires exactly eleven digits starting with 1, and matches() tests the
        // whole string. For example, "13800000000" passes, while "1380000000" (ten digits) and
        // "+8613800000000" fail.
        Pattern pattern=Pattern.compile("1[0-9]{10}");
        Matcher matcher=pattern.matcher(phone);
        return matcher.matches();
    }


    /*
     * 修改用户信息
     */
    private void useredit() {
        HashMap<String, Object> params = getTaskParams(); // 获取任务参数

        // Values are sent untrimmed. The second password field is not sent.
        params.put("loginid", loginid_et.getText().toString());
        params.put("name", name_et.getText().toString());
        params.put("password", password_et.getText().toString()); // 参数
        params.put("phone", phone_et.getText().toString());
        params.put("email", email_et.getText().toString());
        params.put("address", address_et.getText().toString());

        // TaskId_useredit tags the result for the matching case in refreshMain.
        new Task_ModityRegister(WMH_User_Edit_Activity.this, params,
                TaskId_useredit, true); // 建立修改用户信息异步任务
    }
}
