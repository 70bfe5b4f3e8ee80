/*
 * Keeps one Tencent Weibo OAuthV2 credential on a shared instance from getInstance(), built with
 * the app's redirect URL, client id and secret from AppSetting. When logined() is false, callers
 * start the authorization web view from getAuthInstent() and pass the credential it returns to
 * setUpOAuth(Serializable), which turns its lifetime into an absolute deadline. When logined() is
 * true, callers go straight to QQWeiboShareEditActivity. postWall() sends text on an AsyncTask
 * using the stored credential and reports the outcome as a toast on the UI thread. logout() swaps
 * in a fresh credential that has no token.
 */
package com.calrevio.fintv.share.qq_weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.calrevio.fintv.R;
import com.calrevio.fintv.setting.AppSetting;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.io.Serializable;

public class QQWeiboControl {

	/**
	 * Created on the first getInstance() call and reused after that.
	 */
	public static QQWeiboControl instance = null;
	
	private OAuthV2 oAuth = null;
	
	/**
	 * QQWeiboShareActivity and any caller of initQQWeibo() or login() must check for this request
	 * code in onActivityResult to get the authorization result.
	 */
	public static int activityRquestCode = 123;
	
	/**
	 * QQWeiboShareActivity accepts the returned credential only for this result code and finishes
	 * on any other.
	 */
	public static int activityResultCode = 2;
	
	/**
	 * Extra key used both to send the credential to the web view and to read the authorized one
	 * back from its result.
	 */
	public static String extraNameOAuth = "oauth";
	
	/**
	 * Holds a value only while a ShareMsgThread is running; each post builds a new client and sets
	 * this back to null afterward.
	 */
	private TAPI tAPI = null;
	private Activity activity;
	public String content;
	
	public static enum QQWeiboActionType{
		none,login,logout,postwall
	}
	
	public static QQWeiboControl getInstance(){
		if(instance == null)
			instance = new QQWeiboControl();
		return instance;
	}
	
	/**
	 * The constructor and logout() run the same three setup steps, so a change to one should be
	 * made in the other as well.
	 */
	public QQWeiboControl(){
		super();
		oAuth = new OAuthV2(AppSetting.qq_redirect_url);
		oAuth.setClientId(AppSetting.qq_weibo_app_key);
		oAuth.setClientSecret(AppSetting.qq_weibo_app_secret);
	}
	
	/**
	 * The web view gets the current credential under extraNameOAuth; the caller's onActivityResult
	 * receives the authorized copy.
	 */
	public Intent getAuthInstent(Activity act){
		Intent intent = new Intent(act,OAuthV2AuthorizeWebView.class);
		intent.putExtra(QQWeiboControl.extraNameOAuth, oAuth);
		return intent;
	}
	
	/**
	 * Returns at once; the post runs on a worker thread, and its only result is a success or
	 * failure toast.
	 */
	public void postWall(Activity act,String message){
		new ShareMsgThread(act,act.getString(R.string.weibo_qq_share_dialog_title),message).execute("");
	}
	
	/**
	 * Uses the same branch as QQWeiboShareActivity.onCreate, but the caller activity must handle
	 * both request codes itself. The text is kept in content on the shared instance.
	 */
	public void initQQWeibo(String string, Activity activity){
		content = string;
		if(!QQWeiboControl.getInstance().logined()){
			activity.startActivityForResult(QQWeiboControl.getInstance().getAuthInstent(activity),QQWeiboControl.activityRquestCode);
		}
		else{
			Intent intent = new Intent();
			intent.setClass(activity, QQWeiboShareEditActivity.class);
			intent.putExtra("content", string);
			activity.startActivityForResult(intent,QQWeiboShareEditActivity.requestCode);
		}
	}
	
	public void login(Activity activity){
		activity.startActivityForResult(QQWeiboControl.getInstance().getAuthInstent(activity),QQWeiboControl.activityRquestCode);
	}
	
	/**
	 * True only when the access token is non-empty and the deadline is either zero or still in the
	 * future. For example, a stored "4600000" checked at 5,000,000 ms gives false.
	 */
	public boolean logined(){
		if(oAuth == null)
			return false;
		long _expiresIn;
		try {
			_expiresIn = Long.parseLong(oAuth.getExpiresIn());
		} catch (NumberFormatException e) {
			// A value that does not parse becomes 0, and the check below treats 0 as having no
			// deadline.
			_expiresIn = 0;
		}
		if (TextUtils.isEmpty(oAuth.getAccessToken())
				|| (_expiresIn != 0 && System.currentTimeMillis() >= _expiresIn))
			return false;
		return true;
	} 
	
