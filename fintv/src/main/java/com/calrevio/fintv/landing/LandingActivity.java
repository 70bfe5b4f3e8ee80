/*
 * Hosts the landing and search fragments declared in the layout, plus a full-screen ad view.
 * onCreate sets up the news and video history singletons, the ad domain, skin backgrounds and an
 * "APP_SETTING" broadcast receiver, then passes push-notification extras to the landing fragment.
 * onNewIntent does the same for notifications delivered to an instance that is already running.
 * Most public methods forward drag, page-flip and overlay calls to the landing fragment unchanged.
 * Lifecycle methods pair receiver registration with unregistration and ActivityManager open with
 * close, and a reload runs either on resume when flagged or on result 1 for request 0.
 */
package com.calrevio.fintv.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.AppEventsLogger;
import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.AMSAdsListener;
import com.calrevio.ams.AMSAdsSize;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.fintv.ActivityManager;
import com.calrevio.fintv.R;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.video.VideoHistoryManager;

import java.util.ArrayList;

public class LandingActivity extends FragmentActivity implements AMSAdsListener
{
	private AMSAdsView bannerView;
	private LandingFragment landingFragment;
	private SearchFragment searchFragment;
	
    private ImageView testView;
	private boolean canFilp = true;
	/**
	 * Init and setup the mainactivity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The histories are initialised before setContentView, which inflates the layout and with
		// it the declared fragments.
		NewsHistoryManager newsHistoryManager = NewsHistoryManager.getInstance();
		newsHistoryManager.init(this);
		VideoHistoryManager videoHistoryManager = VideoHistoryManager.getInstance();
		videoHistoryManager.init(this);
		
		AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN);
		
		setContentView(R.layout.main_activity);
		bannerView = (AMSAdsView)this.findViewById(R.id.aMSBannerView);	
		// These lookups work only after setContentView has inflated the fragments, and the
		// forwarding methods below assume both were found.
		landingFragment = (LandingFragment)getSupportFragmentManager().findFragmentById(R.id.landingFragment);
		searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.searchFragment);
		
		// Unregistered in onDestroy, so it receives setting broadcasts for as long as the activity
		// exists.
		registerReceiver(settingChangeReceiver, new IntentFilter("APP_SETTING"));
		
		/**Setup the banner view */
		bannerView.setEnableAutoChange(true);
		bannerView.setAMSAdsListener(this);
				
