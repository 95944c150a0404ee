/*
 * Shows the current user's name, phone, email and address, each read as an XML attribute of a
 * response string. When the "isLogin" config value is "1", the string comes from the USERINFO
 * entry saved at login; otherwise it comes from the "bs" extra. The right-hand top bar text opens
 * a two-item menu that leads to profile editing or to the password change, and both screens
 * receive the same string. The exit button sets "isLogin" to "0" and closes the screen.
 */
package com.quaralia.mobileframe.wmh.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.widget.dialog.QuickActionDialog;
import com.quaralia.mobileframe.xinyiwmh.R;

public class WMH_User_Detail_Activity extends EpointPhoneActivity5 {

    String bs;
    Button exitButton;
    TextView userinfo_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSubContentView(R.layout.wmh_userdetail_activity); //设置页面布局

        exitButton = (Button) findViewById(R.id.exit_btn);
        exitButton.setOnClickListener(this);

        // The right-hand top bar text becomes the "编辑" entry point, and onClick handles its
        // clicks.
        getTvTopBarRight().setVisibility(View.VISIBLE);
        getTvTopBarRight().setText("编辑");
        getTvTopBarRight().setOnClickListener(this);

        Intent intent = getIntent();

        // When the user is logged in, the stored config value is used even if a "bs" extra was
        // passed.
        if (DBFrameUtil.getConfigValue("isLogin").equals("1")) {
            bs = DBFrameUtil.getConfigValue(WMH_ConfigKey.USERINFO);
        } else {
            bs = intent.getStringExtra("bs");
        }

        String name = StringHelp.getXMLAtt(bs, "name");
        String email = StringHelp.getXMLAtt(bs, "email");
        String phone = StringHelp.getXMLAtt(bs, "phone");
        String address = StringHelp.getXMLAtt(bs, "address");


        this.userinfo_txt = (TextView) findViewById(R.id.userdetail_txt);


        // Each field is followed by a <br/>, and Html.fromHtml renders the result so each field
        // sits on its own line.
        String info = "";
        info += "姓名:" + name + "<br/>";
        info += "电话:" + phone + "<br/>";
        info += "邮件:" + email + "<br/>";
        info += "地址:" + address + "<br/>";
        userinfo_txt.setText(Html.fromHtml(info));
    }

    @Override
    public void onClick(View v) {
        // The same bs string is forwarded to both target screens, and they parse their fields from
        // it.
        if (v == getTvTopBarRight()) {
            new QuickActionDialog(this, v,
                    new String[]{"   用户编辑   ", "   修改密码   "},
                    new QuickActionDialog.OnItemClickListener() {

                        @Override
                        public void onClick(int position) {
                            // Position 1 is the second entry, "修改密码", which opens the password
                            // change screen. Any other position, including 0, opens the edit
                            // screen.
                            if (position == 1) {
                                Intent intent = new Intent(
                                        WMH_User_Detail_Activity.this,
                                        WMH_User_ChangePassword_Activity.class);
                                intent.putExtra("bs", bs);
                                intent.putExtra("viewtitle", "密码修改");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(
                                        WMH_User_Detail_Activity.this,
                                        WMH_User_Edit_Activity.class);
                                intent.putExtra("bs", bs);
                                intent.putExtra("viewtitle", "用户编辑");
                                startActivity(intent);
                            }
                        }
                    });
        } else if (v == exitButton) {
            // Only the flag is reset, and the other stored values stay in the config. The next
            // detail screen then falls back to the "bs" extra.
            DBFrameUtil.setConfigValue("isLogin", "0");

            finish();
        }

        super.onClick(v);
    }

}
