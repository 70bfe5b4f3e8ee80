/*
 * Launches the Google+ share screen for a title and link passed in the starting intent, and closes
 * when that screen returns. onCreate reads the extras and, if the Google+ app check passes, starts
 * the share intent with request code 0; otherwise it shows the error dialog for the check's code.
 * onClick runs the same check and launch again. onActivityResult finishes the activity for every
 * returned result, first reconnecting the Plus client when a sign-in resolution came back with
 * RESULT_OK. The connection callbacks keep the last failed result and announce a successful
 * connection with a toast.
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
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calrevio.fintv.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class GooglePlusShareActivity extends Activity implements View.OnClickListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/* Request code used to invoke sign in user interactions. */  
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private IWXAPI api;
	private String content = null;
	private String title = null;
	private Bitmap bitmap = null;
	private String link = null;
	private String picture = null;
	private Button btnTest = null;
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	private ConnectionResult mConnectionResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		btnTest = (Button)findViewById(R.id.btntest);
		Intent it = getIntent();
		content = it.getStringExtra("content");
		title = it.getStringExtra("title");
		link = it.getStringExtra("link");
		picture = it.getStringExtra("picture");

		// for share only
		Dialog d = null;
		int errCode = GooglePlusUtil.checkGooglePlusApp(this);
		// Any code other than SUCCESS means the share intent is not started, and the error dialog
		// for that code is shown instead.
		if (errCode != ConnectionResult.SUCCESS) {
			d = GooglePlusUtil.getErrorDialog(errCode, this, 0);
			d.show();
		} else {
			// The title becomes the post text and the link is attached as the content URL.
			Intent shareIntent = new PlusShare.Builder(this)
			.setText(title)
			.setType("text/plain")
			.setContentUrl(Uri.parse(link))
			.getIntent();
			// Request code 0 is not REQUEST_CODE_RESOLVE_ERR, so when the share screen returns
			// onActivityResult goes straight to finish().
			startActivityForResult(shareIntent, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Repeats the check and launch from onCreate, so each tap opens the share screen again.
		Dialog d = null;
		int errCode = GooglePlusUtil.checkGooglePlusApp(this);
		if (errCode != ConnectionResult.SUCCESS) {
			d = GooglePlusUtil.getErrorDialog(errCode, this, 0);
			d.show();
		} else {
			Intent shareIntent = new PlusShare.Builder(this)
			.setText(title)
			.setType("text/plain")
			.setContentUrl(Uri.parse(link))
			.getIntent();
			startActivityForResult(shareIntent, 0);
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A resolution is only attempted while the progress dialog is up; in every case the result
		// is then kept in mConnectionResult.
		if (mConnectionProgressDialog.isShowing()) {
			/**
			 * This is called when the callbacks are notified that there was a
			 * connection error.
			 */
			if (result.hasResolution()) {
				try {
					// The sign-in screen reports back through onActivityResult under
					// REQUEST_CODE_RESOLVE_ERR.
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					// Try connecting again.
					mPlusClient.connect();
				}
			}
		}
		mConnectionResult = result;
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		mConnectionProgressDialog.dismiss();
		String accountName = mPlusClient.getAccountName();
		Toast.makeText(this, accountName + " is connected.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDisconnected() {
		Log.d("GooglePlusShareActivity", "disconnected");
		
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		
		// Only a successful sign-in resolution triggers a reconnect, and clearing
		// mConnectionResult drops the stored failure that led to it.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
		// Runs for every returned result, so the activity closes after the share screen or a
		// resolution, whatever the outcome.
		finish();
	}  


}
