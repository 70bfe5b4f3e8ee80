/*
 * A dialog that either authorizes with Twitter through a web view or lets the user write and send
 * a tweet. On create, it shows the compose view if TwitterShareControl is logged in; otherwise it
 * loads the request link. FbWebViewClient watches for the callback URL that carries
 * oauth_verifier, exchanges the verifier for an access token on a background thread, and then
 * sends message 1 to mHandler. The handler runs on the UI thread: for a login action it dismisses
 * the dialog, and for a post action it switches to the compose view. The share button runs
 * TwitterShareTask, which sends the text and dismisses the dialog, with a toast only on success.
 */
package com.calrevio.fintv.share.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterDialog extends Dialog {

	/**
	 * Space in dp (width, height) taken off the screen size in onCreate. At density 2 in portrait,
	 * the dialog is 80 px narrower and 120 px shorter than the display.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * The title gets 6 px left padding and 4 px on the other sides.
	 */
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final String DISPLAY_STRING = "touch";
	static final String FB_ICON = "icon.png";
	/**
	 * ARGB background color of the title bar.
	 */
	static final int FB_BLUE = 0xFF6D84B4;
	private Twitter twitter;
	private ProgressDialog mSpinner;
	private TextView mTitle;
	private WebView mWebView;
	private ViewGroup mContent;
	private LinearLayout mMainContent;
	private WebView linkedinWebview;
	private ViewGroup linkedinShareview;
	private EditText linkedinEditText;
	private Button linkedinShareBtn;
	private String shareMessage;
	
	String mRequestLink;
	private Context mContext;
	
	/**
	 * Both values are parsed from the callback URL, but only oauth_verifier is sent to
	 * getOAuthAccessToken.
	 */
	protected String oauth_token;
	protected String oauth_verifier;
	
	/**
	 * A Handler created without a looper binds to the thread that builds the dialog, so its
	 * messages run on the UI thread. The token-exchange thread posts here instead of touching
	 * views directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 1:
				// The action type set by TwitterShareControl.login or postMessage decides whether
				// authorization ends the dialog or leads to composing.
				if(TwitterShareControl.getInstance().actionType == TwitterShareControl.TwitterAction.TwitterLogin){
					dismiss();
				}else{
					linkedinWebview.setVisibility(View.GONE);
					linkedinShareview.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	
	/**
	 * The constructor only stores its arguments; all views are built in onCreate.
	 */
	public TwitterDialog(Context context, String requestLink,Twitter tt,String shareMsg) {
		super(context);
		
		mContext = context;
		mRequestLink = requestLink;
		twitter = tt;
		shareMessage = shareMsg;
		
	}
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
		mSpinner = new ProgressDialog(getContext());  
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        mSpinner.setMessage("Loading...");
        
        mMainContent = new LinearLayout(getContext());  
        mMainContent.setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater li = LayoutInflater.from(mContext);
		// One inflated layout holds both the web view and the compose view, and only their
		// visibility changes.
		mContent = (ViewGroup) li.inflate(R.layout.linkined_dialog, null);
		mContent.setLayoutParams(FILL);
	    linkedinWebview = (WebView)mContent.findViewById(R.id.linkedinWebview);
	    linkedinShareview = (ViewGroup) mContent.findViewById(R.id.linkedinShareview);
	    linkedinEditText = (EditText)mContent.findViewById(R.id.linkedinEditText);
	    linkedinShareBtn = (Button)mContent.findViewById(R.id.linkedinShareBtn);
	    
	    linkedinShareBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String tweet = linkedinEditText.getText().toString();
				// Each click starts a new task, so repeated clicks send the tweet more than once.
				new TwitterShareTask().execute(tweet);
			}
	    });
	    
	    // When already logged in, the web view never loads any URL.
	    if(TwitterShareControl.getInstance().logined()){
	    	linkedinWebview.setVisibility(View.GONE);
			linkedinShareview.setVisibility(View.VISIBLE);
	    }else{
		    linkedinWebview.setWebViewClient(new FbWebViewClient());
		    linkedinWebview.loadUrl(mRequestLink);
	    }
	    
	    linkedinEditText.setText(shareMessage);
	    // setUpTitle calls requestWindowFeature, which Android allows only before content is
	    // added, so it must come before addContentView below. It also places the title above
	    // mContent.
	    setUpTitle();
		mMainContent.addView(mContent); 
		
		// For example, a 720x1280 portrait display at density 2 gives a 640x1160 content area.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions = getContext().getResources().getConfiguration().orientation ==
		Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE :
		DIMENSIONS_DIFF_PORTRAIT;
		addContentView(mMainContent, new LinearLayout.LayoutParams(
				display.getWidth() - ((int) (dimensions[0] * scale + 0.5f)),
				display.getHeight() - ((int) (dimensions[1] * scale + 0.5f))));
	}

	
	/** 
	 * 
	 * 显示对话框 
	 * @param      String showText - 显示的文本 
	 * 
	 */ 
	private void showDialog(final String showText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("").setMessage(showText).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if(showText.equals("Twitter"))
							dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void setUpTitle() {  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        mTitle= new TextView(getContext()); 
        mTitle.setText("Twitter");  
        mTitle.setTextColor(Color.WHITE);  
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);  
        mTitle.setBackgroundColor(FB_BLUE);  
        mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);  
        mTitle.setCompoundDrawablePadding(MARGIN + PADDING);  
        mMainContent.addView(mTitle);  
    }
	
	/**
	 * Each callback is logged and then passed to the default behavior. Only onPageStarted adds its
	 * own handling.
	 */
	private class FbWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("WebView", "WV shouldOverrideUrlLoading: " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v("WebView", "WV onPageFinished: " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Log.v("WebView", "WV onReceivedHttpAuthRequest: " + host);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v("WebView", "WV onReceivedError: " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("WebView", "WV onPageStarted: " + url);
           
            // The callback URL carries the OAuth token and verifier
            if(url.indexOf("oauth_verifier") > 0){
            	
            	// The offsets 12 and 15 are the lengths of "oauth_token=" and "oauth_verifier=".
            	// The token ends one character before the verifier key, which drops the '&'. For
            	// "...?oauth_token=abc&oauth_verifier=xyz", this gives "abc" and "xyz". The token
            	// must come before the verifier in the URL, or substring throws.
            	String _oauth_token = url.substring(url.indexOf("oauth_token=") + 12,url.indexOf("oauth_verifier=") - 1);
            	String _oauth_verifier = url.substring(url.indexOf("oauth_verifier=") + 15);
            	
            	if(_oauth_token.length() > 0){
            		oauth_token = _oauth_token;
            		oauth_verifier = _oauth_verifier;
            		if(oauth_token !=null){
            			// The token exchange is a network call, so it runs off the UI thread. If
            			// it fails, the stack trace is printed, no message is sent, and the web
            			// view stays open.
            			new Thread(){
            				public void run(){
            					try {
            						// Setting accessToken here, along with the requestToken
            						// already stored, makes TwitterShareControl.logined() return
            						// true.
            						TwitterShareControl.getInstance().accessToken = twitter.getOAuthAccessToken(oauth_verifier);
            						mHandler.sendEmptyMessage(1);
            					} catch (TwitterException e1) {
            						e1.printStackTrace();
            					}            					
            				}
            			}.start();
            		}
            	}
            }
            super.onPageStarted(view, url, favicon);
        }
    }
	
	/**
	 * Returns 0 on success, 403 when Twitter answers with HTTP 403, and -1 for any other failure.
	 * Every outcome dismisses the dialog, and only success shows a toast.
	 */
	private class TwitterShareTask extends AsyncTask <Object , Void ,Object > {

		@Override
		protected Object doInBackground(Object... params) {
			Integer status = 0;
			final String tweet = (String)params[0] ;
			
	        try {
	            twitter.updateStatus(tweet);
	        } catch (TwitterException twe) {
	        	twe.printStackTrace();
	        	if (twe.getStatusCode() == 403) {
	        		status = 403;
	        	}else{
	        		status = -1;
	        	}
	            
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	status = -1;
	        }
			
			return status;
		}

		@Override
		protected void onPostExecute(Object result) {
			
			Integer status = (Integer)result;
	        
	        if (status == 0) {
	        	
	        	CharSequence text = "Share Success";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(mContext, text, duration);
				toast.show();
	        	dismiss();
	        } else if (status == 403){
	        	dismiss();
	        }else {
	        	dismiss();
	        }
		}
	}
	
}
