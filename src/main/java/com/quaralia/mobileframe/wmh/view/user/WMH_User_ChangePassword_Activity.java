/*
 * Changes the password of the stored account. The account field is filled from the "loginid"
 * config value that the login screen saves. onClick runs checkData and only then calls useredit,
 * which sends the login id, old password and new password through Task_changePwb. The task's
 * result returns in refreshMain under TaskId_useredit. When checkTaskMsg accepts it, a toast is
 * shown and the screen closes.
 */
package com.quaralia.mobileframe.wmh.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.bizlogic.user.Task_changePwb;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;

public class WMH_User_ChangePassword_Activity extends EpointPhoneActivity5 {

    /**
     * Matched in refreshMain to recognise the result of the password change task.
     */
    public static final int TaskId_useredit = 1;

    EditText loginid_et; //登陆账号
    EditText password_et; //新密码
    EditText oldpassword_et; //旧密码
    EditText password2_et; //确认密码
    Button commitButton;
    String bs;

    /*
     * 初始化布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSubContentView(R.layout.wmh_user_changepassword_activity); //加载页面布局

        loginid_et = (EditText) findViewById(R.id.loginid_et); // 获取控件
        password_et = (EditText) findViewById(R.id.password_et);
        oldpassword_et = (EditText) findViewById(R.id.oldpassword_et);
        password2_et = (EditText) findViewById(R.id.password2_et);

        commitButton = (Button) findViewById(R.id.edit_btn);
        commitButton.setOnClickListener(this);

        bs = getIntent().getStringExtra("bs");

        // Filled from the config value that dealLoginData on the login screen writes.
        loginid_et.setText(DBFrameUtil.getConfigValue("loginid"));
    }

    /*
     * 主线程获得子线程任务的数据刷新界面
     */
    @Override
    public void refreshMain(int taskId, Object obj) {
        super.refreshMain(taskId, obj);

        switch (taskId) {
            case TaskId_useredit: //修改密码异步任务
                // The screen stays open unless checkTaskMsg accepts the result.
                if (checkTaskMsg(obj)) {
                    if (checkTaskMsg(obj)) {
                        ToastUtil.toastShort(WMH_User_ChangePassword_Activity.this, "修改成功!");
                        finish();
                    }
                }
                break;
        }
    }

    /*
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        // Nothing is sent unless all checks in checkData pass, and super.onClick runs either way.
        if (v == commitButton) { // 判断触发事件的控件
            if (checkData()) { // 验证密码的合法性
                useredit();
            }
        }

        super.onClick(v);
    }

    /*
     * 验证输入的密码的合法性
     */
    private boolean checkData() {
        boolean flag = false;

        // The checks run in order (old password, new password, confirmation, then whether the two
        // match), and the first failure shows its toast and returns false. Nothing is trimmed, so
        // "abc" and "abc " count as a mismatch, and input of only spaces is not empty.
        if (TextUtils.isEmpty(oldpassword_et.getText())) {
            ToastUtil.toastShort(WMH_User_ChangePassword_Activity.this, "原密码不能为空!");
        } else if (TextUtils.isEmpty(password_et.getText())) {
            ToastUtil.toastShort(WMH_User_ChangePassword_Activity.this, "新密码不能为空!");
        } else if (TextUtils.isEmpty(password2_et.getText())) {
            ToastUtil.toastShort(WMH_User_ChangePassword_Activity.this, "确认密码不能为空!");
        } else if (!(password_et.getText().toString()).equals(password2_et.getText().toString())) {
            ToastUtil.toastShort(WMH_User_ChangePassword_Activity.this, "两次密码不一样!");
        } else {
            flag = true;
        }

        return flag;
    }

    /*
     * 修改密码
     */
    private void useredit() {
        HashMap<String, Object> params = getTaskParams(); // 获取任务参数
        // The confirmation is only compared and is never sent. The values go out exactly as typed.
        params.put("loginid", loginid_et.getText().toString());
        params.put("oldpassword", oldpassword_et.getText().toString());
        params.put("newpassword", password_et.getText().toString()); // 参数
        // TaskId_useredit tags the result so that refreshMain's case picks it up.
        new Task_changePwb(WMH_User_ChangePassword_Activity.this, params,
                TaskId_useredit, true); // 建立修改密码异步任务
    }
}
