/*
 * A process-wide holder for the twitter4j client and its OAuth tokens, reached through
 * getInstance(). login() and postMessage() store the activity, action type and message, then
 * either fetch a request token on a background thread or, when already logged in, send a message
 * straight away. UIHandler turns that message into a TwitterDialog, which completes authorization
 * by writing accessToken back here. logined() requires both tokens, and logout() clears them.
 */
package com.calrevio.fintv.share.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calrevio.fintv.setting.AppSetting;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterShareControl{
	/**
	 * twitter共享控制器
	 */
	
	//twitter content
    public Twitter twitter = null;
    /**
     * Replaced on every getRequestLink() call and cleared by logout().
     */
    public RequestToken requestToken = null;
	/**
	 * Written by TwitterDialog after the verifier exchange.
	 */
	public AccessToken accessToken = null;
	private DialogInterface.OnDismissListener listener;
	private Activity activity;
	private String content;
    /**
     * TwitterDialog reads this to decide whether successful authorization dismisses the dialog or
     * switches to composing.
     */
    public TwitterAction actionType;
    
    //Handler message flag
    private int SHARE_TWITTER_MSG = 1;

    //使用单例
	public static TwitterShareControl instance = null;
    
    enum TwitterAction{
    	TwitterLogin,TwitterPost
    }
	
	public static TwitterShareControl getInstance(){
		if(instance == null)
			instance = new TwitterShareControl();
		return instance;
	}
	
	/**
	 * True only once both the request token and the access token are set.
	 */
	public boolean logined(){
		return requestToken == null || accessToken == null ? false:true;
	}
	
	/**
     * 登出twitter
     */
    public void logout(){
    	
    	requestToken = null;
		accessToken = null;
		// Requires a twitter client from an earlier getRequestLink(); otherwise this line throws
		// NullPointerException.
		twitter.setOAuthAccessToken(null);
		twitter.shutdown();
    }
    
    /**
     * Binds to the looper of the thread that first calls getInstance(), so that first call must
     * happen on the UI thread for the dialog to be shown here.
     */
    Handler UIHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			if (msg.what == SHARE_TWITTER_MSG) {
				Twitter twitter = (Twitter) msg.obj;
				String link = msg.getData().getString("RequestLink");
				// The dismiss listener is the one stored by the last login() call, because
				// postMessage() does not set it.
				Dialog d = new TwitterDialog(activity,link,twitter,content);
				d.setOnDismissListener(listener);
				d.show();
			}
		}
	};
    
    public void getRequestLink(){
		// Fetching the request token is a network call, so it runs off the UI thread and hands the
		// dialog work to UIHandler.
		new Thread() {
			public void run() {

				Message msg = new Message();
				msg.what = SHARE_TWITTER_MSG;
				try {	
					// Each call replaces the client and the request token, while any earlier
					// accessToken stays in place.
					twitter = new TwitterFactory().getInstance();
					twitter.setOAuthConsumer(AppSetting.twitter_consumer_key,
							AppSetting.twitter_Consumer_secret);
					
				    requestToken = twitter.getOAuthRequestToken(AppSetting.twitter_callback_url);
		            
		            System.out.println("Got request token.");
		            System.out.println("Request token: " + requestToken.getToken());
		            
		            //drop into the dialog
					String requestLink = requestToken.getAuthenticationURL();
					// obj is overwritten below with the Twitter object, and the link travels in
					// the bundle. On TwitterException no message is sent, so no dialog opens.
					msg.obj = requestLink + "&force_login=true" ;
					Bundle bundle = new Bundle();
					bundle.putString("RequestLink", requestLink + "&force_login=true");
					msg.setData(bundle);
					msg.obj = twitter;
				} catch (TwitterException e1) {
					e1.printStackTrace();
					return;
				}

				UIHandler.sendMessage(msg);
				
			}
		}.start();
	}
    
    public void login(Activity activity,DialogInterface.OnDismissListener listener){
    	actionType = TwitterAction.TwitterLogin;
    	this.activity = activity;
    	this.listener = listener;
    	this.getRequestLink();
    }
    
    public void postMessage(Activity activity,String content,String url){

    	actionType = TwitterAction.TwitterPost;
    	this.activity = activity;
    	this.content = content;
    	// When not logged in, the full authorization flow runs and the dialog switches to
    	// composing once the token exchange finishes.
    	if(!logined()){
    		this.getRequestLink();			
		}
    	else{
    		Message msg = new Message();
		    msg.what = SHARE_TWITTER_MSG;
			// The dialog sees logined() as true and skips the web view, so this link goes into the
			// message but is never loaded.
			String requestLink = requestToken.getAuthenticationURL();
			msg.obj = requestLink;
			Bundle bundle = new Bundle();
			bundle.putString("RequestLink", requestLink);
			msg.setData(bundle);
			msg.obj = twitter;
			UIHandler.sendMessage(msg);
    	}
    	
    	
    }
}
