/*
 * Shows one server-chosen ad inside a RelativeLayout: it fetches an ad list, picks an entry at
 * random, and displays its HD image. A png or jpg goes in an ImageView and a gif goes in a
 * GifView, optionally with a close button. load() must run before requestAds(), because it
 * measures the screen, clears old children and sets imageLoader; loadAd() calls both in that
 * order. The network reply tagged "ADS" fills adsList, and randomDisplayFromAdsList() builds the
 * views and starts the download. onComplete() or didCompleteFileLoader() sizes the views once the
 * image data arrives. adsList and displayedIndex are shared by display, click, impression and
 * rotation code, and the Handler reposts myTimerRunnable to rotate ads.
 */
package com.calrevio.ams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.calrevio.ams.ImageLoader.DownloadBitmap;
import com.calrevio.ams.ImageLoader.ImageLoadListener;
import com.calrevio.ams.ImageLoader.ImageLoader;
import com.calrevio.ams.file_loader.FileLoader;
import com.calrevio.ams.file_loader.FileLoaderInterface;
import com.calrevio.ams.network.NetworkInterface;
import com.calrevio.ams.network.NetworkJob;
import com.calrevio.ams.network.NetworkManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMSAdsView extends RelativeLayout implements NetworkInterface, FileLoaderInterface, ImageLoadListener, View.OnClickListener
{
	/**
	 * Padding in pixels applied on all four sides of the full-screen close button, which enlarges
	 * its touch area.
	 */
	static private int padding	= 30;
	static private int margin	= 10;
	
	private AMSAdsListener aMSAdsListener;
	private Context mContext;
	private ImageView adsImageView;
	private GifView adsGifView;
	private ImageLoader imageLoader							= null;
	private ImageButton adsCloseBtn;
	private ArrayList<AMSAds> adsList;
	/**
	 * Index into adsList of the ad on screen; -1 means none yet. With -1, the "ADS" reply picks a
	 * random ad and onResume schedules nothing.
	 */
	private int displayedIndex								= -1;
	private int adsSize										= AMSAdsSize.BANNER;
	private String tag										= null;
	/**
	 * Compared with each AMSAdsInfo.langID when a click picks its link, and sent as langID in
	 * impression and click posts.
	 */
	private String lang										= "1";
	private String filter									= null;
	private boolean fillAdjust								= true;
	private Handler handler									= new Handler();
	private boolean showAds									= false;
	private boolean addCloseBtn								= false;
	private boolean addLoadingScreen						= false;
	private boolean enableAutoChange						= false;
	private int position;
	/**
	 * Static, so every instance shares one Tracker; the first load() creates it and the impression
	 * and click replies use it.
	 */
	public static Tracker tracker = null;
	private GoogleAnalytics mGaInstance;
	FileLoader fileLoader									= null;
	
	private int screenWidth, screenHeight;
	private int backgroundColor								= 0;
	private int backgroundRes								= 0;
	/**
	 * Id given to the ad view so a small close button can align to its right and top edges through
	 * RelativeLayout rules.
	 */
	private int BANNER_ADS_ID								= 12345;
	
	public AMSAdsView(Context context)
	{
		super(context);
		mContext	= context;
	}

	public AMSAdsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext	= context;
	}

	public AMSAdsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext	= context;
	}
	
	public void setBackground(int backgroundColor)
	{
		this.backgroundColor	= backgroundColor;
	}
	
	public void setBackgroundRes(int backgroundRes)
	{
		this.backgroundRes		= backgroundRes;
	}
	
	/**
	 * Skipped in the layout editor preview. mContext is cast to Activity to read the display size,
	 * so this view must be created with an Activity context.
	 */
	public void load()
	{			
		if (isInEditMode() == false)
		{
			showAds									= true;
			// Resetting to -1 makes the next "ADS" reply choose a fresh random ad instead of
			// reloading the old index.
			displayedIndex							= -1;
			
			if (tracker == null)
			{
				// Get the GoogleAnalytics singleton.
				mGaInstance 			= GoogleAnalytics.getInstance(mContext);
				// Use the GoogleAnalytics singleton to get a Tracker.
				tracker 				= mGaInstance.getTracker("UA-XXXXXXXX-X");
			}			
			
			// Cancels a rotation still pending from an earlier load, so two timers never run at
			// once.
			if (handler != null)
				handler.removeCallbacks(myTimerRunnable);
			
			this.setVisibility(View.VISIBLE);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;
			
			// Drops the previous ad, close button and spinner before anything new is added.
			this.removeAllViews();
			
			if (addLoadingScreen)
			{
				LinearLayout spinnerLayout = new LinearLayout(mContext);
				spinnerLayout.setGravity(Gravity.CENTER);
				addView(spinnerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));  
	
				ProgressBar spinner = new ProgressBar(mContext);
				spinnerLayout.addView(spinner);
			}
			
			this.setBackgroundColor(backgroundColor);
			this.setBackgroundResource(backgroundRes);
			
			// The whole view is its own click listener, so a tap anywhere outside the close button
			// counts as an ad click in onClick.
			this.setOnClickListener(this);
			
			imageLoader = ImageLoader.getInstance(mContext);
		}
	}
	
	public void addLoading()
	{
		addLoadingScreen		= true;
	}
		
	/**
	 * Throws AMSNoDomainException before any request when AMSAddress has no domain. The URL is
	 * built from adsSize, tag, lang and filter, and the reply comes back to didCompleteNetworkJob
	 * under the tag "ADS".
	 */
	public void requestAds()
	{
		// for checking domain input
		if (AMSAddress.getAMSDomain() == null)
			throw new AMSNoDomainException("Please enter domain in AMSAddress");
		
		NetworkManager nm = NetworkManager.getInstance(mContext);
        NetworkJob job = new NetworkJob();		
		job.url = AMSAddress.getAdslink(adsSize, tag, lang, filter);
		job.networkInterface = this;
		job.tag = "ADS";
		Log.v("ADS", "AMSAdsView " + job.url);
		nm.addJob(job);	
	}
	
	public void setTag(String _tag)
	{
		tag = _tag;
	}
	
	public void setLang(String _lang)
	{
		lang = _lang;
	}
	
	/**
	 * "-1" in any letter case leaves filter as it was, which is null by default, so no filter is
	 * sent. A null argument throws NullPointerException.
	 */
	public void setFilter(String _filter)
	{
		if (_filter.equalsIgnoreCase("-1") == false)
			filter = _filter;
	}
	
	public void setAdsSize(int _size)
	{
		adsSize = _size;
	}
	
	public void setFillAdjust(boolean _fillAdjust)
	{
		fillAdjust = _fillAdjust;
	}
	
	public void setEnableAutoChange(boolean value)
	{
		enableAutoChange = value;
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public void loadAd()
	{
		load();
		requestAds();
	}
	
	public void setAMSAdsListener(AMSAdsListener _aMSAdsListener)
	{
		aMSAdsListener = _aMSAdsListener;
	}
	
	/**
	 * Stops rotation while paused; onResume restarts it only if an ad is showing.
	 */
	public void onPause()
	{
		showAds = false;
		
		if (handler != null)
			handler.removeCallbacks(myTimerRunnable);
	}
	
	public void onResume()
	{
		if (getVisibility() == View.VISIBLE && displayedIndex != -1)
		{
			if (enableAutoChange == true)
			{
				// timeDuration is in seconds, so "15" gives a 15000 ms delay; zero or negative
				// means no rotation. Non-numeric text throws NumberFormatException.
				int timeDuration = Integer.valueOf(adsList.get(displayedIndex).adsInfoList.get(0).timeDuration);
				if (timeDuration > 0)
					handler.postDelayed(myTimerRunnable, timeDuration * 1000);
			}
		}
	}
	
	/**
	 * Clears the shared image caches, cancels rotation and stops an unfinished gif download.
	 */
	public void onDestroy()
	{
		if (imageLoader != null)
			imageLoader.getImageCache().clearCaches();
		
		if (handler != null)
			handler.removeCallbacks(myTimerRunnable);
		
		if (fileLoader != null)
			fileLoader.cancel();
	}
	
	/**
	 * Expects {"advertising":[{..., "adsInfo":[{...}]}]} with every listed key present. A missing
	 * key throws JSONException, which is caught, so the ads completed before the bad entry are
	 * still returned. A malformed root returns an empty list.
	 */
	private ArrayList<AMSAds> jsonParser(String txt)
	{
		ArrayList<AMSAds> adsList = new ArrayList<AMSAds>();
		
		try
		{
			JSONObject jsonObj = new JSONObject(txt);
			JSONArray advertisingList = jsonObj.getJSONArray("advertising");
			
			for (int i = 0; i < advertisingList.length(); ++i)
			{
				JSONObject o = advertisingList.getJSONObject(i);
				
				AMSAds ads = new AMSAds();
				ads.adID = o.getString("adID");
				ads.typeID = o.getString("typeID");
				ads.typeName = o.getString("typeName");
				ads.clientID = o.getString("clientID");
				ads.status = o.getString("status");
				ads.lastUpdateTime = o.getString("lastUpdateTime");
				
				ArrayList<AMSAdsInfo> adsInfoList = new ArrayList<AMSAdsInfo>();
								
				JSONArray alist = o.getJSONArray("adsInfo");
				
				for (int j = 0; j < alist.length(); ++j)
				{
					JSONObject o1 = alist.getJSONObject(j);
					
					AMSAdsInfo adsInfo = new AMSAdsInfo();
					adsInfo.langID = o1.getString("langID");
					adsInfo.langCode = o1.getString("langCode");
					adsInfo.langName = o1.getString("langName");
					adsInfo.alias = o1.getString("alias");
					adsInfo.desc = o1.getString("desc");
					adsInfo.filePath = o1.getString("filePath");
					
					// remove space
					adsInfo.HDImage = removeSpace(o1.getString("HDImage"));
					adsInfo.LDImage = removeSpace(o1.getString("LDImage"));
					adsInfo.IOSadLink = removeSpace(o1.getString("IOSadLink"));
					adsInfo.AndroidadLink = removeSpace(o1.getString("AndroidadLink"));
					adsInfo.webadLink = removeSpace(o1.getString("webadLink"));
					
					adsInfo.timeDuration = o1.getString("timeDuration");
					adsInfoList.add(adsInfo);
				}
				
				ads.adsInfoList = adsInfoList;
				adsList.add(ads);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return adsList;
	}
	
	// remove space
	public String removeSpace(String url)
	{
		return url.replaceAll(" ", "%20");
	}
	
	/**
	 * randomDisplayFromAdsList reposts this runnable when auto change is on, so each run schedules
	 * the next one.
	 */
	private Runnable myTimerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
		    randomDisplayFromAdsList();
		}
	};
	
	public void setDisplayedIndex(int displayedIndex)
	{
		this.displayedIndex	= displayedIndex;
	}
	
	/**
	 * Any index may come up, including the ad already on screen. adsList must be non-empty, since
	 * nextInt(0) throws IllegalArgumentException. The listener hears the new index before any view
	 * is built.
	 */
	public void randomDisplayFromAdsList()
	{
		// Randomize
		Random random = new Random();
		int index = random.nextInt(adsList.size());
		displayedIndex		= index;
		
		if (aMSAdsListener != null)
			aMSAdsListener.didReceivedURL(position, displayedIndex);
		
		String url = adsList.get(index).adsInfoList.get(0).HDImage;
		// Takes the last three characters, e.g. ".../top.jpg" gives "jpg". "JPG" or ".jpeg"
		// ("peg") match neither branch, so no view is built, but the impression is still posted.
		String filetype = url.substring(url.length()-3, url.length());		
		
		// The previous ad's views go, so a rotation replaces the ad instead of stacking on it.
		removeView(adsImageView);
		removeView(adsGifView);
		removeView(adsCloseBtn);
		
		if (filetype.equals("png") || filetype.equals("jpg"))
		{
			adsImageView = new ImageView(mContext);
			RelativeLayout.LayoutParams adsImageViewParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			adsImageView.setLayoutParams(adsImageViewParams);
			// Gives the close button a sibling id to align its right and top edges against.
			adsImageView.setId(BANNER_ADS_ID);
			addView(adsImageView);
			
			// Carries the URL, target view and listener; the loader calls onComplete or onError on
			// this view.
			DownloadBitmap downloadBitmap = new DownloadBitmap();
			downloadBitmap.Url = adsList.get(index).adsInfoList.get(0).HDImage;
			downloadBitmap.imageview = adsImageView;
			downloadBitmap.imageLoadListener = this;
			
			// With addCloseBtn, a small button sits on the ad's top-right corner. Otherwise only
			// full-screen ads get a padded button at the layout's top-right. In both cases it
			// stays GONE until the image has loaded.
			if (addCloseBtn == true)
			{
				adsCloseBtn = new ImageButton(mContext);
				adsCloseBtn.setBackgroundResource(R.drawable.close_ad_btn2);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				params.addRule(RelativeLayout.ALIGN_RIGHT, adsImageView.getId());
				params.addRule(RelativeLayout.ALIGN_TOP, adsImageView.getId());
				params.setMargins(0, 0, 0, 0);
				adsCloseBtn.setLayoutParams(params);
				adsCloseBtn.setOnClickListener(this);
				adsCloseBtn.setVisibility(View.GONE);
				addView(adsCloseBtn);
			}
			else
			{
				if (adsSize == AMSAdsSize.FULL_SCREEN)
				{
					adsCloseBtn = new ImageButton(mContext);
					adsCloseBtn.setBackgroundResource(R.drawable.close_ad_btn);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.setMargins(0, 0, 0, 0);
					adsCloseBtn.setLayoutParams(params);
					adsCloseBtn.setPadding(padding, padding, padding, padding);
					adsCloseBtn.setOnClickListener(this);
					adsCloseBtn.setVisibility(View.GONE);
					addView(adsCloseBtn);
				}
			}
			
			imageLoader.DisplayImage(downloadBitmap);
		}
		else if (filetype.equals("gif"))
		{
			adsGifView = new GifView(mContext);
			RelativeLayout.LayoutParams adsImageViewParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			adsGifView.setLayoutParams(adsImageViewParams);
			adsGifView.setId(BANNER_ADS_ID);
			addView(adsGifView);
			
			if (addCloseBtn == true)
			{
				adsCloseBtn = new ImageButton(mContext);
				adsCloseBtn.setBackgroundResource(R.drawable.close_ad_btn2);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				params.addRule(RelativeLayout.ALIGN_RIGHT, adsGifView.getId());
				params.addRule(RelativeLayout.ALIGN_TOP, adsGifView.getId());
				params.setMargins(0, 0, 0, 0);
				adsCloseBtn.setLayoutParams(params);
				adsCloseBtn.setOnClickListener(this);
				adsCloseBtn.setVisibility(View.GONE);
				addView(adsCloseBtn);
			}
			else
			{
				if (adsSize == AMSAdsSize.FULL_SCREEN)
				{
					adsCloseBtn = new ImageButton(mContext);
					adsCloseBtn.setBackgroundResource(R.drawable.close_ad_btn);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.setMargins(0, 0, 0, 0);
					adsCloseBtn.setLayoutParams(params);
					adsCloseBtn.setPadding(padding, padding, padding, padding);
					adsCloseBtn.setOnClickListener(this);
					adsCloseBtn.setVisibility(View.GONE);
					addView(adsCloseBtn);
				}
			}
			
			// The file is saved as position plus "_" plus the URL's last path part, e.g. position
			// 2 and ".../ad.gif" give "2_ad.gif", so views at different positions keep separate
			// files.
			fileLoader = new FileLoader();
			fileLoader.context = mContext;
			String fileName = url.substring(adsList.get(index).adsInfoList.get(0).HDImage.lastIndexOf('/') + 1  );
			fileLoader.saveFilename = position + "_" + fileName;
			fileLoader.url = adsList.get(index).adsInfoList.get(0).HDImage;
			fileLoader.fileLoaderInterface = this;
			fileLoader.download();
		}
		
		// Posted on every display, including each timed rotation.
		callImpressionAPI(); // do impression
		
		if (enableAutoChange == true)
		{
			int timeDuration = Integer.valueOf(adsList.get(index).adsInfoList.get(0).timeDuration);
			// Seconds to milliseconds: "10" posts the next rotation after 10000 ms.
			if (timeDuration > 0)
				handler.postDelayed(myTimerRunnable, timeDuration * 1000);
		}
	}
	    
	/**
	 * Dispatches on the job tag: "ADS" for the ad list, and "Impression" and "Click" for tracking
	 * replies.
	 */
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob)
	{
		if (networkJob.tag.equals("ADS"))
		{
			adsList = jsonParser(new String(networkJob.receiveData));
	
			if (adsList.size() > 0)
			{
				// Only an index of -1 picks at random. An index set earlier through
				// setDisplayedIndex is kept, and its image is loaded again without a close button,
				// timer or impression.
				if (displayedIndex == -1)
				{
					randomDisplayFromAdsList();
				}
				else
				{
				DownloadBitmap downloadBitmap = new DownloadBitmap();
	
				String url = adsList.get(displayedIndex).adsInfoList.get(0).HDImage;
				String filetype = url.substring(url.length()-3, url.length());
				
				if (filetype.equals("png") || filetype.equals("jpg"))
				{
					adsImageView = new ImageView(mContext);
					RelativeLayout.LayoutParams adsImageViewParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					adsImageView.setLayoutParams(adsImageViewParams);
					addView(adsImageView);
					
					downloadBitmap.Url = adsList.get(displayedIndex).adsInfoList.get(0).HDImage;
					downloadBitmap.imageview = adsImageView;
					downloadBitmap.imageLoadListener = this;
					
					imageLoader.DisplayImage(downloadBitmap);
				}
				else if (filetype.equals("gif"))
				{
					adsGifView = new GifView(mContext);
					RelativeLayout.LayoutParams adsImageViewParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					adsGifView.setLayoutParams(adsImageViewParams);
					addView(adsGifView);
					
					fileLoader = new FileLoader();
					fileLoader.context = mContext;
					String fileName = url.substring(adsList.get(displayedIndex).adsInfoList.get(0).HDImage.lastIndexOf('/') + 1  );
					fileLoader.saveFilename = position + "_" + fileName;
					fileLoader.url = adsList.get(displayedIndex).adsInfoList.get(0).HDImage;
					fileLoader.fileLoaderInterface = this;
					fileLoader.download();
				}
				}
			}
			else
				setVisibility(View.GONE);
		}
		else if (networkJob.tag.equals("Impression"))
		{
			try
			{
				JSONObject impressionJson = new JSONObject(new String(networkJob.receiveData));
				boolean success = impressionJson.getBoolean("success");
					
				if (success == true)
				{			
					JSONObject json = impressionJson.getJSONObject("json");
					
					String filter		= null;			String adsID		= null;			String adsTitle		= null;
					
					if (json.has("filter"))
						filter = json.getString("filter");
					if (json.has("AdsID"))
						adsID = json.getString("AdsID");
					if (json.has("AdsTitle"))
						adsTitle = json.getString("AdsTitle");
					
					// Google Analytics
					tracker.setCustomDimension(1, filter);
					
					if (adsID != null && adsTitle != null)
						tracker.setCustomDimension(2, adsID+adsTitle);
					
					tracker.sendEvent(json.getString("Client"), "impression", json.getString("tags"), 1L);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (networkJob.tag.equals("Click"))
		{
			try
			{
				JSONObject clickJson = new JSONObject(new String(networkJob.receiveData));
				boolean success = clickJson.getBoolean("success");
					
				if (success == true)
				{
					JSONObject json = clickJson.getJSONObject("json");
					
					String filter		= null;			String adsID		= null;			String adsTitle		= null;
					
					if (json.has("filter"))
						filter = json.getString("filter");
					if (json.has("AdsID"))
						adsID = json.getString("AdsID");
					if (json.has("AdsTitle"))
						adsTitle = json.getString("AdsTitle");
					
					// Google Analytics
					tracker.setCustomDimension(1, filter);
					
					if (adsID != null && adsTitle != null)
						tracker.setCustomDimension(2, adsID+adsTitle);
					
					tracker.sendEvent(json.getString("Client"), "click", json.getString("tags"), 1L);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a failed ad-list request hides the view; failed impression or click posts are ignored.
	 */
	@Override
	public void didFailNetworkJob(NetworkJob networkJob)
	{
		if (networkJob.tag.equals("ADS"))
			setVisibility(View.GONE);	
	}
	
	/**
	 * The scale fits the bitmap to the screen width and keeps its aspect ratio, e.g. a 600x100
	 * bitmap on a 1080-pixel screen gives a scale of 1.8 and a view height of 180.
	 */
	@Override
	public void onComplete(DownloadBitmap downloadBitmap)
	{
		try
		{
			if (downloadBitmap.bitmap != null)
			{		
				Log.v("callImpressionAPI", "AMSAdsView onComplete " + tag + " " + showAds);
				int _width = downloadBitmap.bitmap.getWidth();
				int _height = downloadBitmap.bitmap.getHeight();
				float _scale = (float)screenWidth / _width;
				int _viewHeight = (int)(_height * _scale);
				
				if (addCloseBtn == true)
					adsCloseBtn.setVisibility(View.VISIBLE);
					
				// A full-screen ad always shows its close button and is stretched with FIT_XY to
				// the measured screen size, ignoring the image's proportions.
				if (adsSize == AMSAdsSize.FULL_SCREEN)
				{
					adsCloseBtn.setVisibility(View.VISIBLE);
					adsImageView.setMinimumHeight(screenHeight);
					adsImageView.setMinimumWidth(screenWidth);
					adsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					setMinimumHeight(screenHeight);
					setMinimumWidth(screenWidth);
				}
				else
				{
					if (fillAdjust == true)
					{
					adsImageView.setMinimumHeight(_viewHeight);
					adsImageView.setMinimumWidth(screenWidth);
						
					// Edits the width and height in the layout params this view already holds, so
					// the view must have been given params by its parent.
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.height = _viewHeight;
					lp.width = screenWidth;
					}
					else
					{
						// Without fill adjustment the view keeps the bitmap's own pixel size.
						adsImageView.setMinimumHeight(_height);
						adsImageView.setMinimumWidth(_width);
						setMinimumHeight(_height);
						setMinimumWidth(_width);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A failed image leaves the ad view empty; nothing is retried.
	 */
	@Override
	public void onError(DownloadBitmap downloadBitmap)
	{
	}
	
	/**
	 * POSTs the displayed ad's adID, plus langID, tag and filter when non-null, and isWeb "0". The
	 * reply returns through the "Impression" branch. Any exception, e.g. an index out of range, is
	 * caught and only printed.
	 */
	private void callImpressionAPI()
	{
		try
		{
			NetworkManager nm = NetworkManager.getInstance(mContext);
	        NetworkJob job = new NetworkJob();
	        job.requestMethod = NetworkJob.REQUEST_POST;
			job.url = AMSAddress.getAddImpressionlink();
			job.networkInterface = this;
			job.tag = "Impression";
			
			ArrayList<NameValuePair> postParams	= new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("adID", adsList.get(displayedIndex).adID));
				
				if (lang != null)		postParams.add(new BasicNameValuePair("langID", lang));
				if (tag != null)		postParams.add(new BasicNameValuePair("tag", tag));
				if (filter != null)		postParams.add(new BasicNameValuePair("filter", filter));
				
				postParams.add(new BasicNameValuePair("isWeb", "0"));
				
			job.postParams = postParams;
			nm.addJob(job);	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same parameters as the impression post, sent to the click link; the reply returns through
	 * the "Click" branch.
	 */
	private void callClickAPI()
	{	
		try
		{
			NetworkManager nm = NetworkManager.getInstance(mContext);
	        NetworkJob job = new NetworkJob();
	        job.requestMethod = NetworkJob.REQUEST_POST;
			job.url = AMSAddress.getAddClicklink();
			job.networkInterface = this;
			job.tag = "Click";
			
			ArrayList<NameValuePair> postParams	= new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("adID", adsList.get(displayedIndex).adID));
				
				if (lang != null)		postParams.add(new BasicNameValuePair("langID", lang));
				if (tag != null)		postParams.add(new BasicNameValuePair("tag", tag));
				if (filter != null)		postParams.add(new BasicNameValuePair("filter", filter));
				
				postParams.add(new BasicNameValuePair("isWeb", "0"));
				
			job.postParams = postParams;
			
			Log.v("Click", job.url);
			nm.addJob(job);	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// Any view other than the close button, in practice this layout itself, counts as an
			// ad click.
			if (v != adsCloseBtn)
			{
				callClickAPI();
				
				
				String url	= "";
				
				// Keeps the AndroidadLink of the last adsInfo whose langID equals lang. If none
				// matches, url stays "", which isValidUrl rejects, so nothing opens, although the
				// click is still posted.
				for (int i = 0; i < adsList.get(displayedIndex).adsInfoList.size(); i++)
				{
					AMSAdsInfo adsInfo = adsList.get(displayedIndex).adsInfoList.get(i);
					
					if (adsInfo.langID.equals(lang)	== true)
					{
						url	= adsInfo.AndroidadLink;
					}
				}
				
				if (URLUtil.isValidUrl(url)	== true)
				{
					
					Intent intent = new Intent();
					// Opens the link in AMSWebActivity, passed under the "link" key, with a custom
					// enter animation.
					intent.setClass(mContext, AMSWebActivity.class);
					
					Bundle bundle = new Bundle();
					
						bundle.putString("link", url);
				
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.show_animation, R.anim.fixed_animation);
				}
			}
			else
	    	{
	    		// Closing hides the view, stops rotation and tells the listener; the ad list is
	    		// kept.
	    		setVisibility(View.GONE);

	    		if (handler != null)
	    			handler.removeCallbacks(myTimerRunnable);
	    		
	    		if (aMSAdsListener != null)
	    			aMSAdsListener.didClosed();
		 	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes effect only for ads displayed after this call, because the button is created in
	 * randomDisplayFromAdsList.
	 */
	public void setAddCloseBtn(boolean value)
	{
		addCloseBtn = value;
	}

	
	// GIF LOADING
	@Override
	public void didCompleteFileLoader(FileLoader fileLoader)
	{
		// The screen is measured again here because the download may finish after a rotation or
		// resize.
		Log.v("didCompleteFileLoader", "fileLoader");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
					
			// resultData holds the downloaded gif bytes from the FileLoader.
			adsGifView.setGifImage(fileLoader.resultData);
			int imgWidth = screenWidth;
	        // Fixed 600:100 aspect ratio, whatever the gif's own size: a 1080-pixel width gives
	        // (int)(100 * 1.8) = 180.
	        int imgHeight = (int)(100 * ( (float)imgWidth/600 ));
	        adsGifView.setShowDimension(imgWidth, imgHeight);
			adsGifView.requestLayout();
			
			// As onComplete does for png and jpg: the close button shows once the gif is there.
			if (addCloseBtn == true || adsSize == AMSAdsSize.FULL_SCREEN)
				adsCloseBtn.setVisibility(View.VISIBLE);

			adsGifView.invalidate();
			invalidate();
	}

	/**
	 * Only logs, so the GifView stays blank and no retry is made.
	 */
	@Override
	public void didFailFileLoader(FileLoader fileLoader)
	{
		Log.v("didFailFileLoader", "fileLoader");
	}

	/**
	 * Progress is not shown.
	 */
	@Override
	public void downloadProgress(int progress)
	{
	}
}
