/*
 * Shows a category's video list, a search panel and a full-screen ad filtered by that category.
 * onCreate reads the category ID and title from the launching intent and passes them to the video
 * fragment before the ad is configured and loaded. Each lifecycle callback is forwarded to the ad
 * view. Resuming also refreshes the list, and the back key first closes an open search panel
 * before leaving the activity.
 */
package com.calrevio.fintv.video;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.AMSAdsSize;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.Network.NetworkAddress;

public class VideoActivity extends BaseActivity {
	private AMSAdsView bannerView;
	private VideoFragment videoFragment;
	private SearchFragment searchFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);		
		
		Bundle bundle = getIntent().getExtras();
		// A missing categoryID becomes -1, and that value is also sent to the ad as the filter
		// string "-1".
		int categoryID = bundle.getInt("categoryID", -1);
		String title = bundle.getString("title");

		// The ad domain is set here, ahead of the loadAd call below.
		AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN);
		bannerView = (AMSAdsView)findViewById(R.id.aMSBannerView);

		videoFragment = (VideoFragment)getSupportFragmentManager().findFragmentById(R.id.videoFragment);
		searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.searchFragment);
		videoFragment.setTitle(title);
		videoFragment.setCategoryID(categoryID);		
		
		bannerView.setEnableAutoChange(true);		
		bannerView.setAdsSize(AMSAdsSize.FULL_SCREEN);
		bannerView.setTag(Advertising.FULL_VIDEO_LIST);
		bannerView.setFilter(categoryID+"");
		bannerView.loadAd();

		Log.i("VideoActivity", "success");
	}

	@Override
	public void onResume() {
		bannerView.onResume();
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list reloads when
		// the user returns from another screen.
		videoFragment.refreshData();
	};

	@Override
	public void onPause() {
		bannerView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		bannerView.onDestroy();
		super.onDestroy();
	}
	
	public void openSearchView() {
		searchFragment.openSearchView();
	}
	
	@Override
	public void onBackPressed() {
		// Back only finishes the activity once the search panel is GONE; otherwise the first press
		// just closes the panel.
		if(searchFragment.getSearchVisibility() == View.GONE)
			super.onBackPressed();
		else
			searchFragment.closeSearchView();
	}
}
