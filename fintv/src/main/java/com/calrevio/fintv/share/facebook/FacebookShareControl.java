/*
 * Posts one story to Facebook through the SDK's feed web dialog, using a lazily created shared
 * instance. initFacebook stores the story fields and the activity. It then shows the dialog at
 * once if an active session is open, or opens a session whose callback shows the dialog once the
 * session reaches an opened state. The dialog's completion handler reports success, cancel or
 * failure with a toast. login and logout manage the session alone and never show the dialog.
 */
package com.calrevio.fintv.share.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.calrevio.fintv.R;

public class FacebookShareControl {
	public static FacebookShareControl instance = null;
	private Activity activity;
	
	private String name, caption, description, link, picture;
	
	public static FacebookShareControl getInstance(){
		if(instance == null){
			instance = new FacebookShareControl();
		}
		return instance;
	}
	
	/**
	 * Called on each session state change; only opened states go on to publish, and any exception
	 * passed in is ignored.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {

			publishFeedDialog();

		}
	}
	
	public boolean logined(){
		return (Session.getActiveSession() != null && !Session
	            .getActiveSession().isClosed());
	}
	
	/**
	 * Opens a session with no callback, so signing in here shows no feed dialog. It keeps the
	 * activity for later dialogs and toasts.
	 */
	public void login(Activity activity){
		this.activity = activity;
		Session.openActiveSession(activity, true, null);
	}
	
	/**
	 * Closes the active session, clears its cached token and unsets it, so the next initFacebook
	 * must open a new session. Does nothing when no open session exists.
	 */
	public void logout(){
		if (Session.getActiveSession() != null && !Session
	            .getActiveSession().isClosed()){
			
			Session.getActiveSession().close();
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
			
		}
	}
	
	public void initFacebook(String name, String caption, String description, String link, String picture, Activity activity){
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.link = link;
		this.picture = picture;
		this.activity = activity;
		
		if (Session.getActiveSession() != null && !Session
	            .getActiveSession().isClosed()) {
			 publishFeedDialog();
        }
		else{
			Session.openActiveSession(activity, true, callback);
		}
	}
	
	/**
	 * Uses the fields and activity from the last initFacebook call. Name, caption and description
	 * are always put, even when null; link and picture are put only when set.
	 */
	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("description", description);
		if(link != null){
			params.putString("link", link);
		}
		if(picture != null){
			params.putString("picture", picture);
		}

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// A null error with no post_id counts as a cancel, the same as the
						// canceled-operation error.
						if (error == null) {
							// When the story is posted, report success
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(activity.getApplicationContext(),
										R.string.share_success,
										Toast.LENGTH_SHORT).show();
							} else {
								// User clicked the Cancel button
								Toast.makeText(
										activity.getApplicationContext(),
										R.string.share_cancel,
										Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(activity.getApplicationContext(),
									R.string.share_cancel,
									Toast.LENGTH_SHORT).show();
						} else {
							// Generic, ex: network error
							if (error.getClass() == FacebookDialogException.class) {
								// The exact-class test means subclasses of FacebookDialogException
								// skip the failing-URL log line.
								FacebookDialogException ex = (FacebookDialogException) error;
								Log.i("FacebookShareControl", " fail to load "
										+ ex.getFailingUrl());
							}
							Log.i("FacebookShareControl", error.toString());
							Toast.makeText(activity.getApplicationContext(),
									R.string.share_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

				}).build();
		
		
		feedDialog.show();
	}
}
