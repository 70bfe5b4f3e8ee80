/*
 * Shows a LinkedIn sign-in page and, after sign-in, a box for writing and posting a status update,
 * all inside one dialog. onCreate inflates a layout that holds a web view and a share view. If the
 * shared LinkedinShareControl already has an API client, the share view shows at once; otherwise
 * the web view loads the authorization URL. FbWebViewClient watches page starts for the callback
 * URL, cuts out the OAuth token and verifier, and on a worker thread exchanges them for an access
 * token whose client is stored in LinkedinShareControl. Worker threads report through mHandler,
 * which shows toasts, swaps views or dismisses the dialog on the thread that created it.
 */
package com.calrevio.fintv.share.linkedin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevio.fintv.R;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

public class LinkedinDialog extends Dialog {

	/**
	 * Width and height in dp taken off the screen size, picked by orientation in onCreate.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	static final String FB_ICON = "icon.png";
	static final String DISPLAY_STRING = "touch";
	static final int FB_BLUE = 0xFF6D84B4;
	
	static final int MARGIN = 4;
	static final int PADDING = 2;

	private ProgressDialog mSpinner;
	private WebView mWebView;
	private String mUrl;
	private Context mContext;
	private TextView mTitle;
	private ViewGroup mContent;
	/**
	 * Service, request token and factory come from LinkedinShareControl and are used to exchange
	 * the verifier for an access token.
	 */
	LinkedInOAuthService oAuthService;
	LinkedInRequestToken liToken;
	LinkedInApiClientFactory factory;
	String comment;
	private LinearLayout mMainContent;
	private WebView linkedinWebview;
	private ViewGroup linkedinShareview;
	private Button linkedinShareBtn;
	private EditText linkedinEditText;
	String imageURL;
	
	/**
	 * Worker threads report back here. Message 0 follows a posted status update, message 1
	 * follows a new API client being stored, and message 2 a status update that failed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
				case 0:
					Toast toast = Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT);
					toast.show();
					// Dismissing runs any dismiss listener set on the dialog, such as the one
					// LinkedinShareControl passes in from login.
					dismiss();
					break;
				case 2:
					Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// For a login, a stored client completes the job and the dialog closes; for a
					// post, the share box replaces the sign-in page.
					if ( LinkedinShareControl.getInstance().actionType == LinkedinShareControl.LinkedinAction.LinkedinLogin) 
						dismiss();
					else {
						linkedinWebview.setVisibility(View.GONE);
						linkedinShareview.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * url is the authorization page to load, and comment prefills the status box.
	 */
	public LinkedinDialog(Context context, String url, String comment, String imageURL,
			LinkedInOAuthService oAuthService, LinkedInRequestToken liToken,
			LinkedInApiClientFactory factory) {
		super(context);

		mContext = context;
		mUrl = url;
		this.oAuthService = oAuthService;
		this.liToken = liToken;
		this.factory = factory;
		this.comment = comment;
		this.imageURL = imageURL;
	}

	
	public LinkedinDialog(Context context, LinkedInOAuthService oAuthService, LinkedInRequestToken liToken,
			LinkedInApiClientFactory factory) {
		super(context);

		this.oAuthService = oAuthService;
		this.liToken = liToken;
		this.factory = factory;
		this.comment = this.comment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		mMainContent = new LinearLayout(getContext());
		mMainContent.setOrientation(LinearLayout.VERTICAL);
		
		
		// inflate the linked dialog layout
		mContent = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.linkined_dialog, null);
		mContent.setLayoutParams(FILL);
		linkedinWebview = (WebView) mContent.findViewById(R.id.linkedinWebview);
		linkedinShareview = (ViewGroup) mContent.findViewById(R.id.linkedinShareview);
		linkedinEditText = (EditText) mContent.findViewById(R.id.linkedinEditText);
		linkedinShareBtn = (Button) mContent.findViewById(R.id.linkedinShareBtn);
		
		linkedinShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status update is a network call, so it runs on a worker thread and closes
				// the dialog through message 0, or reports a failure through message 2. Without a
				// client, a tap does nothing.
				if ( LinkedinShareControl.getInstance().logined()) {
					new Thread() {
						public void run() {
							try {
								LinkedinShareControl.getInstance().client.updateCurrentStatus(linkedinEditText.getText().toString());
								mHandler.sendEmptyMessage(0);
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(2);
							}
						}
					}.start();
				}
				
			}
		});
		// The status box starts with the passed comment, which the user can edit before tapping
		// share.
		linkedinEditText.setText(comment);
		// A client from an earlier sign-in skips the web page; otherwise FbWebViewClient must see
		// the callback URL before the share box appears.
		if ( LinkedinShareControl.getInstance().logined() ) {
			linkedinWebview.setVisibility(View.GONE);
			linkedinShareview.setVisibility(View.VISIBLE);
		} else {
			linkedinWebview.setWebViewClient(new FbWebViewClient());
			linkedinWebview.loadUrl(mUrl);
		}
		// Runs before mContent is added, so the title sits above the content in the vertical
		// layout.
		setUpTitle();
		mMainContent.addView(mContent );
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Density converts the dp margins to pixels.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions = (getContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? DIMENSIONS_DIFF_LANDSCAPE
				: DIMENSIONS_DIFF_PORTRAIT;
		// For example, at density 2.0 in portrait, 40 * 2 + 0.5 truncates to 80 and 60 * 2 + 0.5
		// to 120, so a 720 by 1280 screen gives a 640 by 1160 dialog.
		addContentView(mMainContent, new LinearLayout.LayoutParams(display.getWidth()
				- ((int) (dimensions[0] * scale + 0.5f)), display.getHeight()
				- ((int) (dimensions[1] * scale + 0.5f))));

	}

	private void setUpTitle() {
		// Window features must be requested before content is added to the window, which
		// addContentView in onCreate does after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTitle = new TextView(getContext());
		mTitle.setText("Linkedin");
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(FB_BLUE);
		// The left padding is 6 px and the other sides 4 px.
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
		mMainContent.addView(mTitle);

	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new FbWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mContent.addView(mWebView);
	}

	/**
	 * Logs page events with query strings removed, and in onPageStarted turns the OAuth callback
	 * URL into a stored API client.
	 */
	private class FbWebViewClient extends WebViewClient {
		/**
		 * Filled from the callback URL; the verifier is what the access-token exchange needs.
		 */
		private String oauth_token;
		private String oauth_verifier;

		// drops the query so OAuth tokens and verifiers stay out of the log
		private String stripQuery(String url) {
			if ( url == null ) return null;
			int index = url.indexOf('?');
			return index < 0 ? url : url.substring(0, index);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("WebView", "WV shouldOverrideUrlLoading: " + stripQuery(url) );
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v("WebView", "WV onPageFinished: " + stripQuery(url) );
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			Log.v("WebView", "WV onReceivedHttpAuthRequest: " + host );
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v("WebView", "WV onReceivedError: " + stripQuery(failingUrl) );
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v("WebView", "WV onPageStarted: " + stripQuery(url) );
			// the callback URL carries the OAuth token and verifier
			if ( url.indexOf("oauth_verifier") > 0 ) {
					// The slicing expects oauth_token first, then one separator, then
					// oauth_verifier; for example, "...?oauth_token=abc&oauth_verifier=123" gives
					// the token "abc" (12 characters after its key, up to the character before
					// oauth_verifier=) and the verifier "123" (everything after its 15-character
					// key).
					String _oauth_token = url.substring(url.indexOf("oauth_token=")  + 12,url.indexOf("oauth_verifier=") - 1);
					String _oauth_verifier = url.substring(url.indexOf("oauth_verifier=") + 15);
					// An empty token skips the exchange, and the web page stays shown.
					if ( _oauth_token.length() > 0 ) {
						this.oauth_token = _oauth_token;
						this.oauth_verifier = _oauth_verifier;
						if ( oauth_token != null ) {
							// The exchange is a network call, so it runs on a worker thread and
							// reports through message 1; an exception there sends no message, and
							// the dialog stays on the web page.
							new Thread() {
								@Override
								public void run() {
									try {
										LinkedInAccessToken accessToken = oAuthService.getOAuthAccessToken(liToken, oauth_verifier);
										// Storing the client in the shared control makes logined()
										// true for all later dialogs and posts.
										LinkedinShareControl.getInstance().client = factory.createLinkedInApiClient(accessToken);
										mHandler.sendEmptyMessage(1);
									
									} catch (Exception e )  {
										
									}
									
								}
							}.start();
							
							
						}
							
					}
					// Only reached for URLs that carry oauth_verifier; when the URL also contains
					// authenticate, everything after oauth_token= becomes the token and the views
					// are swapped right away.
					if ( url.indexOf("authenticate") > 0 ) {
						String _authenticate_token = url.substring(url.indexOf("oauth_token=") + 12, url.length());
						if ( _authenticate_token.length() > 0 ) {
							oauth_token = _authenticate_token;
							linkedinWebview.setVisibility(View.GONE);
							linkedinShareview.setVisibility(View.VISIBLE);
							try {
								// This exchange runs on the calling thread and its result is not
								// kept; message 1 follows only if it returns without throwing.
								oAuthService.getOAuthAccessToken(liToken, oauth_verifier);
								mHandler.sendEmptyMessage(1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
				}
			
			super.onPageStarted(view, url, favicon);
		}
		
	
	}

}
