// Stand-in of com.baidu.android.pushservice.PushManager: stopWork only logs that push work was stopped; there is no
// push service behind it (the app's MQTT push is the working one).
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void stopWork(Context context) {
		Log.i("PushManager", "stopWork");
	}
}
