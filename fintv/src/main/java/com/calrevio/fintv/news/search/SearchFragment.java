/*
 * Runs a slide-in search panel: the user types a query, an editor action queues a search request
 * with NetworkManager, and didCompleteNetworkJob parses the JSON reply into News objects.
 * analysisList splits those into video and news lists, and isShowVideo chooses which one the
 * shared SearchAdapter shows. The two tab buttons switch that list, and item clicks open the
 * matching detail activity with the raw JSON of that list. The fragment listens to its own show
 * and hide animations; the hide animation's end is what actually sets the panel GONE. onCreateView
 * must run before any public method, since they all use the views it binds.
 */
package com.calrevio.fintv.news.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.calrevio.fintv.R;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Video;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.tools.Page;
import com.calrevio.fintv.video.detail.VideoDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements NetworkInterface, AnimationListener, OnItemClickListener, OnFocusChangeListener, OnClickListener
{
	/**
	 * Root panel that the show and hide animations move; its visibility is what
	 * getSearchVisibility reports.
	 */
	private ViewGroup searchView;
	private ViewGroup searchTopBar;
	private ViewGroup searchTab;
	private ViewGroup searchResultView;
	private EditText searchEditText;
	private ImageButton searchCloseBtn;
	private ListView searchListView;
	
	private TextView searchTabVideoBtn;
	private TextView searchTabNewsBtn;
	
	private TextView noResultLabel;
	
	private TextView searchResultLabel;
	private ProgressBar loadingProgressBar;
	
	private RelativeLayout loadingView;
	
	private View dismissTouchView;
	
	private SearchAdapter adapter;
	
	private Animation showAction;
	private Animation hideAction;
	
	private AppSetting appSetting;
	
	/**
	 * Search hits whose type is not "video"; filled only by analysisList, which rebuilds both
	 * lists from each parsed response.
	 */
	private ArrayList<News> resultNewsList;
	private ArrayList<News> resultVideoList;
	/**
	 * True while the video tab is selected; it picks the list the adapter shows, the JSON passed
	 * on item click, and which list showWarning checks.
	 */
	private boolean isShowVideo;
	
	/**
	 * JSON array text of the video hits, in the same order as resultVideoList, so list position i
	 * is index i in this text.
	 */
	private String videoJsonText;
	private String newsJsonText;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// Y goes from one full own height below to zero, so the panel slides up into place over
		// 500 ms.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(500);	
		showAction.setAnimationListener(this);
		
		// The reverse move: from its place down by its own height, after which onAnimationEnd
		// hides the panel.
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		hideAction.setDuration(500);
		hideAction.setAnimationListener(this);
		
		appSetting = AppSetting.getSetting(getActivity());
		
		resultNewsList = new ArrayList<News>();
		resultVideoList = new ArrayList<News>();
		
		isShowVideo = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.search_fragment, container, false);
		searchView = (ViewGroup)v.findViewById(R.id.searchView);
		
		searchTopBar = (ViewGroup)v.findViewById(R.id.searchTopBar);
		searchTab = (ViewGroup)v.findViewById(R.id.searchTab);
		searchResultView = (ViewGroup)v.findViewById(R.id.searchResultView);
		
		searchEditText = (EditText)v.findViewById(R.id.searchEditText);
		searchCloseBtn = (ImageButton)v.findViewById(R.id.searchCloseBtn);
		searchListView = (ListView)v.findViewById(R.id.searchListView);
		
		dismissTouchView = v.findViewById(R.id.dismissTouchView);
		
		searchTabVideoBtn = (TextView)v.findViewById(R.id.searchTabVideoBtn);
		searchTabNewsBtn = (TextView)v.findViewById(R.id.searchTabNewsBtn);
		
		searchResultLabel = (TextView)v.findViewById(R.id.searchResultLabel);
		
		noResultLabel = (TextView)v.findViewById(R.id.noResultLabel);
		
		adapter = new SearchAdapter(getActivity());
		searchListView.setAdapter(adapter);
		
		loadingView = (RelativeLayout)v.findViewById(R.id.loadingView);
		loadingProgressBar = (ProgressBar)v.findViewById(R.id.loadingProgressBar);
		
		searchTopBar.setBackgroundResource(appSetting.getSearchSkinRes());
		
		// Closing starts the hide slide and resets to the video tab so the next open matches the
		// tab backgrounds set in openSearchView.
		searchCloseBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				searchView.startAnimation(hideAction);
				isShowVideo = true;
				
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}	
		});
		
		searchEditText.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
			{
				boolean handled = false;
				
				// IME_NULL covers the Enter key of a hardware keyboard, which reports no IME
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
				{
					loadingProgressBar.setVisibility(ProgressBar.VISIBLE);
					searchResultLabel.setText(R.string.Please_wait);
					
					// openSearchView leaves loadingView GONE, so only the first search after
					// opening shows it and replays the show slide; later searches just update the
					// label and progress bar.
					if (loadingView.getVisibility() == RelativeLayout.GONE)
					{
						loadingView.setVisibility(RelativeLayout.VISIBLE);
						
						searchView.startAnimation(showAction);
					}
					
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					
					// NetworkAddress.SEARCH percent-encodes the query, so spaces and non-ASCII text
					// survive inside the URL.
					String text = searchEditText.getText().toString();
							
					NetworkJob networkJob = new NetworkJob();
					networkJob.url = NetworkAddress.SEARCH(text);
					// The fragment is the callback, so the reply comes back to
					// didCompleteNetworkJob or didFailNetworkJob with SEARCH_TAG.
					networkJob.networkInterface = SearchFragment.this;
					networkJob.tag = NetworkAddress.SEARCH_TAG;
					
					NetworkManager nm = NetworkManager.getInstance(getActivity());
					nm.addJob(networkJob);
					
					handled = true;
				}
				
				return handled;
			}
		});
		
		searchListView.setOnItemClickListener(this);
		
		// Returning true consumes each touch on the area outside the panel, so it closes the
		// search instead of reaching views below.
		dismissTouchView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				
				closeSearchView();
				
				return true;
			}
		});
	
		searchTabNewsBtn.setOnClickListener(this);
		searchTabVideoBtn.setOnClickListener(this);
		
		return v;
	}
	
	/**
	 * Stays VISIBLE during the 500 ms hide slide, because the panel is set GONE only when
	 * hideAction ends.
	 */
	public int getSearchVisibility()
	{
		return searchView.getVisibility();
	}
	
	/**
	 * Clears the previous query and results and selects the video tab visually before sliding the
	 * panel in.
	 */
	public void openSearchView()
	{
		searchEditText.setText("");
		
		loadingView.setVisibility(View.GONE);
		
		searchResultView.setVisibility(View.GONE);
		
		searchView.setVisibility(View.VISIBLE);
		searchView.startAnimation(showAction);
		
		searchTabVideoBtn.setBackgroundResource(R.drawable.tap2_a);
		searchTabNewsBtn.setBackgroundResource(R.drawable.tap2_b);
	}
	
	public void closeSearchView()
	{
		Log.v("search result","closeSearchView");
		searchView.startAnimation(hideAction);
		
		isShowVideo = true;
	}
	
	public void settingChange()
	{
		searchTopBar.setBackgroundResource(appSetting.getSearchSkinRes());
	}
	
	/**
	 * Rebuilds both lists from scratch: a type equal to "video" in any case goes to the video
	 * list, all others to the news list, each keeping its input order.
	 */
	public void analysisList(ArrayList<News> newsList)
	{
		resultNewsList.clear();
		resultVideoList.clear();
		for(int i=0;i<newsList.size();i++)
		{
			News news = newsList.get(i);
			
			if (news.getNewsType().equalsIgnoreCase("video"))
			{
				resultVideoList.add(news);
			}
			else
			{
				resultNewsList.add(news);
			}
		}
	}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob)
	{
		// Replies with any other tag are ignored here.
		if (networkJob.tag.equals(NetworkAddress.SEARCH_TAG))
		{
			try
			{
				ArrayList<News> newsList = new ArrayList<News>();
			
				// Decodes the bytes with the platform default charset.
				String jsonText = new String(networkJob.receiveData);

				// Any JSONException from here on aborts the whole parse, so the lists and JSON
				// texts keep their previous content, yet the result view is still shown below.
				JSONArray jsonArray = new JSONArray(jsonText);
				
				JSONArray videoJson = new JSONArray();
				JSONArray newsJson = new JSONArray();
				
				for (int i=0; i<jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					News news = new News();
					
					news.setNewsID(jsonObject.getInt("id"));
					news.setNewsTitle(jsonObject.getString("title"));
					
					String dateText = jsonObject.getString("date");
					try
					{
						// Expects text shaped "year-month-day hour:minute..."; it yields five
						// fields for the format. If a part is missing, an index error lands in the
						// catch and the raw text is kept.
						String date[] = dateText.split("-");
						String dateTime[] = date[2].split(" ");
						String time[] = dateTime[1].split(":");
						
						// The format resource marks its placeholders with 'a' instead of '%'
						String format = getString(R.string.dateFormat);
						format = format.replace("a","%");
						dateText =  String.format(format, date[0], date[1], dateTime[0], time[0], time[1]);	
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					news.setNewsDate(dateText);
					news.setNewsDesc(jsonObject.getString("content"));
					
					String type = jsonObject.getString("type");
					news.setNewsType(type);
					
					// videoList is required on every item and throws if absent, while imageList
					// below is optional.
					JSONArray videoArray = jsonObject.getJSONArray("videoList");
					ArrayList<Video> videoList = new ArrayList<Video>();
					
					for(int j=0; j<videoArray.length();j++)
					{
						Video v = new Video();
					
						JSONObject videoObject = videoArray.getJSONObject(j);
						v.image = videoObject.getString("image");
						v.video = videoObject.getString("video");
						v.length = videoObject.getString("length");
						
						videoList.add(v);	
					}
					
					if (jsonObject.has("imageList"))
					{
						JSONArray imageArray = jsonObject.getJSONArray("imageList");
						ArrayList<HashMap<String,Object>> imageList = new ArrayList<HashMap<String,Object>>();
						
						for(int j=0; j<imageArray.length();j++)
						{
							HashMap<String,Object> imageMap = new HashMap<String,Object>();
							
							JSONObject imageObj = imageArray.getJSONObject(j);
							
							imageMap.put("image", imageObj.getString("image"));
							imageMap.put("dimension", imageObj.getString("dimension"));
							imageMap.put("thumbnail", imageObj.getString("thumbnail"));
							
							imageList.add(imageMap);
						}
						
						news.setNewsImageList(imageList);
					}
					
					// Splits the raw objects with the same rule as analysisList, so each JSON
					// array lines up by index with its result list.
					if (type.equalsIgnoreCase("video"))
					{
						videoJson.put(jsonObject);
					}
					else
					{
						newsJson.put(jsonObject);
					}
					
					news.setVideoList(videoList);
					
					newsList.add(news);	
				}
				
				videoJsonText = videoJson.toString();
				newsJsonText = newsJson.toString();
				
				analysisList(newsList);

				// With no hits at all, the label is shown and the spinner stopped; otherwise
				// showWarning checks only the current tab's list.
				if ((resultNewsList.size() == 0) && (resultVideoList.size() == 0))
				{
					noResultLabel.setVisibility(TextView.VISIBLE);
				
					loadingProgressBar.setVisibility(View.GONE);
				}
				else
				{
					showWarning();
				
					if (isShowVideo)
					{
						Log.v("search result","resultVideoList");
						adapter.setData(resultVideoList);
					}
					else
					{
						Log.v("search result","resultNewsList");
						adapter.setData(resultNewsList);
					}
					
					adapter.notifyDataSetChanged();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// Runs whether parsing succeeded or not, hiding the loading overlay and showing the
			// result area.
			loadingView.setVisibility(View.INVISIBLE);
			
			searchResultView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void didFailNetworkJob(NetworkJob networkJob)
	{
		// Only search failures show the no-connection dialog; the loading overlay is left as it
		// was.
		if (networkJob.tag.equals(NetworkAddress.SEARCH_TAG))
		{
			NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
			dialog.show(getChildFragmentManager(), "");
		}
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Setting GONE here, after the slide, keeps the panel visible while it moves out.
		if (animation == hideAction)
		{
			searchView.setVisibility(RelativeLayout.GONE);
		}
		else if (animation == showAction)
		{
			if (loadingView.getVisibility() == RelativeLayout.VISIBLE)
			{
				NetworkJob networkJob = new NetworkJob();
				String search = searchEditText.getText().toString();
				networkJob.url = NetworkAddress.SEARCH + search;
				networkJob.networkInterface = this;
				networkJob.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;
				
				NetworkManager nm = NetworkManager.getInstance(getActivity());
				nm.addJob(networkJob);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Video hits pass the list position as currentIndex, which matches the index in
		// videoJsonText; news hits pass the adapter row id as programID instead.
		if (isShowVideo)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(), VideoDetailActivity.class);
				
			Bundle bundle = new Bundle();
			bundle.putString("json", videoJsonText);
			bundle.putInt("currentIndex", position);
			bundle.putString("type", "SEARCH");
			bundle.putInt("Page", 0);
			intent.putExtras(bundle);
			
			getActivity().startActivity(intent);
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewsDetailActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("json", newsJsonText);
			bundle.putInt("programID", (int)id);
			bundle.putInt("category", Page.CATEGORY.SEARCH.ordinal());
			bundle.putString("type", "SEARCH");
			intent.putExtras(bundle);
			startActivity(intent);	
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		Log.i("SearchFragment", "SearchFragment onFocusChange:" + hasFocus);
	}

	/**
	 * Each tab swaps the adapter's list, swaps both tab backgrounds, and refreshes the no-result
	 * label for the newly shown list.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == searchTabNewsBtn)
		{
			isShowVideo = false;
			adapter.setData(resultNewsList);
			adapter.notifyDataSetChanged();
			
			searchTabVideoBtn.setBackgroundResource(R.drawable.tap1_a);
			searchTabNewsBtn.setBackgroundResource(R.drawable.tap1_b);
			
			showWarning();
		}
		else if (v == searchTabVideoBtn)
		{
			isShowVideo = true;
			adapter.setData(resultVideoList);
			adapter.notifyDataSetChanged();
			
			searchTabVideoBtn.setBackgroundResource(R.drawable.tap2_a);
			searchTabNewsBtn.setBackgroundResource(R.drawable.tap2_b);
			
			showWarning();
		}
	}
	
	/**
	 * The no-result label is visible exactly when the list of the selected tab is empty, e.g. ten
	 * news hits and zero videos show it on the video tab only.
	 */
	public void showWarning()
	{
		if (isShowVideo)
		{
			if (resultVideoList.size() == 0)
			{
				noResultLabel.setVisibility(TextView.VISIBLE);
			}
			else
			{
				noResultLabel.setVisibility(TextView.GONE);
			}
		}
		else
		{
			if (resultNewsList.size() == 0)
			{
				noResultLabel.setVisibility(TextView.VISIBLE);
			}
			else
			{
				noResultLabel.setVisibility(TextView.GONE);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		// Redraws the result rows with the adapter's current data when the fragment comes back
		// into view.
		super.onResume();
		
		adapter.notifyDataSetChanged();
	}
}
