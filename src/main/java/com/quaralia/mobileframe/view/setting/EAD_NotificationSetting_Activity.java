/*
 * Shows and edits three message-notification settings, each stored as a "1" or "0" config value:
 * notifications overall, sound and vibration. Each checkbox writes its value back as soon as it
 * changes. Turning off the overall switch hides the block that holds the sound and vibration
 * options.
 */
package com.quaralia.mobileframe.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

public class EAD_NotificationSetting_Activity extends EpointPhoneActivity5 {

	private LinearLayout llSSBlock;
	private CheckBox ivNoti;
	private CheckBox cbSound;
	private CheckBox cbShake;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the views are created.
		if (ApplicationUtils.isPhone()) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		super.onCreate(savedInstanceState);
		
		setTopbarTitle("消息通知");
		addSubContentView(R.layout.ead_notificationsetting_activity);
		
		llSSBlock = (LinearLayout) findViewById(R.id.llSSBlock);
		ivNoti = (CheckBox) findViewById(R.id.ivNoti);
		cbSound = (CheckBox) findViewById(R.id.ivSound);
		cbShake = (CheckBox) findViewById(R.id.ivShake);
		
		String notificationEnable=DBFrameUtil.getConfigValue("messageNotification");
		String soundEnable=DBFrameUtil.getConfigValue("messageNotificationVoice");
		String shakeEnable=DBFrameUtil.getConfigValue("messageNotificationShake");
		// Any stored value other than "1" shows as unchecked.
		ivNoti.setChecked(notificationEnable.equals("1")?true:false);
		if(ivNoti.isChecked()==false){
			llSSBlock.setVisibility(View.GONE);
		}
		cbSound.setChecked(soundEnable.equals("1")?true:false);
        cbShake.setChecked(shakeEnable.equals("1")?true:false);
		
		// Listeners are attached only after the initial setChecked calls, so loading the stored
		// state does not write it back to the config.
		cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DBFrameUtil.setConfigValue("messageNotificationVoice", isChecked?"1":"0");
			}
		});
		
		cbShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DBFrameUtil.setConfigValue("messageNotificationShake", isChecked?"1":"0");
			}
		});
		
		ivNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning notifications off only hides the sub-block; the stored sound and
				// vibration values stay as they were.
				DBFrameUtil.setConfigValue("messageNotification", isChecked?"1":"0");
				if(isChecked){
					llSSBlock.setVisibility(View.VISIBLE);
				}else{
					llSSBlock.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	
	
}
