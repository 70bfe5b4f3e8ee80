/*
 * Shows an ad link as a full-screen web page. onCreate reads the link extra from the launching
 * intent, loads it in a JavaScript-enabled WebView, and overlays a close button pinned to the
 * top-right corner. Both the close button and the back key end in onBackPressed, which finishes
 * the activity and plays the fixed/hide exit animation.
 */
package com.calrevio.ams;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class AMSWebActivity extends Activity implements OnClickListener{
	private ImageButton adsCloseBtn;
	private static int padding = 30;
	private static int margin = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The launching intent must carry extras with a link string; getExtras() returns null for
		// an intent without extras.
		String link = getIntent().getExtras().getString("link");
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview,
					String url) {

				// Returning the default decision of false keeps followed links loading inside this
				// WebView.
				return super.shouldOverrideUrlLoading(webview,
						url);

			}
		});
		
		webview.loadUrl(link);
		relativeLayout.addView(webview);
		
		adsCloseBtn = new ImageButton(this);
		adsCloseBtn.setBackgroundResource(R.drawable.close_ad_btn);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(0,0,0,0);
		adsCloseBtn.setLayoutParams(params);
		// setPadding takes pixels, so this adds 30 px of tap area on every side of the close
		// image.
		adsCloseBtn.setPadding(padding, padding, padding, padding);
		adsCloseBtn.setOnClickListener(this);
		relativeLayout.addView(adsCloseBtn);
		
		setContentView(relativeLayout);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// overridePendingTransition must follow finish() to replace the default exit animation.
		overridePendingTransition(R.anim.fixed_animation, R.anim.hide_animation);
	}
	
	@Override
	public void onClick(View v) {
		if (v == adsCloseBtn) {
			onBackPressed();
		}
	}
}
