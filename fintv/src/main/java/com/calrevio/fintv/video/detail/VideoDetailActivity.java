/*
 * Shows a swipeable list of video and news detail pages built from a JSON array passed in the
 * launching intent, and fetches further pages from the network when the user reaches the last one.
 * onCreate parses the initial JSON into newsList and attaches a pager whose page count is that
 * list's size. Scrolling onto the last page triggers requstNewsJson, and the network callbacks
 * append the results and refresh the pager. The flags loaded and pageEnd, plus the page counter,
 * coordinate these requests. Buttons open the search and share overlays and the bookmark screen,
 * and step between pages; banner and full-screen ad views follow the activity lifecycle.
 */
package com.calrevio.fintv.video.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevio.ams.AMSAdsSize;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.fintv.ActivityManager;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Video;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.share.ShareActivity;
import com.calrevio.fintv.share.ShareFragment;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.video.VideoHistoryManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, page-change and network listener, so every callback shares the fields
 * below and all of them are keyed on the pager position.
 */
public class VideoDetailActivity extends ShareActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, NetworkInterface {

	/**
	 * Index of the page opened first, taken from the "currentIndex" extra (0 when absent).
	 */
	private	int						currentIndex;
	private PagerAdapter			mPagerAdapter;
	private	ArrayList<News>			newsList;
	private	ImageButton				backBtn;
	private	ImageButton				searchBtn;
	private	ImageButton				bookmarkBtn;
	private	ImageButton				shareBtn;
	private	ViewPager				videoDetailPager;
	private	String					title;
	private	TextView				newsDetailTitleLabel;
	private	String					type;
	private SearchFragment			searchFragment;
	private ShareFragment			shareFragment;
	private	Button					videoDetailPreviousBtn;
	private	Button					videoDetailNextBtn;
	private AMSAdsView				bannerView;
	private AMSAdsView				aMSFullView;
	/**
	 * Page number of the last programme request; onCreate overwrites the -1 with the "Page" extra,
	 * which is 0 when absent, and requstNewsJson increments it before each request.
	 */
	private int						page = -1, category;
	/**
	 * loaded is true while a follow-up request is pending and blocks new ones; pageEnd is set once
	 * the server reports no more pages and stops requests for good.
	 */
	private	boolean					loaded = false, pageEnd = false;
	/**
	 * Used both as the ad filter string and in the programme URL; stays -1 when the "CategoryID"
	 * extra is missing.
	 */
	private	int						categoryID = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getInstance().removeSameActivity(this);
		ActivityManager.getInstance().addActivity(this);
		
		setContentView(R.layout.video_detail_activity);
		Bundle	bundle			= getIntent().getExtras();
		String	jsonString		= bundle.getString("json");
		title					= bundle.getString("title");
		currentIndex			= bundle.getInt("currentIndex", 0);
		type					= bundle.getString("type");
		categoryID				= bundle.getInt("CategoryID", -1);
		page					= bundle.getInt("Page");
		
		newsList				= new ArrayList<News>();
		// Must run before the adapter is created, because getCount reads newsList.size().
		jsonParser(jsonString);

		searchFragment			= (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.searchFragment);
		shareFragment			= (ShareFragment)getSupportFragmentManager().findFragmentById(R.id.shareFragment);
		
		newsDetailTitleLabel	= (TextView)findViewById(R.id.newsDetailTitleLabel);
	    // The list is cut short, or empty, when the initial JSON fails to parse.
	    if(currentIndex < newsList.size()) {
	    	newsDetailTitleLabel.setText(newsList.get(currentIndex).getNewsProgramme());
	    	VideoHistoryManager.getInstance().add(newsList.get(currentIndex).getNewsID());
	    }
	    
	    newsDetailTitleLabel.setOnClickListener(this);
	    
	    videoDetailPager		= (ViewPager)findViewById(R.id.videoDetailPager);
		mPagerAdapter			= new ScreenSlidePagerAdapter(getSupportFragmentManager());
		videoDetailPager.setAdapter(mPagerAdapter);
		videoDetailPager.setCurrentItem(currentIndex);
		// Registered after setCurrentItem, so the initial jump does not reach onPageSelected.
		videoDetailPager.setOnPageChangeListener(this);

