/*
 * Holds one shared Google+ client for the app and drives posting, login and logout through it.
 * initGooglePlus stores the post text, link title and URL, marks the action as a post and, once
 * the Google+ app check passes, builds and connects a client with this object as its callback, so
 * onConnected opens the share screen from the stored activity. login connects with an outside
 * callback instead, so that caller hears of the connection. Failures with a resolution start
 * sign-in on the stored activity under REQUEST_CODE_RESOLVE_ERR. logout without a client sets a
 * flag and logs in first, and checkSignOut completes the sign-out.
 */
package com.calrevio.fintv.share.google_plus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

public class GooglePlusShareControl implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	enum GoogleAction {
		GoogleActionLogin,
		GoogleActionPost;
	}
	
	/**
	 * Set by initGooglePlus and login; onConnected posts only for GoogleActionPost.
	 */
	public GoogleAction actionType;
	public static GooglePlusShareControl instance = null;
	private Activity activity = null;
	/* Request code used to invoke sign in user interactions. */  
	public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	
	private PlusClient mPlusClient = null;
	private ProgressDialog mConnectionProgressDialog;
	private ConnectionResult mConnectionResult;
	
	private String content = null;
	private String title = null;
	private Bitmap bitmap = null;
	private String link = null;
	private String picture = null;
	private Button btnTest = null;
	/**
	 * Set when logout found no client to sign out of; checkSignOut consumes it.
	 */
	private boolean signout = false;
	public static GooglePlusShareControl getInstance() {
		// Created on first call and returned on every later one, so the client, activity and post
		// fields are shared by all callers.
		if ( instance == null ) instance = new GooglePlusShareControl();
		return instance;
	}
	
	public void initGooglePlus(String text, String linkTxt, String linkUrl, String pictureUrl, Activity act) {
		actionType = GoogleAction.GoogleActionPost;
		content = text;
		title = linkTxt;
		link = linkUrl;
		picture = pictureUrl;
		
		activity = act;
		int errCode = GooglePlusUtil.checkGooglePlusApp(activity);
		if (errCode != ConnectionResult.SUCCESS) {
			Dialog d = GooglePlusUtil.getErrorDialog(errCode, activity, 0);
			d.show();
		} else {
			// This object is passed as the connection callback, so a successful connect reaches
			// onConnected below and posts.
			authorize(activity, this);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("GooglePlusShareControl", result.toString());
		/**
		 * This is called when the callbacks are notified that there was a
		 * connection error.
		 */
		if (result.hasResolution()) {
			try {
				// The result arrives in the stored activity's onActivityResult under
				// REQUEST_CODE_RESOLVE_ERR.
				result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// Try connecting again.
				mPlusClient.connect();
			}
		}
		
	}
	/**
	 * Returns true once per pending sign-out: it clears the default account, disconnects and
	 * resets the flag, so a second call returns false until logout sets the flag again.
	 */
	public boolean checkSignOut() {
		boolean out = false;
		if (signout) {
			mPlusClient.clearDefaultAccount();
			mPlusClient.disconnect();
			signout = false;
			out = true;
		}
		return out;
	}
	
	@Override
	public void onConnected(Bundle arg0) {
		if ( actionType == GoogleAction.GoogleActionPost ) {
			// The post text is the content, a newline, then the link title; for example, "Rates
			// rise" and "Read more" give "Rates rise\nRead more".
			Intent shareIntent = new PlusShare.Builder(activity)
			.setText(content + "\n" + title)
			.setType("text/plain")
			.setContentUrl(Uri.parse(link))
			.getIntent();
			// Request code 0 is delivered to the stored activity's onActivityResult.
			activity.startActivityForResult(shareIntent, 0);
		}
	}

	@Override
	public void onDisconnected() {
		Log.i("GooglePlusShareControl", "onDisconnected");
	}
	
	public void login(Activity act, GooglePlayServicesClient.ConnectionCallbacks callback) {
		activity = act;
		// The given callback, not this object, receives the connection, so connecting here makes
		// no post.
		actionType = GoogleAction.GoogleActionLogin;
		authorize(activity, callback);
	}
	
	/**
	 * Builds a new client on every call, disconnecting and replacing the previous one. Connection
	 * failures always come here, while connection events go to the given callback.
	 */
	public void authorize(Activity act, GooglePlayServicesClient.ConnectionCallbacks callback) {
		activity = act;
		if ( mPlusClient != null ) mPlusClient.disconnect();
		mPlusClient = new PlusClient.Builder(activity, callback, this).build();
		mPlusClient.connect();
	}
	
	/**
	 * True only for a client that is currently connected; false before the first authorize.
	 */
	public boolean logined() {
		boolean log = false;
		if ( mPlusClient != null ) 
			log = mPlusClient.isConnected();
		
		return log;
	}
	
	public void logout(Activity act, GooglePlayServicesClient.ConnectionCallbacks callback) {
		activity = act;
		// With no client there is nothing to sign out of yet, so the flag is set and a login
		// connects first.
		if ( mPlusClient == null ) {
			signout = true;
			login(activity, callback);
		} else {
			// A client that is not connected is left unchanged, and the call does nothing.
			if ( mPlusClient.isConnected() ) {
				mPlusClient.clearDefaultAccount();
				mPlusClient.disconnect();
			}
		}
	}
	
	public void reconnect() {
		// Retries the current client; does nothing before the first authorize.
		if ( mPlusClient != null ) 
			mPlusClient.connect();
	}

}
