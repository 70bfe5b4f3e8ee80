/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a share service, not served by any
 * registry): keeps whether the SDK was started; nothing leaves the process.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	/** True between initSDK and stopSDK. */
	public static boolean started;

	public static void initSDK(Context context) {
		started = true;
		Log.i("ShareSDK", "initSDK");
	}

	public static void stopSDK(Context context) {
		started = false;
		Log.i("ShareSDK", "stopSDK");
	}
}
