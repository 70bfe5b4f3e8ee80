/*
 * Hosts a news list fragment and a search fragment, and passes the category, type and title from
 * the launching intent to the list fragment. It loads a full-screen banner whose tag depends on
 * the type and whose filter is the category. The activity forwards its lifecycle to the banner,
 * and a back press closes an open search view before leaving.
 */
package com.calrevio.fintv.news;

import android.os.Bundle;
import android.view.View;

import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.AMSAdsSize;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.Network.NetworkAddress;

public class NewsActivity extends BaseActivity  {
	
	private SearchFragment searchFragment;
	private NewsFragment newsFragment;
	private int categoryID;
	private String type;
	private AMSAdsView bannerView;
	/**
	 * Set true in onCreate so the first onResume after creation skips the refresh, then cleared
	 * there.
	 */
	private boolean afterCreate;
	
	public NewsActivity() {
		afterCreate=false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		System.gc();
		this.afterCreate=true;
		setContentView(R.layout.news_activity);
		// Assumes the intent carries extras and a type; otherwise the getInt or equalsIgnoreCase
		// calls throw.
		Bundle bundle = getIntent().getExtras();
		categoryID = bundle.getInt("categoryID");
		String title = bundle.getString("title");
		type = bundle.getString("type");
		
		bannerView = (AMSAdsView) this.findViewById(R.id.aMSBannerView);
		
		searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment);
		newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.newsFragment);
		
		newsFragment.setType(type);
		newsFragment.setCategoryID(categoryID);
		newsFragment.setTitle(title);
		
		AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN);
		this.bannerView.setEnableAutoChange(true);
		this.bannerView.setAdsSize(AMSAdsSize.FULL_SCREEN);
		// Matches "NEWS" in any letter case for the daily-news ad tag; every other type uses the
		// feature-list tag.
		if(this.type.equalsIgnoreCase("NEWS"))
			this.bannerView.setTag(Advertising.FULL_DAILY_NEWS_LIST);
		else
			this.bannerView.setTag(Advertising.FULL_FEATURE_NEWS_LIST);
		this.bannerView.setFilter(categoryID+"");
		this.bannerView.loadAd();
	}
	
	// Refresh the list when coming back, but not on the first resume after creation
	@Override
	public void onResume() {
		super.onResume();
		if(!this.afterCreate )
			this.newsFragment.refresh();
		this.afterCreate=false;
	
		this.bannerView.onResume();
	}
	
	@Override
	public void onPause() {
		this.bannerView.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		this.bannerView.onDestroy();
		super.onDestroy();
	}
	
	public void openSearchView() {
		this.searchFragment.openSearchView();
	}
		
	public int getCategoryID() {
		return this.categoryID;
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes the search view while it is showing; a later press
		// performs the normal back action.
		if(this.searchFragment.getSearchVisibility()==View.GONE)
			super.onBackPressed();
		else
			this.searchFragment.closeSearchView();
	}
}
