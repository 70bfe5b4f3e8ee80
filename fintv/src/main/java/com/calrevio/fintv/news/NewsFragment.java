/*
 * Shows a paged list of news items in a flip view and loads further pages from the network as the
 * reader nears the end. setType picks one of two adapters from the type string, so it must run
 * before setTitle, setSelection, errorHandle or any network callback, since all of them branch on
 * type and use that adapter. setCategoryID requests the current page, and requstNewsJson
 * increments the page and requests the next one. didCompleteNetworkJob parses the JSON array into
 * News objects, appends them to newsList and the raw objects to newsJsonArray, then hands the list
 * to the active adapter. It then schedules a redraw that waits until no flip animation is running.
 */
package com.calrevio.fintv.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoadListener;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.tools.flipAnimation.regularFlip.RegularFlipViewController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements  
	NetworkInterface,
	ImageLoadListener, RegularFlipViewController.ViewFlipListener
{
	private RegularFlipViewController flipViewController;
	private String type;

	private NewsAdapter adapter;
	private FeatureNewsAdapter featureNewsAdapter;
	/**
	 * Set to 0 when the view is created and to the position that triggered the latest page
	 * request.
	 */
	private int nextPageSelection;
	private int categoryID;
	private String title;
	/**
	 * Starts at 1; setCategoryID requests this page as is, while requstNewsJson increments it
	 * first, so the first follow-up request asks for page 2.
	 */
	private int page = 1;
	/**
	 * Raw JSON objects of every loaded item in arrival order; serialized by getJSONString for the
	 * detail screen.
	 */
	private JSONArray newsJsonArray;
	/**
	 * Accumulates across pages: each response is appended here and the whole list is handed to the
	 * adapter.
	 */
	private ArrayList<News> newsList = new ArrayList<News>();
	
	/**
	 * Adapters are not created here, so setType must follow before anything touches adapter or
	 * featureNewsAdapter.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.news_fragment, container, false);
		flipViewController = (RegularFlipViewController) v.findViewById(R.id.flipViewController);
		flipViewController.setOnViewFlipListener(this);
		
		nextPageSelection = 0;
		
		newsJsonArray = new JSONArray();

		return v;
	}
	
	/**
	 * Reads the id from the host activity rather than the categoryID field; the cast throws
	 * ClassCastException if the host is not a NewsActivity.
	 */
	public int getCategoryID(){
		NewsActivity activity = (NewsActivity) this.getActivity();
		int activityCategoryID = activity.getCategoryID();
		return activityCategoryID;}
	
	/**
	 * Uses the same tag as the initial request, so its response goes through the same parsing path
	 * in didCompleteNetworkJob.
	 */
	public void requstNewsJson(int position){
		this.nextPageSelection = position;
		
		this.page++;
		NetworkJob job = new NetworkJob();

		job.url = NetworkAddress.PROGRAMME_DETAIL(this.categoryID, "" + this.page);
		android.util.Log.i("VideoFragment", "refreshListView " + job.url );
		job.networkInterface = this;
		job.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;
		NetworkManager nm = NetworkManager.getInstance(getActivity());
		nm.addJob(job);
	}
	
	/**
	 * Stores the id and queues a request for the current page without incrementing it, so a first
	 * call fetches page 1.
	 */
	public void setCategoryID(int categoryID)
	{
		this.categoryID = categoryID;
		
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.PROGRAMME_DETAIL(categoryID, ""+this.page);		
		job.networkInterface = this;
		job.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;
		NetworkManager nm = NetworkManager.getInstance(getActivity());
		nm.addJob(job);
	}
	

	/**
	 * type "feature_news" and "breaking_news" (matched case-insensitively) share
	 * FeatureNewsAdapter; any other type uses NewsAdapter.
	 */
	public void setTitle(String title){
		this.title = title;

		if (type.equalsIgnoreCase("feature_news") || type.equalsIgnoreCase("breaking_news")){
			this.featureNewsAdapter.setPageTitle(title);
		} else {
			this.adapter.setPageTitle(title);
		}
	}
	
	
	/**
	 * Needs onCreateView to have run, because flipViewController is assigned there.
	 */
	public void setType(String type)
	{
		this.type = type; 
		if (type.equalsIgnoreCase("feature_news") || type.equalsIgnoreCase("breaking_news"))
		{
			this.featureNewsAdapter = new FeatureNewsAdapter(this.getActivity(),this,this.flipViewController);
			flipViewController.setAdapter(this.featureNewsAdapter);
		} else {
			this.adapter = new NewsAdapter(this.getActivity(),this,this.flipViewController);
			flipViewController.setAdapter(this.adapter);
		}
	}
	public String getType() {return this.type;}
	
	public void refreshPage(final int index)
	{
		this.flipViewController.refreshPage(index);
	}
	
	
	public String getJSONString(){
		return newsJsonArray.toString();
	}
	
	public void openSearchView(){
		NewsActivity newsActivity = (NewsActivity) this.getActivity();
		newsActivity.openSearchView();
	}
	
	/**
	 * When sliderBar is true and the target is the last page, the next page is requested before
	 * jumping; with 20 pages, position 19 triggers a request. Without sliderBar, only
	 * onViewFlipped prefetches.
	 */
	public void setSelection(int position, boolean sliderBar) {
		android.util.Log.i("NewsFragment start", "flipViewController setSelection:" + position);
		if (sliderBar) {
			if (this.type.equalsIgnoreCase("feature_news") || this.type.equalsIgnoreCase("breaking_news")){
				if(position == this.featureNewsAdapter.getCount() -1){
					
					this.requstNewsJson(position);
				}
			}
			else {
				if(position == this.adapter.getCount() -1) {
					
					this.requstNewsJson(position);
				}
			}
		}
		
		android.util.Log.i("NewsFragment end", "flipViewController setSelection:" + position);
		this.flipViewController.setSelection(position);
	}
	
	public void showBookmarkPage(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), BookmarkActivity.class);		
		getActivity().startActivity(intent);
	}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob)
	{
		try
		{
			// Responses with any other tag are ignored.
			if (networkJob.tag.equals(NetworkAddress.PROGRAMME_DETAIL_TAG))
			{
				ArrayList<News> _newsList = new ArrayList<News>();

				String jsonString = new String(networkJob.receiveData);
				// A body containing this text is handled as an error instead of being parsed.
				if(jsonString.contains("404 Not Found") == false){
					
					// Keeps only the text from the first '[' to the last ']' (none when no ']'
					// follows it). If there is no '[', the whole body is parsed, and a non-array
					// body ends in the JSONException handler.
					int from = jsonString.indexOf("[", 0);
					if(from != -1)
					{
						int to = jsonString.lastIndexOf("]") + 1;
						jsonString = jsonString.substring(from, Math.max(from, to));
					}
					
					JSONArray jsonArray = new JSONArray(jsonString);
					// An empty array shows the no-connection dialog, but execution continues and
					// the adapter still gets the unchanged list.
					if(jsonArray.length() == 0) {
						NoConnectionDialog dialog = NoConnectionDialog.newInstance(true);
						dialog.show(this.getChildFragmentManager(), "");
					}
					
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						News news = new News();
						
						news.setNewsID(jsonObject.getInt("id"));
						news.setNewsTitle(jsonObject.getString("title"));
						news.setNewsBGcolor(jsonObject.getString("bgcolor"));
						String dateText = jsonObject.getString("date");
						
						// Returns before anything from this response reaches newsList, because the
						// string lookups below need an attached activity.
						if (this.getActivity() == null) {
							return;
						}
						
						// Turns the timestamp into a relative age using integer division: under 60
						// minutes shows minutes, under 24 hours shows hours, otherwise days. For
						// example, 90 minutes gives 1 hour and 3000 minutes gives 50 hours, then 2
						// days. If parsing fails, the raw date text is kept.
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
						try {
							long programeDateMillisecond = formatter.parse(dateText).getTime();
							long currentTimeMillisecond = System.currentTimeMillis();
							long passMinute = (currentTimeMillisecond - programeDateMillisecond)/1000/60;
							if (passMinute < 60){
								dateText = passMinute + this.getActivity().getString(R.string.before_mins);
							}	else {
								passMinute = passMinute/60;
								if (passMinute < 24){
									dateText = passMinute + this.getActivity().getString(R.string.before_hours);
								} else {
									passMinute = passMinute/24;
									dateText = passMinute + this.getActivity().getString(R.string.before_days);
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						news.setNewsDate(dateText);
						
						// imageList is optional; items without it never get setNewsImageList
						// called.
						if(jsonObject.has("imageList")){
							JSONArray imageJSONArray = jsonObject.getJSONArray("imageList");
							
							ArrayList<HashMap<String,Object>> newsImageList = new ArrayList<HashMap<String,Object>>();
							for(int j = 0; j < imageJSONArray.length(); j++){
								HashMap<String,Object> image = new HashMap<String,Object>();
								JSONObject imageJSONObject = imageJSONArray.getJSONObject(j);
								
								image.put("image", imageJSONObject.getString("image"));
								image.put("dimension", imageJSONObject.getString("dimension"));
								image.put("thumbnail", imageJSONObject.getString("thumbnail"));
								newsImageList.add(image);
							}
							
							news.setNewsImageList(newsImageList);
						}
						news.setNewsDesc(jsonObject.getString("content"));
						_newsList.add(news);
						newsJsonArray.put(jsonObject);
					}
					this.newsList.addAll(_newsList);
					if(this.type.equalsIgnoreCase("feature_news")){
						this.featureNewsAdapter.setData(this.newsList);
						if (this.newsList.size() > 0) {
							this.featureNewsAdapter.setStartDateText(this.newsList.get(0).getNewsDate());
							this.featureNewsAdapter.setEndDateText(this.newsList.get(newsList.size()-1).getNewsDate());
						}
						// Redraw is posted 50 ms later and reposts itself while a flip animation
						// runs.
						handler.postDelayed(refreshFeatureNewsRunnable, 50);
					}else if(this.type.equalsIgnoreCase("breaking_news")){
						// Counts every item loaded so far, not only this response; a single item
						// opens the detail screen directly and closes this activity.
						if (newsList.size() == 1) {
							Intent intent = new Intent();
							intent.setClass(this.getActivity(), NewsDetailActivity.class);
							
							Bundle bundle = new Bundle();
							// Passes the accumulated JSON, the id of the only item and the paging
							// state, so the detail screen has everything it needs.
							bundle.putString("json", this.getJSONString());
							bundle.putInt("programID", this.newsList.get(0).getNewsID());
							bundle.putString("title", this.title);
			    			bundle.putInt("categoryID", this.getCategoryID());
			    			bundle.putString("type", this.getType());
			    			bundle.putInt("page", this.getPage());
			    			intent.putExtras(bundle);
							this.startActivity(intent);
							this.getActivity().finish();
						} else {
							this.featureNewsAdapter.setData(this.newsList);
							if (this.newsList.size() > 0) {
								this.featureNewsAdapter.setStartDateText(this.newsList.get(0).getNewsDate());
								this.featureNewsAdapter.setEndDateText(this.newsList.get(newsList.size()-1).getNewsDate());
							}
							handler.postDelayed(refreshFeatureNewsRunnable, 50);
						}
					}else{
						
						// In each group of six, move the first news with images to the front of the group
						for(int i = 0; i < newsList.size(); i++){
							// Five increments inside the body plus the loop's own step advance i
							// by six, so groups start at 0, 6, 12 and so on. The pass covers the
							// whole accumulated list after every page. For example, if items 0 and
							// 1 lack images and item 2 has some, items 0 and 2 swap.
							int pos = i;
							News news01 = newsList.get(i);
							News news02 = null, news03 = null, news04 = null, news05 = null, news06 = null;
							if(++i < newsList.size()){
								news02 = newsList.get(i);
							}
							if(++i < newsList.size()){
								news03 = newsList.get(i);
							}
							if(++i < newsList.size()){
								news04 = newsList.get(i);
							}
							if(++i < newsList.size()){
								news05 = newsList.get(i);
							}
							if(++i < newsList.size()){
								news06 = newsList.get(i);
							}
							if(news01.getNewsImageList().size() <= 0){
								if (news02 != null && news02.getNewsImageList().size() > 0 ){
									Collections.swap(newsList, pos, pos+1);
								} else if(news03 != null && news03.getNewsImageList().size() > 0){
									Collections.swap(newsList, pos, pos+2);
								} else if(news04 != null && news04.getNewsImageList().size() > 0){
									Collections.swap(newsList, pos, pos+3);
								} else if(news05 != null && news05.getNewsImageList().size() > 0){
									Collections.swap(newsList, pos, pos+4);
								} else if(news06 != null && news06.getNewsImageList().size() > 0){
									Collections.swap(newsList, pos, pos+5);
								}
							} 
						}
						// Start and end date texts come from the first and last items after
						// reordering.
						this.adapter.setData(this.newsList);
						if (this.newsList.size() > 0) {
							this.adapter.setStartDateText(this.newsList.get(0).getNewsDate());
							this.adapter.setEndDateText(this.newsList.get(newsList.size()-1).getNewsDate());
						}
						handler.postDelayed(refreshNewsRunnable, 50);
					}
				}	else {
					this.errorHandle();
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			this.errorHandle();
		}
	}
	
	/**
	 * Shows the dialog only when the active adapter is still empty, so a failed later page leaves
	 * loaded pages on screen with no dialog.
	 */
	public void errorHandle(){

		//call error by show no internet
		if(this.type.equalsIgnoreCase("feature_news") || this.type.equalsIgnoreCase("breaking_news")) {
			if(this.featureNewsAdapter.getCount() <= 0) {
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(true);
				dialog.show(this.getChildFragmentManager(), "");
			}
		} else {
			if(this.adapter.getCount() <= 0) {
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(true);
				dialog.show(this.getChildFragmentManager(), "");
			}
		}
	}
	
	@Override
	public void didFailNetworkJob(NetworkJob networkJob)
	{
		// Failures with the CONNECTION_FAIL_404 response code produce no dialog.
		if(networkJob.responseCode != NetworkManager.CONNECTION_FAIL_404) {
			this.errorHandle();
		}
	}
	
	
	@Override
	public void onError(DownloadBitmap downloadBitmap) {

	}
	
	@Override
	public void onComplete(DownloadBitmap downloadBitmap) {
		// The download's tag is cast to Integer and used as the page to redraw; a tag of another
		// type throws ClassCastException.
		android.util.Log.i("NewsFragment", "refreshPage " + (Integer)downloadBitmap.tag );
		this.flipViewController.refreshPage((Integer)downloadBitmap.tag);
	}
	
	@Override
	public void onViewFlipped(View view, int position){
		// Prefetches when the reader reaches the second-to-last page; with 10 pages, flipping to
		// position 8 requests the next page.
		if (this.type.equalsIgnoreCase("feature_news") || this.type.equalsIgnoreCase("breaking_news")){
			if(position == this.featureNewsAdapter.getCount() -2){
				
				this.requstNewsJson(position);
			}
		}
		else {
			if(position == this.adapter.getCount() -2) {
				
				this.requstNewsJson(position);
			}
		}
	}
	 private Handler handler = new Handler();
		
		/**
		 * Redraws only NewsAdapter; feature and breaking types are unaffected.
		 */
		public void refresh()
		{
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}
		}
		
		public int getPage() {
			return this.page;
		}
		
		/**
		 * Avoids redrawing mid-flip by reposting itself every 50 ms until getInFlipAnimation
		 * returns false.
		 */
		private Runnable refreshNewsRunnable = new Runnable()
		{
			public void run()
			{
				if (!flipViewController.getInFlipAnimation())
					adapter.notifyDataSetChanged();
				else
					handler.postDelayed(refreshNewsRunnable, 50);
			}
		};
		
		private Runnable refreshFeatureNewsRunnable = new Runnable()
		{
			public void run()
			{
				if (!flipViewController.getInFlipAnimation())
					featureNewsAdapter.notifyDataSetChanged();
				else
					handler.postDelayed(refreshFeatureNewsRunnable, 50);
			}
		};
		

}
