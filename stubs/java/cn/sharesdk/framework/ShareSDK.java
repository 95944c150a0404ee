// Stand-in of cn.sharesdk.framework.ShareSDK: initSDK exists and does nothing; there is no share service behind it
// (OnekeyShare hands the content to Android's own share chooser).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
