/*
 * Passes an Activity's start and stop to the shared Google Analytics EasyTracker instance, so call
 * start from onStart and stop from onStop.
 */
package com.calrevio.ams;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class AMSAdsTracker {
	
	public static void start(Activity _activity){
		EasyTracker easyTracker =  EasyTracker.getInstance();
		easyTracker.activityStart(_activity);
	}
	
	public static void stop(Activity _activity){
		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.activityStop(_activity);
	}	

}
