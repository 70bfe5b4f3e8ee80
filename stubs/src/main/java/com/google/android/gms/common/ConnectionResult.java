/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry): a connection's
 * status code. The stand-in has no screens that resolve a failure.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution for status " + statusCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + statusCode + "}";
	}
}
