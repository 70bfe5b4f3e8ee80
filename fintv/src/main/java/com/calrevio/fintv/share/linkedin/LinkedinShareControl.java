/*
 * Keeps one LinkedIn API client for the app and opens LinkedinDialog for login or posting. login
 * and postMessage record the action and the activity. Without a client, a worker thread builds the
 * OAuth service and client factory from the AppSetting key and secret, fetches a request token and
 * sends its authorization URL to UIHandler. UIHandler then opens the dialog with the stored text,
 * image URL and OAuth objects, or shows an error toast. The dialog stores the client it obtains,
 * which logined then reports, and logout drops it.
 */
package com.calrevio.fintv.share.linkedin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calrevio.fintv.setting.AppSetting;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

public class LinkedinShareControl {
	enum LinkedinAction {
		LinkedinLogin, 
		LinkedinPost;
		
	}
	public LinkedinAction actionType;
	
	public static LinkedinShareControl instance = null;
	private Activity activity;
	private DialogInterface.OnDismissListener listener;
	private String content;
	public LinkedInApiClient client = null;
	private LinkedInOAuthService oAuthService;
	private LinkedInRequestToken liToken;
	private LinkedInApiClientFactory factory;
	private String imageUrl;
	/**
	 * Message codes shared by the worker thread and UIHandler: 0 opens the dialog, 2 shows the
	 * error toast.
	 */
	private int SHARE_LINKEDIN_MSG = 0;
	private int SHARE_LINKIN_ERROR_MSG = 2;
	
	public static LinkedinShareControl getInstance() {
		if ( instance == null ) instance = new LinkedinShareControl();
		return instance;
	}
	
	/**
	 * Becomes true once LinkedinDialog stores a client after exchanging the verifier.
	 */
	public boolean logined() {
		return (client != null );
	}
	
	/**
	 * Only drops the client reference, so the next login or post starts a new authorization.
	 */
	public void logout() {
		client = null;
	}
	
	private void getAuthorizationUrl() {
		// Building the service and fetching a request token are network calls, so they run off the
		// calling thread.
		new Thread() {
			@Override
			public void run() {
				try {
					oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
							AppSetting.linkedin_key, 
							AppSetting.linkedin_secret);
					factory = LinkedInApiClientFactory.newInstance(
							AppSetting.linkedin_key, AppSetting.linkedin_secret);
					// LinkedinDialog watches for this callback URL to cut out the token and
					// verifier.
					liToken = oAuthService.getOAuthRequestToken(AppSetting.linkedin_callback_url);
					String linkedinURL = liToken.getAuthorizationUrl();
					Message msg = new Message();
					msg.obj = linkedinURL;
					msg.what = SHARE_LINKEDIN_MSG;
					UIHandler.sendMessage(msg);			
				}catch (Exception ex2) {
					ex2.printStackTrace();
					Message msg = new Message();
					msg.what = SHARE_LINKIN_ERROR_MSG;
					UIHandler.sendMessage(msg);
				}
				
				
				
			}
		}.start();
	}
	
	/**
	 * The dismiss listener is set only here; postMessage reuses whatever listener the last login
	 * left.
	 */
	public void login(Activity activity, DialogInterface.OnDismissListener listener) {
		actionType = LinkedinAction.LinkedinLogin;
		this.activity = activity;
		this.listener = listener;
		getAuthorizationUrl();
	}
	
	public void postMessage(Activity activity, String content, String imageUrl) {
		actionType = LinkedinAction.LinkedinPost;
		this.activity = activity;
		this.content = content;
		this.imageUrl = imageUrl;
		// With a client, the request token from the earlier authorization is reused and the dialog
		// opens straight into the share box, because logined() is true.
		if (!logined()) getAuthorizationUrl();
		else {
			String linkedinURL = liToken.getAuthorizationUrl();
			Message msg = new Message();
			msg.obj = linkedinURL;
			msg.what = SHARE_LINKEDIN_MSG;
			UIHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Created along with the instance, so it is bound to the thread that first calls getInstance;
	 * the dialog is built and shown there.
	 */
	Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ( msg.what == SHARE_LINKEDIN_MSG ) {
				String linkedinURL = (String)msg.obj;
				
				
				// activity is whichever one the last login or postMessage call passed in.
				Dialog d = new LinkedinDialog(activity, linkedinURL, content, imageUrl, oAuthService, liToken, factory);
				d.setOnDismissListener(listener);
				d.show();
			} else if ( msg.what == SHARE_LINKIN_ERROR_MSG ) {
				Toast.makeText(activity, "SHARE_LINKIN_ERROR", Toast.LENGTH_SHORT).show();
			}
		}
	};


}
