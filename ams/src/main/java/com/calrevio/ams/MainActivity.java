/*
 * Demo screen for the SDK: onCreate sets the ad domain from the ams.domain system property, with a
 * fallback, and three button handlers drive the views from the layout. The first two load a banner
 * or full-screen ad into one AMSAdsView; the third shows the AMSVideoView and sets its URI and
 * controller before start().
 */
package com.calrevio.ams;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;

public class MainActivity extends Activity {
	AMSAdsView bannerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		bannerView = (AMSAdsView) findViewById(R.id.aMSBannerView);

		// Must run before any start(), since AMSVideoView.start() throws when no domain is set.
		AMSAddress.setAMSDomain(System.getProperty("ams.domain", "http://ads.example/service/"));
	}
	
	public void button1Clicked(View view) {
		bannerView.setAdsSize(AMSAdsSize.BANNER);
		bannerView.loadAd();
	}

	public void button2Clicked(View view) {
		bannerView.setAdsSize(AMSAdsSize.FULL_SCREEN);
		bannerView.loadAd();
	}

	public void button3Clicked(View view) {
		AMSVideoView aMSVideoView = (AMSVideoView) findViewById(R.id.aMSVideoView);
		aMSVideoView.setVisibility(View.VISIBLE);
		aMSVideoView.setVideoURI(Uri.parse("http://video.example/publish/2013/05/480p/20130513_NC_1400.mp4"));
		aMSVideoView.setMediaController(new MediaController(this));
		aMSVideoView.start();
	}
}
