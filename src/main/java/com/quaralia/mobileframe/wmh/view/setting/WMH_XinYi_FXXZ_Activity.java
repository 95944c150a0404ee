/*
 * Shows a fixed share-download page: it sets the top-bar title, then adds its layout, and reads no
 * intent data and starts no task.
 */
package com.quaralia.mobileframe.wmh.view.setting;

import android.os.Bundle;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

public class WMH_XinYi_FXXZ_Activity extends EpointPhoneActivity5{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("分享下载");
		addSubContentView(R.layout.wmh_xinyi_fxxz_activity);
	}
}