	/**
	 * Only the token held in memory is dropped; after this, logined() is false until a new
	 * authorization result is set.
	 */
	public void logout() {
		oAuth = new OAuthV2(AppSetting.qq_redirect_url);
		oAuth.setClientId(AppSetting.qq_weibo_app_key);
		oAuth.setClientSecret(AppSetting.qq_weibo_app_secret);
	}
	
	/**
	 * Stores the object as it is with no expiry conversion, so logined() works correctly only if
	 * its expires-in is already a millisecond deadline or 0.
	 */
	public void setUpOAuth(OAuthV2 _QQWeiboOAuth){
		oAuth = _QQWeiboOAuth;
	}
	/**
	 * Passing null leaves oAuth null, so logined() returns false and the token getters return null
	 * until logout() rebuilds the credential.
	 */
	public void setUpOAuth(Serializable _QQWeiboOAuth){
		oAuth = (OAuthV2) _QQWeiboOAuth;
		if(oAuth != null){
			// Turns the relative lifetime in seconds from authorization into an absolute deadline on
			// the millisecond clock, which logined() compares against, so "3600" at 1,000,000 ms is
			// stored as "4600000". A non-numeric value throws NumberFormatException here.
			oAuth.setExpiresIn(Long.parseLong(oAuth.getExpiresIn()) * 1000 + System.currentTimeMillis() + "");
		}
	}
	
	public String getAccessToken(){
		return oAuth!= null ? oAuth.getAccessToken() : null;
	}
	
	/**
	 * After setUpOAuth(Serializable), this is the absolute millisecond deadline, not seconds. A
	 * non-numeric value throws NumberFormatException, and -1 means there is no credential.
	 */
	public long getAccessExpiresIn(){
		return oAuth!= null ? Long.parseLong(oAuth.getExpiresIn()) : -1;
	}
	
	public String getOpenId(){
		return oAuth!= null ? oAuth.getOpenid() : null;
	}
	
	/**
	 * logined() compares the expiry with System.currentTimeMillis(), so pass an absolute
	 * millisecond time, or 0 for no deadline. Both overloads do nothing when oAuth is null.
	 */
	public void setUpAccessTokenAndAccessExpiresIn(String _accessToken,long _accessExpiresIn){
		if(oAuth!= null ){
			oAuth.setAccessToken(_accessToken);
			oAuth.setExpiresIn(_accessExpiresIn + "");
		}
	}
	
	public void setUpAccessTokenAndAccessExpiresIn(String _accessToken,long _accessExpiresIn,String _openId){
		if(oAuth!= null ){
			oAuth.setAccessToken(_accessToken);
			oAuth.setExpiresIn(_accessExpiresIn + "");
			oAuth.setOpenid(_openId);
		}
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog(Context c,String title,String showText) {

		// Builds a dialog that cannot be cancelled and whose single OK button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title)
				.setMessage(showText)
				.setCancelable(false)
				.setPositiveButton(c.getResources().getString(R.string.weibo_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * doInBackground runs on a worker thread, so it shows its toasts through runOnUiThread. It
	 * always returns 0, and onPostExecute ignores that value.
	 */
	private class ShareMsgThread extends AsyncTask<String, Void, Integer> {
		
		private Activity activity = null;
		private String title = "";
		private String msg = "";

		public ShareMsgThread(Activity act, String title, String msg) {
			this.activity = act;
			this.title = title;
			this.msg = msg;
		}

		@Override
		protected Integer doInBackground(String... params) {

			tAPI = new TAPI("2.a");
			try {
				String response = tAPI.add(oAuth, "json", msg, "127.0.0.1");
				// Success is decided by finding this substring in the raw JSON response; any other
				// response shows "Share Fail". A thrown exception shows no toast and is only
				// logged.
				if (response.indexOf("\"msg\":\"ok\"") >= 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CharSequence text = "Share Success";
							int duration = Toast.LENGTH_SHORT;

							Toast toast = Toast.makeText(activity
									.getApplicationContext(), text, duration);
							toast.show();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CharSequence text = "Share Fail";
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(activity
									.getApplicationContext(), text, duration);
							toast.show();
						}
					});
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// This line is reached after either toast and also after a caught exception, because
			// the catch block does not return.
			tAPI.shutdownConnection();
			tAPI = null;
			return 0;
		}

		@Override
		protected void onPostExecute(Integer feed) {

		}
	}
}
