/*
 * Stand-in for Google Analytics v2's EasyTracker: keeps the activities whose start and stop it is
 * told of; nothing leaves the process.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
	private static EasyTracker instance;
	/** The names of the activities started and not yet stopped. */
	public final List<String> activeActivities = new ArrayList<String>();

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		activeActivities.add(activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		activeActivities.remove(activity.getClass().getName());
	}
}