		backBtn					= (ImageButton)findViewById(R.id.backBtn);
		searchBtn				= (ImageButton)findViewById(R.id.searchBtn);
		bookmarkBtn				= (ImageButton)findViewById(R.id.bookmarkBtn);
		shareBtn				= (ImageButton)findViewById(R.id.shareBtn);
		
		videoDetailPreviousBtn	= (Button)findViewById(R.id.videoDetailPreviousBtn);
		videoDetailNextBtn		= (Button)findViewById(R.id.videoDetailNextBtn);
		
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		bookmarkBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		videoDetailPreviousBtn.setOnClickListener(this);
		videoDetailNextBtn.setOnClickListener(this);

		bannerView      = (AMSAdsView) findViewById(R.id.aMSBannerView);
		bannerView.setEnableAutoChange(true);
		bannerView.setAdsSize(AMSAdsSize.BANNER);
		bannerView.setTag(Advertising.BANNER_VIDEO_NEWS_DETAIL);
		// The ad filter is the category id as text, for example "-1" when no category was passed.
		bannerView.setFilter(categoryID + "");
		bannerView.loadAd();

		aMSFullView      = (AMSAdsView) findViewById(R.id.aMSFullView);
		aMSFullView.setEnableAutoChange(true);
		aMSFullView.setAdsSize(AMSAdsSize.FULL_SCREEN);
		aMSFullView.setTag(Advertising.FULL_VIDEO_DETAIL);
		aMSFullView.setFilter(categoryID + "");
		aMSFullView.loadAd();
	}
	
	@Override
	public void onDestroy() {
		// Ad views are torn down before the activity itself.
		bannerView.onDestroy();
		aMSFullView.onDestroy();
		super.onDestroy();
		
		ActivityManager.getInstance().removeActivity(this);
	}

	@Override
	public void onPause() {
		bannerView.onPause();
		aMSFullView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		aMSFullView.onResume();
		bannerView.onResume();
		super.onResume();
	}
	
	public void openShareView(String shareTitle, String shareContent, String shareUrl, String imageUrl) {
		shareFragment.openShareView(shareTitle, shareContent, shareUrl, imageUrl);
	}
	
	
	@Override
	public void onBackPressed() {
		// Back leaves the screen only when both overlays are hidden; otherwise it closes them both
		// and stays.
		if(searchFragment.getSearchVisibility() == View.GONE && shareFragment.getShareVisibility() == View.GONE) {
			super.onBackPressed();
		} else {
			searchFragment.closeSearchView();
			shareFragment.closeShareView();
		}
	}

	/**
	 * Appends to newsList rather than replacing it, so each later response extends the pager. The
	 * keys id, title, date, contentType, type, snsURL and content are required; a missing one
	 * throws JSONException, which ends the loop and keeps the entries already added.
	 */
	private void jsonParser(String jsonString) {
		try {
			JSONArray	jsonArray	= new JSONArray(jsonString);
			JSONObject	jsonObject	= null;
			News		news		= null;
			
			for(int i = 0; i < jsonArray.length(); i++) {
				
				jsonObject			= jsonArray.getJSONObject(i);
				news = new News();
				
				news.setNewsID(jsonObject.getInt("id"));
				news.setNewsTitle(jsonObject.getString("title"));
				if(jsonObject.has("programme")) {
					news.setNewsProgramme(jsonObject.getString("programme"));
				}
				if(jsonObject.has("bgcolor")) {
					news.setNewsBGcolor(jsonObject.getString("bgcolor"));
				}
				String dateText = jsonObject.getString("date");
				
				String contentType = jsonObject.getString("contentType");
				news.setNewsContentType(contentType);
				
				try {
				// A date of the shape "YYYY-MM-DD hh:mm:ss" splits into year, month and "DD
				// hh:mm:ss", then into day and time, then into hour and minute; seconds are
				// dropped. Any other shape throws, and the raw text is kept.
				String dateText_[] = dateText.split("-");
				String dateText_times[] = dateText_[2].split(" ");
				String dateText_time[] = dateText_times[1].split(":");
				
				// the dateFormat resource marks its format specifiers with 'a' instead of '%'
				String dateText_format = getString(R.string.dateFormat).replace("a", "%");
				dateText = String.format(dateText_format, dateText_[0], dateText_[1], dateText_times[0],dateText_time[0], dateText_time[1]);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				news.setNewsDate(dateText);
				news.setNewsType(jsonObject.getString("type"));
				news.setNewsSnsURL(jsonObject.getString("snsURL"));
				news.imageWidth		= 100;
				news.setNewsDesc(jsonObject.getString("content"));
				news.setOriginalNewsDesc(jsonObject.getString("content"));
				
				JSONArray		videoArray		= null;
				JSONArray		imageArray		= null;
				Video			v			= null;
				JSONObject			videoObject		= null;
				JSONObject			imageObj		= null;
				
				// A bad video list is caught here, so the item is still added, just without
				// videos.
				if(jsonObject.has("videoList")) {
					try {
						videoArray	= jsonObject.getJSONArray("videoList");
						ArrayList<Video> videoList = new ArrayList<Video>();
						for(int j = 0; j < videoArray.length(); j++) {
							v = new Video();
							videoObject		= videoArray.getJSONObject(j);
							
							v.image = videoObject.getString("image");
							v.video = videoObject.getString("video");
							v.length = videoObject.getString("length");
							
							videoList.add(v);
						}
						news.setVideoList(videoList);
						}  catch(Exception e) {
							e.printStackTrace();
						}
				}
				
				
				// Unlike videoList, errors in imageList are not caught locally and abort the whole
				// remaining parse.
				if(jsonObject.has("imageList")) {
					imageArray		= jsonObject.getJSONArray("imageList");
					
					ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();
					
					for(int j = 0; j < imageArray.length(); j++) {
						HashMap<String, Object> imageMap = new HashMap<String, Object>();
						imageObj		= imageArray.getJSONObject(j);
						
						imageMap.put("image", imageObj.getString("image"));
						imageMap.put("dimension", imageObj.getString("dimension"));
						imageMap.put("thumbnail", imageObj.getString("thumbnail"));
						
						imageList.add(imageMap);
					}
					
					news.setNewsImageList(imageList);
				}
				
				newsList.add(news);
				
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v) {

		if(v == newsDetailTitleLabel) {
			// Tapping the title scrolls the visible page back to the top.
			// An empty list has no page.
			VideoDetailFragment fragment = ((ScreenSlidePagerAdapter)mPagerAdapter).getFragment(videoDetailPager.getCurrentItem());
			// The map holds only pages the adapter has instantiated and not yet destroyed.
			if(fragment != null)
				fragment.scrollToTop();
		} else if(v == backBtn) {
			finish();
		} else if(v == searchBtn) {
			searchFragment.openSearchView();
		} else if(v == bookmarkBtn) {
			Intent intent = new Intent();
			intent.setClass(this, BookmarkActivity.class);
			startActivity(intent);
			
		} else if(v == shareBtn) {
			int videoIndex = videoDetailPager.getCurrentItem();
			// Guards against an empty list, where the current item is 0 but no entry exists.
			if(videoIndex < newsList.size()) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_SEND);
				News news = newsList.get(videoIndex);
				String shareTitle = news.getNewsTitle();
				// Tags and the &nbsp; and &amp; entities become spaces for plain-text sharing, so
				// "<p>A&amp;B</p>" becomes " A B ". The second and third passes handle a tag
				// broken across a line: "<" up to the newline, then the first leftover run ending
				// in ">".
				String shareContent = news.getOriginalNewsDesc().replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " ");
				String shareUrl = news.getNewsSnsURL();
				String imageUrl = null;
				
				// For videos, the thumbnail of the first video is shared, and that video's URL
				// stands in when snsURL is null or empty; other types share their first image.
				if(news.getNewsType().equals("video")) {
					if(news.getVideoList() != null && news.getVideoList().size() > 0) {
						imageUrl = news.getVideoList().get(0).image;
						if(shareUrl == null || shareUrl.length() == 0) {
							shareUrl = news.getVideoList().get(0).video;
						} 
					}
				} else {
					if(news.getNewsImageList() != null && news.getNewsImageList().size() > 0) {
						imageUrl = (String)news.getNewsImageList().get(0).get("image");
					}
				}
				
				openShareView(shareTitle, shareContent, shareUrl, imageUrl);
			}
		} else if(v == videoDetailPreviousBtn) {
			int videoIndex = videoDetailPager.getCurrentItem();
			// Pre-decrement: from index 0 the value becomes -1 and nothing moves.
			if(--videoIndex > -1) {
				videoDetailPager.setCurrentItem(videoIndex);
			}
		} else if(v == videoDetailNextBtn) {
			int videoIndex = videoDetailPager.getCurrentItem();
			// From the last index, for example 4 of 5 entries, the value becomes 5 and nothing
			// moves.
			if(++videoIndex < newsList.size()) {
				videoDetailPager.setCurrentItem(videoIndex);
			}
		}

		
	}
	
	/**
	 * Same bounded stepping as the previous and next buttons, usable from outside the click
	 * handler.
	 */
	public void movePrevious() {
		int videoIndex = videoDetailPager.getCurrentItem();
		if(--videoIndex > -1) {
			videoDetailPager.setCurrentItem(videoIndex);
		}
	}
	
	public void moveNext() {
		int videoIndex = videoDetailPager.getCurrentItem();
		if(++videoIndex < newsList.size()) {
			videoDetailPager.setCurrentItem(videoIndex);
		}
	}
	
	/**
	 * Reports back through didCompleteNetworkJob or didFailNetworkJob; page is advanced first, so
	 * the URL asks for the next page, for example 0 becomes 1.
	 */
	public void requstNewsJson() {
		if(!pageEnd) {
			page++;
			NetworkJob job		= new NetworkJob(); 
			job.url = NetworkAddress.PROGRAMME_DETAIL(categoryID, page + "");
			job.networkInterface = this;
			job.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;
			NetworkManager nm = NetworkManager.getInstance(this);
			nm.addJob(job);
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Fires repeatedly while the last page is on screen; setting loaded first makes only the
		// first call issue a request. For an empty list the index is -1, so nothing is requested.
		if(position == newsList.size() - 1 && !loaded) {
			loaded = true;
			requstNewsJson();
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// Assumes position is within newsList, which holds because the pager's count is the list
		// size.
		newsDetailTitleLabel.setText(newsList.get(position).getNewsProgramme());
		VideoHistoryManager.getInstance().add(newsList.get(position).getNewsID());
	}
	
	/**
	 * Keeps a position-to-fragment map alongside the state adapter so the activity can reach the
	 * live fragment of a page.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private HashMap<Integer, VideoDetailFragment> mPageReferenceMap = new HashMap<Integer, VideoDetailFragment>();
		
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only for pages with no saved fragment, built from the news item at that
			// index.
			VideoDetailFragment fragment = VideoDetailFragment.newInstance(newsList.get(position));
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}
		
		/**
		 * Pages restored from the saved state after a recreation come from here, not from getItem.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			VideoDetailFragment fragment = (VideoDetailFragment) super.instantiateItem(container, position);
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Keeps the map from holding fragments the pager has released.
			mPageReferenceMap.remove(position);
		}

		@Override
		public int getCount() {
			// Grows when jsonParser appends and notifyDataSetChanged is called.
			return newsList.size();
		}
		
		public VideoDetailFragment getFragment(int key) {
			return mPageReferenceMap.get(key);
		}
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Responses arriving when no follow-up request is pending are ignored.
		if(loaded) {
			String jsonString	= new String(networkJob.receiveData);
			
			// A body reporting "404 Not Found" marks the last page; loaded stays true and page is
			// not rolled back, so no further loading starts.
			if(jsonString.contains("404 Not Found")) {
				pageEnd		= true;
			} else {
				jsonParser(jsonString);
				loaded		= false;
				// Without this call the pager would keep its old count and never show the appended
				// items.
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		if(loaded) {
			// A 404 marks the end of pages, while any other failure shows the offline dialog.
			if(networkJob.responseCode == NetworkManager.CONNECTION_FAIL_404) {
				pageEnd		= true;
			} else {
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
				dialog.show(getSupportFragmentManager(), "");
			}
			// Rolls page back so the same page is requested again, and clears loaded so the next
			// scroll onto the last page retries.
			page--;
			loaded			= false;
		}
	}
}
