/*
 * Stand-in for the TestFlight SDK (a beta-testing service, not served by any registry): takeOff
 * keeps the app token it is given and logs it; nothing leaves the process.
 */
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {
	/** The app token of the last takeOff, or null before it. */
	public static String appToken;

	public static void takeOff(Application application, String token) {
		appToken = token;
		Log.i("TestFlight", "takeOff " + application.getPackageName() + " token " + token);
	}
}
