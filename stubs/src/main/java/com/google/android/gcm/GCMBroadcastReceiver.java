/*
 * Stand-in for GCM's com.google.android.gcm.GCMBroadcastReceiver (not served by any registry):
 * starts <app package>.GCMIntentService with the registration or message intent it gets.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
