/*
 * Splash screen shown at launch. It hides the top bar, shows the init layout and stores the web
 * service URL in config under the key that tasks read as "Epoint_MobileOAWebService_URL". On
 * devices older than Android 4.0 it shows a dialog that cannot be cancelled, whose only button
 * broadcasts the app-close action. Otherwise it seeds notification defaults on first run. After
 * two seconds it opens either the guide pager or the main screen and finishes itself.
 */
package com.quaralia.mobileframe.wmh.view.init;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.init.ViewPagerDemoActivity;
import com.quaralia.mobileframe.wmh.view.main.WMH_XinYi_Main_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

public class WMH_Init_Activity extends EpointPhoneActivity5
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getLlTopBar().setVisibility(View.GONE);
		addSubContentView(R.layout.ead_init_activity);
		
		// Written on every launch, so the stored config value is always replaced by this one.
		String WSURL = "http://mobile.example/MobileService/Service.asmx";
		DBFrameUtil.setConfigValue(
				"Epoint_MobileOAWebService_URL", WSURL);

		//判断手机版本
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Because it cannot be cancelled, Back does not dismiss it and the exit button is the
			// only way out.
			AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("您的系统版本过低，请升级到Android4.0以上进行使用！")
					.setCancelable(false)
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									sendBroadcast(new Intent(ApplicationUtils
											.getCloseAppBroadcastReceiverName()));
								}
							}).create();
			ad.show();
		}
		else
		{
			// 默认让消息提醒里面的声音和震动选项默认设置为选中
			if (DBFrameUtil.getConfigValue("messageNotification")
					.equals(""))
			{
				// An empty messageNotification value is taken as first run, and all three
				// notification options are switched on together.
				DBFrameUtil.setConfigValue(
						"messageNotification", "1");
				DBFrameUtil.setConfigValue(
						"messageNotificationVoice", "1");
				DBFrameUtil.setConfigValue(
						"messageNotificationShake", "1");
			}

			// The Handler is created in onCreate on the main thread, so the runnable runs there
			// after 2000 ms.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					// Any value other than "1", including an unset one, shows the guide pager, and
					// this activity never sets ShowViewPager itself.
					if (!"1".equals(DBFrameUtil.getConfigValue("ShowViewPager")))
					{					
						Intent intent = new Intent(getContext(),
								ViewPagerDemoActivity.class);
						startActivity(intent);
						// Finishing removes the splash from the back stack, so Back from the next
						// screen does not return here.
						finish();
					}
					else
					{
						Intent intent = new Intent(getContext(),
								WMH_XinYi_Main_Activity.class);
						startActivity(intent);
						finish();
					}
				}
			}, 2000);
		}
	}

}
