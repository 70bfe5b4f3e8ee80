/*
 * Shows one video category as a paged, pull-to-refresh list and opens a detail screen for a tapped
 * item. The host calls setCategoryID after the view exists, which builds the adapter and queues
 * the first page request. Each request goes through the shared NetworkManager and comes back to
 * didCompleteNetworkJob or didFailNetworkJob. Those callbacks append parsed News to newsList and
 * the raw objects to jsonArray in the same order. They share page and loaded with the scroll
 * listener to decide when the next page may be requested.
 */
package com.calrevio.fintv.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Video;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.video.detail.VideoDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements NetworkInterface, AdapterView.OnItemClickListener, View.OnClickListener{

	private VideoAdapter adapter;

	/**
	 * page is the 1-based page last requested, and categoryID selects the list and is sent with
	 * every request.
	 */
	private int page, categoryID;
	private String title, jsonText;
	private ArrayList<News> newsList;
	private PullToRefreshListView videoListView;
	private TextView videoTitleLabel;
	private AppSetting appSetting;
	/**
	 * True while a next-page request is pending or paging has reached its end; the last-item
	 * listener requests nothing while it is set.
	 */
	private boolean loaded;
	private View footerView;
	/**
	 * Raw JSON objects of every loaded item, kept index-aligned with newsList so a tap can pass
	 * its index with the whole array to the detail screen.
	 */
	private JSONArray jsonArray;
	private ImageButton bottomBarBackBtn, bottomBarBookmarkBtn, bottomBarSearchBtn;
	private ViewGroup mainBG;
	public int tempTextSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsList = new ArrayList<News>();
		loaded = false;
		appSetting = AppSetting.getSetting(getActivity());
		tempTextSize = appSetting.getTextSize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Each new view starts again from the first page.
		page = 1;

		View v = inflater.inflate(R.layout.video_fragment, container, false);

		bottomBarBackBtn = (ImageButton) v.findViewById(R.id.bottomBarBackBtn);
		bottomBarBookmarkBtn = (ImageButton) v.findViewById(R.id.bottomBarBookmarkBtn);
		bottomBarSearchBtn = (ImageButton) v.findViewById(R.id.bottomBarSearchBtn);

		mainBG = (ViewGroup) v.findViewById(R.id.mainBG);
		mainBG.setBackgroundResource(appSetting.getSkinRes());
		
		videoTitleLabel = (TextView) v.findViewById(R.id.videoTitleLabel);
		videoListView = (PullToRefreshListView) v.findViewById(R.id.videoListView);	

		videoTitleLabel.setOnClickListener(this);

		jsonArray = new JSONArray();

		
		footerView = inflater.inflate(R.layout.video_listitem_footer, container, false);

		bottomBarBackBtn.setOnClickListener(this);
		bottomBarBookmarkBtn.setOnClickListener(this);
		bottomBarSearchBtn.setOnClickListener(this);

		videoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads from page 1 and drops every item loaded so far, so the response
				// replaces the list rather than extending it.
				page = 1;
				newsList.clear();
				jsonArray = new JSONArray();
				adapter.showFooter(false);

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				// The current time is split into year, month, day, hour and minute, which go in
				// that order into the dateFormat resource; its 'a' markers become '%' format
				// specifiers, giving the last-updated label.
				String[] date = df.format(new Date()).split("-");
				String[] dateTime = date[2].split(" ");
				String[] time = dateTime[1].split(":");

				String format = getString(R.string.dateFormat).replace("a", "%");		
				String label = String.format(format, date[0], date[1], dateTime[0], time[0], time[1]);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				refreshListView();
			}
		});

		videoListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// Stops the last-item callback from requesting several pages at once. A load that
				// succeeds or fails clears the flag, the end of the pages does not.
				if(!loaded){
					loaded = true;
					page++;
					refreshListView();			
				}
			}
		});

		videoListView.setOnItemClickListener(this);
		
		ListView lv = videoListView.getRefreshableView();
		LayoutInflater inflater1 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View footer = inflater1.inflate(R.layout.footer_layout, null,false);
		lv.addFooterView(footer);

		return v;
	}

	/**
	 * Queues a request for the current categoryID and page without waiting; the answer arrives
	 * later through this fragment's NetworkInterface callbacks.
	 */
	private void refreshListView(){

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.PROGRAMME_DETAIL(categoryID, ""+page);

		Log.e("VideoFragment", "refreshListView "+job.url);
		job.networkInterface = this;
		job.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;				
		NetworkManager nm = NetworkManager.getInstance(getActivity());
		nm.addJob(job);
	}

	public void setTitle(String title){
		videoTitleLabel.setText(title);
	}

	/**
	 * Needs onCreateView to have run, since it sets the adapter on videoListView; it replaces any
	 * earlier adapter and requests the current page, which is 1 straight after the view is built.
	 */
	public void setCategoryID(int categoryID){
		this.categoryID = categoryID;
		adapter = new VideoAdapter(getActivity(), categoryID, title);
		videoListView.setAdapter(adapter);
		refreshListView();
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Only answers to list requests are handled here; other tags are ignored.
		if(networkJob.tag.equals(NetworkAddress.PROGRAMME_DETAIL_TAG)){

			try {
				jsonText = new String(networkJob.receiveData);

				adapter.showFooter(false);
				adapter.notifyDataSetChanged();

				// A not-found page after the first means there are no more pages, as a 404 failure
				// does. The footer goes, and this returns before clearing loaded, so paging stays
				// stopped.
				if(jsonText.contains("404 Not Found") && page != 1){
					return;
				}

				JSONArray jsonArray = new JSONArray(jsonText);
				// An empty array shows the dialog in its true mode; the loop below then adds
				// nothing and the list is redrawn unchanged.
				if(jsonArray.length() == 0){
					NoConnectionDialog dialog = NoConnectionDialog.newInstance(true);
					dialog.show(getChildFragmentManager(), "");
				}

				for(int i=0; i<jsonArray.length(); i++){

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					News news = new News();
					news.setNewsID(jsonObject.getInt("id"));
					news.setNewsProgramme(jsonObject.getString("programme"));
					news.setNewsTitle(jsonObject.getString("title"));
					news.setNewsType(jsonObject.getString("type"));

					// Dates are reformatted the same way as the refresh label; text that does not
					// split into date, day and time parts is kept as it came.
					String dateText = jsonObject.getString("date");

					try {

						String[] date = dateText.split("-");
						String[] dateTime = date[2].split(" ");
						String[] time = dateTime[1].split(":");

						String format = getString(R.string.dateFormat).replace("a", "%");			
						dateText = String.format(format, date[0], date[1], dateTime[0], time[0], time[1]);

					} catch (Exception e) {
						e.printStackTrace();
					}

					news.setNewsDate(dateText);
					news.setNewsDesc(jsonObject.getString("content"));

					// Images are optional, but videoList is read with getJSONArray, so an item
					// without it throws and ends parsing of the rest of this page.
					if(jsonObject.has("imageList")){

						JSONArray imageListArray = jsonObject.getJSONArray("imageList");
						ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String,Object>>();
						for(int m=0; m<imageListArray.length(); m++){
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject object = imageListArray.getJSONObject(m);
							map.put("image", object.getString("image"));
							map.put("dimension", object.getString("dimension"));
							map.put("thumbnail", object.getString("thumbnail"));
							imageList.add(map);
						}
						news.setNewsImageList(imageList);
					}

					JSONArray videoArray = jsonObject.getJSONArray("videoList");
					ArrayList<Video> videoList = new ArrayList<Video>();
					for(int n=0; n<videoArray.length(); n++){
						Video video = new Video();
						JSONObject videoObject = videoArray.getJSONObject(n);
						video.image = videoObject.getString("image");
						video.video = videoObject.getString("video");
						video.length = videoObject.getString("length");

						if(videoObject.has("thumbnail")){
							video.thumbnail = videoObject.getString("thumbnail");
						}
						videoList.add(video);
					}

					news.setVideoList(videoList);

					// Appended to the field, not the local array above, and only after every field
					// has parsed, so both lists grow together.
					this.jsonArray.put(jsonObject);
					newsList.add(news);
				}

				adapter.setData(newsList);

				// Counts every item loaded so far, not just this page: fewer than 20 hides the
				// loading footer, and 20 or more shows it.
				if(newsList.size() < 20){
					adapter.showFooter(false);
				}
				else{
					adapter.showFooter(true);
				}

				adapter.notifyDataSetChanged();

				videoListView.removeView(footerView);

				videoListView.onRefreshComplete();
				// Reopens paging for the next last-item event.
				loaded = false;
			}

			catch (JSONException e) {		
				e.printStackTrace();		
				// The list is told of the items read before the bad one, and paging goes on with the next page.
				adapter.notifyDataSetChanged();
				videoListView.onRefreshComplete();
				loaded = false;
			}
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// The callback can arrive after the fragment has left its activity; showing a dialog then
		// would need an activity that is gone.
		if(getActivity() == null)
			return;

		if(networkJob.tag.equals(NetworkAddress.PROGRAMME_DETAIL_TAG)){

			// A 404 past page 1 marks the end of the pages: the footer goes and loaded stays set,
			// so no further page is requested.
			if(networkJob.responseCode == NetworkManager.CONNECTION_FAIL_404 && page != 1){
				adapter.showFooter(false);
				adapter.notifyDataSetChanged();
			}
			else{
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
				dialog.show(getChildFragmentManager(), "");
				// The next arrival at the last item asks for the failed page again.
				if(page > 1)
					page--;
				loaded = false;
				videoListView.onRefreshComplete();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The clicked position is shifted down by one before use as a data index, so a row
		// reported as 1 maps to item 0; the bound check then stops rows past the data, such as the
		// footer, from opening the detail screen.
		position -= 1;

		if(adapter.getCount() > position){
			Intent intent = new Intent();	
			intent.setClass(getActivity(), VideoDetailActivity.class);	

			Bundle bundle = new Bundle();
			// The detail screen gets every loaded item plus the tapped index, and the category and
			// page so it can carry on from here.
			bundle.putString("json", jsonArray.toString());
			bundle.putInt("currentIndex", position);
			bundle.putString("title", videoTitleLabel.getText().toString());
			bundle.putString("type", "video");
			bundle.putInt("CategoryID", categoryID);
			bundle.putInt("Page", page);

			intent.putExtras(bundle);

			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

		if(v == videoTitleLabel){
			// Tapping the title scrolls back to the top of the list.
			videoListView.getRefreshableView().setSelection(0);
		}
		else if(v == bottomBarBackBtn){
			getActivity().finish();
		}
		else if(v == bottomBarBookmarkBtn){			
			Intent intent = new Intent();
			intent.setClass(getActivity(), BookmarkActivity.class);
			getActivity().startActivity(intent);
		}
		else if(v == bottomBarSearchBtn){
			// Assumes the host is VideoActivity; any other activity makes this cast throw.
			VideoActivity videoActivity = (VideoActivity)getActivity();
			videoActivity.openSearchView();
		}
	}

	/**
	 * Redraws the rows from data already held, without a network request.
	 */
	public void refreshData(){
		adapter.notifyDataSetChanged();
	}

}
