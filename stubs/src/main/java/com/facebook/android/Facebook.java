/*
 * Stand-in for the Facebook SDK 3 legacy com.facebook.android.Facebook (not served by any
 * registry): publishInstall keeps the app id whose install it was told of and logs it; nothing
 * leaves the process.
 */
package com.facebook.android;

import android.content.Context;
import android.util.Log;

public class Facebook {
	/** The app id of the last publishInstall, or null before it. */
	public static String publishedInstall;

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void publishInstall(Context context) {
		publishedInstall = appId;
		Log.i("Facebook", "publishInstall " + appId);
	}
}
