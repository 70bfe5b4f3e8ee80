/*
 * Stand-in for Google Play services' GooglePlusUtil (not served by any registry): the stand-in
 * Google+ is always there, and the error dialog only names the code it is given.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GooglePlusUtil {
	public static int checkGooglePlusApp(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google+ is not available (" + errorCode + ")").create();
	}
}
