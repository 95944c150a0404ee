/*
 * Shows a grid of menu tiles built from configList: first from the stored copy returned by
 * LoadMainConfigTask.getPhoneArrByStore, then from a LoadMainConfigTask whose result comes back
 * through refreshMain with task id 2. GVAdapter reads configList directly, so configList is shared
 * state, and every reassignment is followed by loadIcon to notify the adapter and resize the grid.
 * Tapping a tile of type "1" opens WMH_MainXinYiDetail_Activity with the tile's dyUrl and module
 * name. Each resume shows a random header image that differs from the previous one, and the back
 * action asks before broadcasting the close-app action and finishing.
 */
package com.quaralia.mobileframe.wmh.view.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.frame.Task_UploadErrLog;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_CheckUpdate;
import com.quaralia.mobileframe.wmh.view.setting.WMH_SettingNew_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;

/**
 * 主界面
 *
 */
public class WMH_MainXinYi_Activity extends EpointPhoneActivity5 implements
        AdapterView.OnItemClickListener {


    private ImageView mainxinyi_head_iv;//顶部图片
    GridView gv;
    FinalBitmap fb;
    /**
     * Task id passed to LoadMainConfigTask and matched in refreshMain to recognise the menu-config
     * result.
     */
    private final int LoadMainConfigTaskID = 2;//  加载配置文件

    List<EpointMainConfigModel> configList = new ArrayList<EpointMainConfigModel>();
    GVAdapter adapter = new GVAdapter();

    /**
     * Number of the header image shown last; 0 matches no drawn value, so the first pick on resume
     * is free among 1 to 3.
     */
    private int lastRandom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addSubContentView(R.layout.wmh_mainxinyi_activity);
        this.topBarHide();
        fb = FinalBitmap.create(getApplicationContext());
        getIvTopBarBack().setVisibility(View.INVISIBLE);

        // 上传错误日志
        new Task_UploadErrLog(this, getTaskParams(), 5555, false);

        mainxinyi_head_iv = (ImageView) findViewById(R.id.mainxinyi_head_iv);
        gv = (GridView) findViewById(R.id.gv);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);

        // The stored config fills the grid at once, before the network load finishes; a null
        // result becomes an empty list so getCount and loadIcon can read its size.
        configList = LoadMainConfigTask.getPhoneArrByStore();
        if (configList == null) {
            configList = new ArrayList<EpointMainConfigModel>();
        }

        loadIcon();

        // Started after loadIcon, so the stored menu stays visible while the fresh config loads.
        loadMainConfig();

        // 版本检查
        new Task_CheckUpdate(this, getTaskParams(), 5556, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setRandomHeadPic();
    }

    /**
     * 随机设置顶部图片
     */
    private void setRandomHeadPic() {
        // Draws 1 to 3 and redraws until it differs from lastRandom, so the image always changes
        // on resume; for example, a last value of 2 leaves only 1 or 3.
        int random = new Random().nextInt(3) + 1;
        while (random == lastRandom) {
            random = new Random().nextInt(3) + 1;
        }
        lastRandom = random;

        // The drawable is looked up by name, img_head_1 to img_head_3; getIdentifier returns 0
        // when no resource has that name.
        int resId = getResources().getIdentifier(
                "img_head_" + random, "drawable", getPackageName());
        mainxinyi_head_iv.setImageResource(resId);
    }

    @Override
    public void refreshMain(int taskId, Object obj) {
        switch (taskId) {
            case LoadMainConfigTaskID:
                // 加载主界面菜单
                configList = (List<EpointMainConfigModel>) obj;
                loadIcon();
                break;

            default:
                break;
        }

        super.refreshMain(taskId, obj);
    }

    public void loadMainConfig() {
        String url = getString(R.string.Epoint_MobileManager_URL);
        // The config address is derived from the web service address by swapping its service
        // suffix for the config file path; if the suffix is absent, String.replace returns the
        // address unchanged.
        String mainConfigUrl = url.replace("services/MobileOaManage?wsdl",
                "mobileconfig/android.xml");

        HashMap<String, Object> params = this.getTaskParams();
        params.put("configurl", mainConfigUrl);
        new LoadMainConfigTask(this, params,
                LoadMainConfigTaskID);
    }

    /**
     * 加载gridview
     */
    public void loadIcon() {
        // Guards against a null list, which refreshMain can assign from the task result.
        if (configList == null) {
            return;
        }

        adapter.notifyDataSetChanged();

        // 设置gridview高度
        LinearLayout.LayoutParams LParams = (LinearLayout.LayoutParams) gv.getLayoutParams();
        int addLine = 0;
        // Height is one 101 dp row per four tiles, rounded up; for example, 9 tiles give 9 / 4 = 2
        // plus 1 extra row, so 3 rows and 303 dp, and an empty list gives 0.
        if (configList.size() % 4 > 0) {
            addLine = 1;
        }
        LParams.height = ControlsHelp.dip2px(WMH_MainXinYi_Activity.this,
                101 * (configList.size() / 4 + addLine));
        gv.setLayoutParams(LParams);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The grid position indexes configList directly, the same list GVAdapter draws from.
        EpointMainConfigModel config = configList.get(position);
        // Only tiles of type "1" react to a tap; other types do nothing.
        if (config.type.equals("1")) {
            // 动态模块
            try {
                Intent intent = new Intent(WMH_MainXinYi_Activity.this,
                        WMH_MainXinYiDetail_Activity.class);
                intent.putExtra("url", config.dyUrl);
                intent.putExtra("viewtitle", config.modulename);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();

                // If starting the detail screen throws, the user sees a "not yet open" toast
                // instead.
                Toast.makeText(WMH_MainXinYi_Activity.this, "功能暂未开放，建设中...",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void topbar_backAction() {
        // 关闭程序
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The close-app broadcast goes out before this activity finishes.
                        Intent intent = new Intent(
                                ApplicationUtils.getCloseAppBroadcastReceiverName());
                        WMH_MainXinYi_Activity.this.sendBroadcast(intent);
                        finish();
                    }
                });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The right top-bar text opens settings; super.onClick runs first for every other view.
        if (v == getTvTopBarRight()) {
            // 设置
            Intent intent = new Intent(WMH_MainXinYi_Activity.this,
                    WMH_SettingNew_Activity.class);
            startActivity(intent);
        }
    }

    /**
     * The item count follows configList.size(), so the grid shows exactly one tile per config
     * entry.
     */
    class GVAdapter extends BaseAdapter {
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public int getCount() {
            return configList.size();
        }

        public View getView(int idx, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            // Inflates a tile and caches its three child views in a ViewHolder on first use;
            // recycled tiles reuse the holder from their tag.
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(getContext()).inflate(
                        R.layout.iconlayout, null);
                holder.iv = (ImageView) arg1.findViewById(R.id.ivIcoImg);
                holder.tv = (TextView) arg1.findViewById(R.id.tvIcoTitle);
                holder.tvTips = (TextView) arg1.findViewById(R.id.tvTips);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }

            EpointMainConfigModel config = configList.get(idx);
            String url = getString(R.string.Epoint_MobileManager_URL);
            // The icon address is built the same way as the config address, with the entry's
            // iconUrl appended under mobileconfig/mainimg/.
            String mainConfigUrl = url.replace("services/MobileOaManage?wsdl",
                    "mobileconfig/mainimg/" + config.iconUrl);
            fb.display(holder.iv, mainConfigUrl);
            holder.tv.setText(config.modulename);

            // The tips badge shows only for a non-empty value other than "0"; for example, "3" is
            // shown, while "0" or "" hide it.
            if (config.tips.length() > 0) {
                holder.tvTips.setVisibility(View.VISIBLE);
                holder.tvTips.setText(config.tips);

                if (config.tips.equals("0")) {
                    holder.tvTips.setVisibility(View.GONE);
                }
            } else {
                holder.tvTips.setVisibility(View.GONE);
            }
            return arg1;
        }
    }

    public class ViewHolder {
        public ImageView iv;
        public TextView tv;
        public TextView tvTips;
    }
}