		// Only the three listed skin ordinals change the background, and any other value leaves
		// the layout's default. The same chain is repeated for the root layout below.
		if(AppSetting.getSetting(this).skin == AppSetting.SKIN.COLOR_1.ordinal()){
			bannerView.setBackgroundRes(R.drawable.bg_purple);
	    }
	    else if(AppSetting.getSetting(this).skin == AppSetting.SKIN.COLOR_2.ordinal()){
	    	bannerView.setBackgroundRes(R.drawable.bg_blue);
	    }
	    else if(AppSetting.getSetting(this).skin == AppSetting.SKIN.COLOR_3.ordinal()){
	    	bannerView.setBackgroundRes(R.drawable.bg_green);
	    }
		
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutid);
		if(AppSetting.getSetting(this).skin == AppSetting.SKIN.COLOR_1.ordinal()){
			relativeLayout.setBackgroundResource(R.drawable.bg_purple);
	    }
	    else if(AppSetting.getSetting(this).skin == AppSetting.SKIN.COLOR_2.ordinal()){
	    	relativeLayout.setBackgroundResource(R.drawable.bg_blue);
	    }
	    else if(AppSetting.getSetting(this).skin == AppSetting.SKIN.COLOR_3.ordinal()){
	    	relativeLayout.setBackgroundResource(R.drawable.bg_green);
	    }
		
		bannerView.setAdsSize(AMSAdsSize.FULL_SCREEN);
		bannerView.setTag(Advertising.FULL_LANDING);
		bannerView.addLoading();
		bannerView.loadAd();
		
		Log.i("LandingActivity", "LandingActivity onCreate");
		// On a cold start from a notification the redirect is stored with setRedirect, while
		// onNewIntent calls openRedirect instead. A null Type skips the redirect, but a null
		// ProgramItemID is still passed along.
		boolean isNotice = getIntent().getBooleanExtra("NOTIFICATION_SERVICE", false);
		if(isNotice) {
			Log.i("LandingActivity", "setRedirect start");
			String type = getIntent().getStringExtra("Type");
			String programItemID = getIntent().getStringExtra("ProgramItemID");
			Log.i("LandingActivity", "setRedirect " + type + " " + programItemID);
			if(type != null) {
				Log.i("LandingActivity", "setRedirect " + type + " " + programItemID);
				landingFragment.setRedirect(type, programItemID);
			}
		} else {
			Log.i("LandingActivity", "setRedirect no");
		}
		ShareSDK.initSDK(this);
	}
	
	/**
	 * For push notification service
	 */
	@Override
	protected void onNewIntent (Intent intent) {
		Log.i("LandingActivity", "onNewIntent setRedirect");
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Log.i("LandingActivity", "onNewIntent setRedirect start");
			String type = bundle.getString("Type");
			String programItemID = bundle.getString("ProgramItemID");
			if(type != null) {
				Log.i("LandingActivity", "onNewIntent setRedirect " + type + " " + programItemID);
				landingFragment.openRedirect(type, programItemID);
			}
		}
	}
	
	/**
	 * Handle app setting changes
	 */
	private BroadcastReceiver settingChangeReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so both fragments can refresh their views directly.
			landingFragment.settingChange();
			searchFragment.settingChange();

		}
		
	};
	
	
	/**
	 * Ignore the IllegalArgumentException thrown on detach
	 */
	@Override
	public void onDetachedFromWindow(){
		// An IllegalArgumentException thrown by super.onDetachedFromWindow is caught and dropped,
		// so detaching cannot crash the activity.
		try{
			super.onDetachedFromWindow();
		}
		catch(IllegalArgumentException e){
			
		}
	}
	
	/**
	 * Handle on destroy
	 */
	@Override
	public void onDestroy()
	{
		// The receiver and ad view are released before super.onDestroy, and ShareSDK is stopped
		// afterwards, mirroring initSDK at the end of onCreate.
		unregisterReceiver(settingChangeReceiver);
		bannerView.onDestroy();
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	
	/**
	 * Handle on pause
	 */
	@Override
	public void onPause()
	{
		bannerView.onPause();
		super.onPause();
		// This pairs with openActivity in onResume.
		ActivityManager.getInstance().closeActivity();
	}

	/**
	 * Handle on resume
	 */
	@Override
	public void onResume()
	{
		bannerView.onResume();
		super.onResume();

		ActivityManager activityManager = ActivityManager.getInstance();
		activityManager.openActivity();
		// Android calls onActivityResult before onResume, so a result-driven reload resets the
		// flag first and this check does not reload a second time.
		if(activityManager.getNeedToReload()){
			Log.i("LandingActivity", "refreshDefaultProgramme");
			landingFragment.refreshDefaultProgramme();
		}
		
		/**Facebook App Id*/
		AppEventsLogger.activateApp(this, AppSetting.facebook_appid);
	}
	
	/**
	 * Handle on stop
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		Log.i("LandingActivity", "onStop");
	}

	/**
	 * Handle on restart
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		
		Log.i("LandingActivity", "onRestart");
	}
	
	/**
	 * Handle on activity result
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// AddCategoryFragment's enter button supplies resultCode 1, and request code 0 must match
		// the one used to start it.
		if (requestCode == 0 && resultCode == 1) {
			Log.i("LandingActivity", "reloadLandingData");
			ActivityManager.getInstance().resetNeedToReload();
			landingFragment.reloadLandingData();
		}
	}

	/**
	 * Handle back button
	 * -->Close the search fragment if it is shown
	 */
	@Override
	public void onBackPressed(){
		// Histories are saved only when the activity is really leaving. Otherwise back just closes
		// the open search view and the activity stays.
		if(searchFragment.getSearchVisibility() == View.GONE){
			NewsHistoryManager newsHistoryManager = NewsHistoryManager.getInstance();
			newsHistoryManager.save();
			VideoHistoryManager videoHistoryManager =  VideoHistoryManager.getInstance();
			videoHistoryManager.save();
			super.onBackPressed();
		}
		else{
			searchFragment.closeSearchView();
		}
	}
	
	/**
	 * Open the search view when click magnifier
	 */
	public void openSearchView(){
		searchFragment.openSearchView();
	}
	
	/**
	 * Start moving a view inside the landing page
	 * @param diffx, the different in x
	 * @param diffy
	 * @param touchx
	 * @param touchy
	 * @param l, viewarea left
	 * @param t, viewarea top
	 * @param r, viewarea right
	 * @param b, viewarea bottom
	 */
	public void initMoveViewInSuperView(int diffx,int diffy,int touchx,int touchy,int l,int t ,int r,int b){
		// Drag and page-flip calls from child views go through the activity to the landing
		// fragment unchanged.
		landingFragment.initMoveViewInSuperView(diffx, diffy, touchx, touchy, l, t, r, b);
	}
	
	/**
	 * Move view to correct position
	 * @param x, the current x
	 * @param y, the current y
	 */
	public void moveViewInSuperView(int x,int y){
		landingFragment.moveViewInSuperView(x, y);
	}
	
	/**
	 * Refresh the order in page after finished drag and drop 
	 * @param pageIndex, the page index
	 * @param orders, the order
	 * @param dragged, the dragged number
	 * @return the value returned by the landing fragment
	 */
	public int saveOrder(int pageIndex, ArrayList<Integer> orders, int dragged){
		return landingFragment.saveOrder(pageIndex, orders, dragged);
	}
	
	/**
	 * Set the overlay bitmap
	 * @param b, the bitmap
	 */
	public void setOverlayBitmap(Bitmap b){
		landingFragment.setOverlayBitmap(b);
	}
	
	public void gridViewTouchDown(MotionEvent event){
		landingFragment.gridViewTouchDown(event);
	}

	public void gridViewTouchMove(MotionEvent event){
		landingFragment.gridViewTouchMove(event);
	}

	public void gridViewTouchUp(MotionEvent event){
		landingFragment.gridViewTouchUp(event);
	}
	
	public void gridViewRefresh(){
		landingFragment.gridViewRefresh();
	}

	public boolean canMoveForward(int pageIndex){
		return landingFragment.canMoveForward(pageIndex);
	}
	
	/**
	 * Has an empty body, so it neither stores the value nor changes canFilp.
	 */
	public void setEnableFlip(boolean enable){
	}
	
	public void dragToNextPage(int pageIndex,int dragged){
		landingFragment.dragToNextPage(pageIndex,dragged);
	}
	
	public void dragToPreviousPage(int pageIndex,int dragged){
		landingFragment.dragToPreviousPage(pageIndex,dragged);
	}
	
	public void nextPage(){
		landingFragment.nextPage();
	}
	
	public void previousPage(){
		landingFragment.previousPage();
	}
	
	public boolean canMoveBackward(){
		return landingFragment.canMoveBackward();
	}

	public void removeOverlayBitmap(){
		landingFragment.removeOverlayBitmap();
	}

	public void setIsFlipping(boolean isFlipping){
		landingFragment.setIsFlipping(isFlipping);
	}
	
	public boolean getIsFlipping(){
		return landingFragment.getIsFlipping();
	}
	
	public void setIsForward(boolean isForward){
		landingFragment.setIsForward(isForward);
	}
	
	public boolean getIsForward(){
		return landingFragment.getIsForward();
	}

	public int getScreenHeight(){
		return landingFragment.getScreenHeight();
	}
	
	public boolean getCanFilp() {
        return canFilp;
    }
	
	public void setCanFilp(boolean canFilp) {
        this.canFilp = canFilp;
    }


	public void didReceivedSuccessAds() {

	}

	public void didReceivedFailAds() {

	}

	/**
     * Handle on URL
     */
    public void didReceivedURL(int position, int displayedIndex)
    {
           
    }
    
    /**
    * Handle on closed, call the fragment method to show the tutorial layout
    */
    public void didClosed()
    {
    	
    	// The Handler is created on the main thread, so the tutorial layout is shown on the UI
    	// thread 500 ms after the ad closes.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				landingFragment.showTutorialLayout();
			}
    		    		
    	}, 500);
    }
}
