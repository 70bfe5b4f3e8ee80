/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (a share service, not served by any
 * registry): show keeps the share it was given in lastShare and logs it, as if the platform had
 * taken it; no screen is shown and nothing leaves the process.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
	/** The last share shown, or null before one. */
	public static OnekeyShare lastShare;

	public int notificationIcon;
	public String notificationTitle;
	public String platform;
	public String text;
	public String title;
	public String url;
	public String imagePath;
	public boolean silent;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
		lastShare = this;
		Log.i("OnekeyShare", "shared to " + platform + ": title=" + title + " text=" + text + " url=" + url
				+ " image=" + imagePath);
	}
}
