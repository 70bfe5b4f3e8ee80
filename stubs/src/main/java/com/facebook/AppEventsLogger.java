/*
 * Stand-in for the Facebook SDK 3 AppEventsLogger (not served by any registry): activateApp counts
 * the activations per app id and logs them; nothing leaves the process.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppEventsLogger {
	/** How many times activateApp was called, per app id. */
	public static final Map<String, Integer> activations = new HashMap<String, Integer>();

	public static synchronized void activateApp(Context context, String applicationId) {
		Integer count = activations.get(applicationId);
		activations.put(applicationId, count == null ? 1 : count + 1);
		Log.i("AppEventsLogger", "activateApp " + applicationId);
	}
}
