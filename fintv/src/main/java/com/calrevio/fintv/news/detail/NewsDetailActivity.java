/*
 * Shows news items in a NewsDetailFragment, splitting each item's text into screen-sized pages
 * before the list is handed over. Items arrive as a JSON string in the launch intent, and further
 * pages are fetched through NetworkManager when requstNewsJson is called. Each entry is rendered
 * into a measuring layout whose TextViewPlus reports the split through onTextFillTextView, which
 * inserts continuation entries and then renders the next entry. This walks the list one entry at a
 * time until it passes the end, where the layout is hidden and the list and selection go to the
 * fragment. The pageEnd and requesting flags are shared by the request method and the network
 * callbacks, allowing at most one fetch at a time and stopping fetches once the server has no more
 * items.
 */
package com.calrevio.fintv.news.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.AMSAdsListener;
import com.calrevio.ams.AMSAdsSize;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.fintv.ActivityManager;
import com.calrevio.fintv.R;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Video;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.share.ShareActivity;
import com.calrevio.fintv.share.ShareFragment;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.ImageHelper;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.tools.Page;
import com.calrevio.fintv.widget.TextViewPlus;
import com.calrevio.fintv.widget.TextViewPlusWrapListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends ShareActivity implements TextViewPlusWrapListener, NetworkInterface, AMSAdsListener {
	/**
	 * Views of the measuring layout. Each entry's text is set into them so the content label can
	 * report where that text breaks.
	 */
	private TextView newsDetailTestingTitleLabel;
	private TextViewPlus newsDetailTestingContentLabel;
	private TextView newsDetailTestingContentDateLabel;
	private ImageView newsDetailTestingImageView;
	private RelativeLayout newsDetailTestingLayout;
	private AMSAdsView aMSFullView;
	private AMSAdsView bannerView;
	/**
	 * Set by a not-found body, a 404 failure or an empty parsed list; once true, requstNewsJson
	 * does nothing.
	 */
	private boolean pageEnd = false;
	/**
	 * True from the moment a fetch is queued until a network callback returns, so repeated calls
	 * to requstNewsJson don't queue a second fetch.
	 */
	private boolean requesting = false;
	private ArrayList<News> newsList;
	private int programID;
	private int categoryID;
	/**
	 * Compared against Page.CATEGORY ordinals; only NEWS and VIDEO let requstNewsJson fetch.
	 */
	private int category;
	/**
	 * Last page number loaded. It is raised before each fetch and lowered again when a non-404
	 * fetch fails.
	 */
	private int page;
	/**
	 * Position passed to the last requstNewsJson. Zero means the initial list, for which the entry
	 * matching programID is selected instead.
	 */
	private int nextPageSelection;
	private NewsDetailFragment detailFragment;

	private SearchFragment searchFragment;
	private ShareFragment shareFragment;
	/**
	 * Used by jsonParser to scale item image heights, so it must be set before any parse, as
	 * onCreate does.
	 */
	private int screenWidth;

	private View view;
	private String title;
	private String type;
	/**
	 * Pixel sizes from dimension resources, applied to the measuring views so page splits follow
	 * the chosen text size.
	 */
	private float normalFontSize;
	private float largeFontSize;
	private float normalTitleFontSize;
	private float largeTitleFontSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN);
		ActivityManager.getInstance().removeSameActivity(this);
		ActivityManager.getInstance().addActivity(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;

		Bundle bundle = getIntent().getExtras();
		String jsonString = bundle.getString("json");
		programID = bundle.getInt("programID");
		title = bundle.getString("title");
		// Missing extras fall back to page 1, category 1 and categoryID -1.
		page = bundle.getInt("page", 1);
		category = bundle.getInt("category", 1);
		categoryID = bundle.getInt("categoryID", -1);
		type = bundle.getString("type");
		nextPageSelection = 0;
		NewsHistoryManager.getInstance().add(programID);

		setContentView(R.layout.news_detail_activity);
		searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment);
		detailFragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.newsDetailFragment);
		shareFragment = (ShareFragment) getSupportFragmentManager().findFragmentById(R.id.shareFragment);
		
		newsList = jsonParser(jsonString);
		detailFragment.setTitle(title);
		detailFragment.setNewsList(newsList);
		detailFragment.setType(type);
		
		newsDetailTestingLayout = (RelativeLayout) findViewById(R.id.newsDetailTestingLayout);
		newsDetailTestingTitleLabel = (TextView) findViewById(R.id.newsDetailTestingTitleLabel);
		newsDetailTestingContentLabel = (TextViewPlus) findViewById(R.id.newsDetailTestingContentLabel);
		newsDetailTestingImageView = (ImageView) findViewById(R.id.newsDetailTestingImageView);
		newsDetailTestingContentDateLabel = (TextView) findViewById(R.id.newsDetailTestingContentDateLabel);

		newsDetailTestingContentLabel.setTextViewPlusWrapListener(this);
		newsDetailTestingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//No implement
			}
		});
		
		// Parses again into a fresh list. Continuation entries and fetched items are added to this
		// one, which reaches the fragment through setNewsList when measuring ends.
		newsList = jsonParser(jsonString);
		detailFragment.setTitle(title);
		
		Resources res = getResources();
	    normalFontSize = res.getDimension(R.dimen.news_detail_textsize_small);
	    largeFontSize = res.getDimension(R.dimen.news_detail_textsize_large);
	    normalTitleFontSize = res.getDimension(R.dimen.news_detail_title_textsize_small);
	    largeTitleFontSize = res.getDimension(R.dimen.news_detail_title_textsize_large);

	    AppSetting appSetting = AppSetting.getSetting(this);
		// If the setting matches neither value, the sizes from the layout file stay.
		if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			newsDetailTestingTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
			newsDetailTestingContentDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			newsDetailTestingContentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
	    }
		else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			newsDetailTestingTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
			newsDetailTestingContentDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			newsDetailTestingContentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
	    }

		// Starts the measuring pass at entry 0. With an empty list no pass starts, so the
		// fragment's selection is not set here.
		if (newsList.size() > 0) {
			newsDetailTestingTitleLabel.setText(newsList.get(0).getNewsTitle());
			// At the first entry the title label is shown only when that entry has images.
			if (newsList.get(0).getNewsImageList().size() > 0) {
				newsDetailTestingTitleLabel.setVisibility(View.VISIBLE);
			} else {
				newsDetailTestingTitleLabel.setVisibility(View.GONE);
			}
			// Records the list index of the text set below; onTextFillTextView uses its position
			// argument as an index into newsList.
			newsDetailTestingContentLabel.setPagePosition(0);
		    
			newsDetailTestingContentDateLabel.setVisibility(View.VISIBLE);
			newsDetailTestingContentDateLabel.setText(newsList.get(0).getNewsDate());
	
			newsDetailTestingContentLabel.setText(newsList.get(0).getNewsDesc());
		}
		
		//AD
		bannerView = (AMSAdsView) findViewById(R.id.aMSBannerView2);
        bannerView.setEnableAutoChange(true);
        bannerView.setAdsSize(AMSAdsSize.BANNER);
       	bannerView.setTag(Advertising.BANNER_VIDEO_NEWS_DETAIL);
       	// Both ad views filter by the category ID as text, e.g. "-1" when the intent had none.
       	bannerView.setFilter(categoryID+"");
        bannerView.loadAd();

        aMSFullView = (AMSAdsView) findViewById(R.id.aMSFullView);
		aMSFullView.setEnableAutoChange(true);
		aMSFullView.setAdsSize(AMSAdsSize.FULL_SCREEN);
		aMSFullView.setTag(Advertising.FULL_DAILY_NEWS_DETAIL);
		aMSFullView.setFilter(categoryID+"");
		aMSFullView.loadAd();
	}
	
	@Override
	public void onPause() {
		// Ad views are paused and resumed before the activity's own super call.
		aMSFullView.onPause();
		bannerView.onPause();
		super.onPause();
	}
	
	@Override 
	public void onDestroy() {
		aMSFullView.onDestroy();
		bannerView.onDestroy();
		super.onDestroy();
	    // Unregisters from ActivityManager only after super.onDestroy has run.
	    ActivityManager.getInstance().removeActivity(this);
	}
	
	@Override
	public void onResume() {
		aMSFullView.onResume();
		bannerView.onResume();
		super.onResume();
	}

	public int getCategoryId() {
		return categoryID;
	}

	public void openSearchView() {
		searchFragment.openSearchView();
	}

	public void openShareView(String shareTitle, String shareContent, String shareUrl, String imageUrl) {
		shareFragment.openShareView(shareTitle, shareContent, shareUrl, imageUrl);
	}

	@Override
	public void onBackPressed() {
		// Back closes the search and share overlays together while either is showing, and leaves
		// the activity only when both are gone.
		if (searchFragment.getSearchVisibility() == View.GONE && shareFragment.getShareVisibility() == View.GONE) {
			super.onBackPressed();
		} else {
			searchFragment.closeSearchView();
			shareFragment.closeShareView();
		}
	}

	/**
	 * Queues a fetch of the next page and shows the measuring layout so the new items get split
	 * into pages when they arrive.
	 */
	public void requstNewsJson(int position) {
		Log.i("NewsDetailFragment", "requstNewsJson");
		if (!pageEnd && !requesting) {
			Log.i("NewsDetailFragment", "pass");
			requesting = true;

			// Both categories build the same PROGRAMME_DETAIL address from categoryID and the
			// raised page number.
			if (category == Page.CATEGORY.NEWS.ordinal() || category == Page.CATEGORY.VIDEO.ordinal()) {
				nextPageSelection = position;
				page++;
				newsDetailTestingLayout.setVisibility(View.VISIBLE);

				NetworkJob job = new NetworkJob();
				if (category == Page.CATEGORY.NEWS.ordinal()) {
					job.url = NetworkAddress.PROGRAMME_DETAIL(categoryID, page + "");
				} else if (category == Page.CATEGORY.VIDEO.ordinal()) {
					job.url = NetworkAddress.PROGRAMME_DETAIL(categoryID, page + "");
				}
				job.networkInterface = NewsDetailActivity.this;
				// The tag lets the completion and failure callbacks recognise this request.
				job.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;
				NetworkManager nm = NetworkManager.getInstance(NewsDetailActivity.this);
				nm.addJob(job);
			}
		}
	}

	/**
	 * Returns every entry parsed before a JSONException. A missing required field or a bad
	 * imageList drops that item and all after it, while a bad videoList only drops that item's
	 * videos.
	 */
	private ArrayList<News> jsonParser(String jsonString) {
		ArrayList<News> newsList = new ArrayList<News>();

		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				News news = new News();
				news.setNewsID(jsonObject.getInt("id"));
				news.setNewsTitle(jsonObject.getString("title"));
				news.setNewsProgramme(jsonObject.getString("programme"));
				if (jsonObject.has("bgcolor")) {
					news.setNewsBGcolor(jsonObject.getString("bgcolor"));
				}

				String dateText = jsonObject.getString("date");
				String contentType = jsonObject.getString("contentType");
				news.setNewsContentType(contentType);
				try {
					// A date of the form "YYYY-MM-DD hh:mm:ss" splits into year, month and "DD
					// hh:mm:ss"; the space split gives day and time, and the colon split gives
					// hour and minute, the five values passed to the format. Text without these
					// parts throws, and the raw date is kept.
					String[] date = dateText.split("-");
					String[] dateTime = date[2].split(" ");
					String[] time = dateTime[1].split(":");
					// The format resource uses 'a' in place of '%'
					String format = getString(R.string.dateFormat).replace("a", "%");
					dateText = String.format(format, date[0], date[1], dateTime[0], time[0], time[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				news.setNewsDate(dateText);

				news.setNewsType(jsonObject.getString("type"));
				news.setNewsSnsURL(jsonObject.getString("snsURL"));
								
				// A fixed 100 by 100 source size is scaled to the screen width minus 40 pixels.
				news.imageWidth = 100;
				news.imageHeight = ImageHelper.getScaleHeight(100, 100, screenWidth - 40);
				news.setNewsDesc(jsonObject.getString("content"));
				// The description is later overwritten with the first page's text, while the full
				// text stays in the original description.
				news.setOriginalNewsDesc(jsonObject.getString("content"));

				if (jsonObject.has("videoList")) {
					try {
						JSONArray videoArray = jsonObject.getJSONArray("videoList");
						ArrayList<Video> videoList = new ArrayList<Video>();
						for (int j = 0; j < videoArray.length(); j++) {
							Video v = new Video();
							JSONObject videoObject = videoArray.getJSONObject(j);
							v.image = videoObject.getString("image");
							v.video = videoObject.getString("video");
							v.length = videoObject.getString("length");
							videoList.add(v);
						}
						news.setVideoList(videoList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (jsonObject.has("imageList")) {
					JSONArray imageArray = jsonObject.getJSONArray("imageList");
					ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();
					for (int j = 0; j < imageArray.length(); j++) {
						HashMap<String, Object> imageMap = new HashMap<String, Object>();
						JSONObject imageObj = imageArray.getJSONObject(j);
						imageMap.put("image", imageObj.getString("image"));
						imageMap.put("dimension", imageObj.getString("dimension"));
						imageMap.put("thumbnail", imageObj.getString("thumbnail"));
						imageList.add(imageMap);
					}
					news.setNewsImageList(imageList);
				}
				newsList.add(news);
			}
			return newsList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newsList;
	}

	@Override
	public void onTextFillTextView(int position, String pageOne, String pageTwo) {
		News news = newsList.get(position);
		news.setNewsDesc(pageOne);

		// A blank second page counts as no second page
		if(pageTwo != null && pageTwo.trim().length() == 0) {
			pageTwo = null;
		}

		int i;
		if (pageTwo != null) {
			//Set Max and Current Page
			News news2 = new News();
			// The continuation copies ID, title, type, share URL, colour, images, content type and
			// original text, but not the date or the video list.
			int _max = news.maxPage + 1;
			news2.maxPage = _max;
			news2.setNewsID(news.getNewsID());
			news2.setNewsDesc(pageTwo);
			news2.setNewsTitle(news.getNewsTitle());
			news2.setNewsType(news.getNewsType());
			news2.setNewsSnsURL(news.getNewsSnsURL());
			news2.setNewsBGcolor(news.getNewsBGcolor());
			news2.setNewsImageList(news.getNewsImageList());
			news2.setNewsContentType(news.getNewsContentType());
			news2.setOriginalNewsDesc(news.getOriginalNewsDesc());
			// After a split, i points at the new continuation, so a long text keeps splitting
			// until its remainder fits.
			i = position + 1;
			newsList.add(i, news2);

			// The loop walks back from the new entry and renumbers every entry sharing this ID.
			// For example, with news.maxPage 1, _max is 2: the new entry gets currentPage 2 and
			// the one before gets 1.
			int currentPage = _max;
			// The walk runs back to index 0, so any earlier entry with the same ID is also
			// renumbered.
			for(int j = i; j >= 0; j--) {
				News _news = newsList.get(j);
				if(_news.getNewsID() == news.getNewsID()) {
					_news.maxPage = _max;
					_news.currentPage = currentPage;
					currentPage--;
				}
			}
		} else {
			// Without a split, i moves on to the next item.
			i = position + 1;
		}

		if (newsList.size() > i) {
			// A continuation is measured with title, date and image hidden. A new item shows date
			// and image, and shows its title only when it has images.
			if (pageTwo == null) {
				newsDetailTestingContentDateLabel.setVisibility(View.VISIBLE);
				newsDetailTestingImageView.setVisibility(View.VISIBLE);
				if (newsList.get(i).getNewsImageList().size() > 0) {
					newsDetailTestingTitleLabel.setVisibility(View.VISIBLE);
				} else {
					newsDetailTestingTitleLabel.setVisibility(View.GONE);
				}
			} else {
				newsDetailTestingTitleLabel.setVisibility(View.GONE);
				newsDetailTestingContentDateLabel.setVisibility(View.GONE);
				newsDetailTestingImageView.setVisibility(View.GONE);
			}
			newsDetailTestingTitleLabel.setText(newsList.get(i).getNewsTitle());
			newsDetailTestingContentLabel.setPagePosition(i);
			String content = newsList.get(i).getNewsDesc();
			newsDetailTestingContentLabel.setText(content);

			newsDetailTestingContentDateLabel.setText(newsList.get(i).getNewsDate());
		} else {
			// i is past the end, so every entry is measured and the list can go to the fragment.
			newsDetailTestingLayout.setVisibility(View.GONE);

			detailFragment.setNewsList(newsList);			
			// On first load the first entry whose ID equals programID is selected; e.g. if that is
			// the entry at index 3, the selection is 3. Without a match it stays 0.
			if (nextPageSelection == 0) {
				int selectionPosition = 0;
				for (int j = 0; j < newsList.size(); j++) {
					News selectionNews = newsList.get(j);
					if (selectionNews.getNewsID() == programID) {
						selectionPosition = j;
						break;
					}
				}
				detailFragment.setNewsSelection(selectionPosition);
			} else {
				// After a fetch, the selection returns to the position that asked for more.
				detailFragment.setNewsSelection(nextPageSelection);
			}

		}
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		Log.i("NewsDetailFragment", "didCompleteNetworkJob");
		// Only detail responses are handled here, but requesting is cleared for any tag.
		if (networkJob.tag.equals(NetworkAddress.PROGRAMME_DETAIL_TAG)) {
			String jsonString = new String(networkJob.receiveData);
			// A not-found page ends the list, as a 404 failure does.
			if(jsonString.contains("404 Not Found")) {
				newsDetailTestingLayout.setVisibility(View.GONE);
				pageEnd = true;
				requesting = false;
				return;
			}
			ArrayList<News> _newsList = jsonParser(jsonString);
			if (_newsList.size() > 0) {
				// New items are appended, and measuring resumes at nextPageSelection, so entries
				// from that position onward pass through the measuring layout again.
				newsList.addAll(_newsList);
				newsDetailTestingContentLabel.setPagePosition(nextPageSelection);
				newsDetailTestingContentLabel.setText(newsList.get(nextPageSelection).getNewsDesc());
				detailFragment.refreshData();
			} else {
				Log.i("NewsDetailFragment", "_newsList.size() = 0");
				newsDetailTestingLayout.setVisibility(View.GONE);
				pageEnd = true;
			}
		}

		requesting = false;
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// A 404 is treated as the end of the list. Any other failure on a detail request shows the
		// no-connection dialog, takes back the page number and leaves pageEnd false, so a later
		// scroll asks for the same page again.
		if (networkJob.responseCode != NetworkManager.CONNECTION_FAIL_404){
			newsDetailTestingLayout.setVisibility(View.GONE);
			if (networkJob.tag.equals(NetworkAddress.PROGRAMME_DETAIL_TAG)) {
				// Undoing the raise made in requstNewsJson keeps page pointing at the last page
				// actually loaded.
				page--;
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
				dialog.show(getSupportFragmentManager(), "");
			}
		} else {
			//404
			newsDetailTestingLayout.setVisibility(View.GONE);
			Log.i("NewsDetailFragment", "404");
			pageEnd = true;
		}
		
		requesting = false;
	}

	@Override
	public void didClosed() {
		
	}

	@Override
	public void didReceivedURL(int position, int displayedIndex) {
		Log.i("NewsDetailActivity", "didReceivedURL");
	}

	@Override
	public void didReceivedSuccessAds() {
		Log.i("NewsDetailActivity", "didReceivedSuccessAds");
	}

	@Override
	public void didReceivedFailAds() {
		Log.i("NewsDetailActivity", "didReceivedFailAds");
	}
	
}
