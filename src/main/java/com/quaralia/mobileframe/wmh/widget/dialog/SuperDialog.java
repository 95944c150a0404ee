/*
 * Builds a confirm-style dialog from one inflated layout with a title, message, icon and two
 * buttons, using chainable setters that each return the dialog. The constructor finds every view
 * and sizes the window before any setter runs, so the setters can be called in any order before
 * the dialog is shown.
 */
package com.quaralia.mobileframe.wmh.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.mobileframe.xinyiwmh.R;

public class SuperDialog extends Dialog {
    private Button btPos, btNeg;
    private TextView tvMsg, tvTitle;
    private ImageView iv;

    public SuperDialog(Context con) {
        super(con, R.style.superdialog);

        View view = LayoutInflater.from(con).inflate(R.layout.wmh_quickdialog_superdialog, null);
        btPos = (Button) view.findViewById(R.id.btPos);
        btNeg = (Button) view.findViewById(R.id.btNeg);
        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        iv = (ImageView) view.findViewById(R.id.ivIcon);

        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The result is used as a pixel width, so a width of 1080 gives 1060.
        lp.width = PhoneHelp.getPhoneWidth(con) - 20;// 设置宽度
        getWindow().setAttributes(lp);

    }

    public SuperDialog setPositiveButton(String text, View.OnClickListener listener) {
        btPos.setText(text);
        // Calling this makes the button visible; with a null listener, the button simply closes
        // the dialog.
        btPos.setVisibility(View.VISIBLE);

        if (listener != null) {
            btPos.setOnClickListener(listener);
        } else {
            btPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return this;
    }

    public SuperDialog setNegativeButton(String text, View.OnClickListener listener) {
        btNeg.setText(text);
        btNeg.setVisibility(View.VISIBLE);

        if (listener != null) {
            btNeg.setOnClickListener(listener);
        } else {
            btNeg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return this;
    }

    /**
     * The text is parsed as HTML, so tags in msg are rendered as formatting and a literal < needs
     * escaping.
     */
    public SuperDialog setMessage(String msg) {
        tvMsg.setText(Html.fromHtml(msg));
        return this;
    }

    public SuperDialog setTitle_Epoint(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * The drawable is set as the view's background, so it is stretched to the view's size rather
     * than scaled as image content.
     */
    public SuperDialog setIcon(int icon) {
        iv.setBackgroundResource(icon);
        return this;
    }

}
