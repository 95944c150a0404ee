/*
 * Shows the About screen: sets the title, adds the about layout, and fills tvVersion with "版本 "
 * plus the app's version name from PhoneHelp.
 */
package com.quaralia.mobileframe.view.about;

import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

/**
 * 关于：应用名称与版本号
 */
public class EAD_About_Activity extends EpointPhoneActivity5 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("关于");
		addSubContentView(R.layout.ead_about_activity);
		((TextView) findViewById(R.id.tvVersion)).setText("版本 " + PhoneHelp.getVersionName(this));
	}
}
