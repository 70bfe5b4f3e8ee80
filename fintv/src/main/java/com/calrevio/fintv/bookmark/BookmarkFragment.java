/*
 * Shows bookmarked videos and news in a single ListView, with two tabs that swap which adapter the
 * list uses. onCreate reads the stored ids from BookmarkManager and queues one network job for
 * each list that has ids, tagged "NEWS" or "video". didCompleteNetworkJob keeps the raw JSON and
 * the parsed rows and hands the rows to the matching adapter. Tapping a row passes that raw JSON
 * to a detail activity. The edit button switches both adapters' edit mode together.
 * deleteVideoBookmark and deleteNewsBookmark update the store and the kept JSON.
 */
package com.calrevio.fintv.bookmark;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.tools.JSONParser;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.video.detail.VideoDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BookmarkFragment extends Fragment implements NetworkInterface, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ViewGroup mainBG;
	private ImageButton bookmarkBackBtn, bookmarkEditBtn;
	private TextView bookmarkTabVideoBtn, bookmarkTabNewsBtn, bookmarkEditLabel;
	private ListView bookmarkListView;
	
	private BookmarkNewsAdapter newsAdapter;
	private BookmarkVideoAdapter videoAdapter;
	private AppSetting appSetting;
	private BookmarkManager bookmarkManager;
	
	/**
	 * These are pixel sizes from getDimension. The tab labels use the date pair, picked by the
	 * text-size setting in onCreateView.
	 */
	private float normalTitleFontSize, largeTitleFontSize, normalDateFontSize, largeDateFontSize;
	
	/**
	 * Parsed rows for each tab, set when the matching job completes and null until then.
	 */
	private ArrayList<News> newsBookmark;
	private ArrayList<News> videoBookmark;
	/**
	 * Raw response text kept as received so the detail screens get the whole list. It stays null
	 * for a tab whose stored id list was empty, because no job is sent for it.
	 */
	private String newsBookmarkJson, videoBookmarkJson;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmarkManager = BookmarkManager.getInstance(getActivity());
        appSetting = AppSetting.getSetting(getActivity());
        Resources res = getActivity().getResources();
		normalTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_small);
		largeTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_large);
		normalDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_small);
		largeDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_large);
        
        NetworkManager nm = NetworkManager.getInstance(getActivity());

		
		// These locals hold stored id strings and shadow the fields of the same name, which hold
		// parsed News rows. An empty list sends no request, so that tab stays empty.
		ArrayList<String> newsBookmark = bookmarkManager.getNewsBookmark();
		if(newsBookmark.size() > 0){
			NetworkJob job = new NetworkJob();
			job.url = NetworkAddress.BOOKMARK_PROGRAMME(newsBookmark, "news");
			job.networkInterface = this;
			// The tags are compared case-sensitively in didCompleteNetworkJob, so "NEWS" and
			// "video" must match there exactly.
			job.tag = "NEWS";
			nm.addJob(job);
			
		}
		
		ArrayList<String> videoBookmark = bookmarkManager.getVideoBookmark();
		if(videoBookmark.size() > 0){
			NetworkJob job = new NetworkJob();
			job.url = NetworkAddress.BOOKMARK_PROGRAMME(videoBookmark, "video");
			job.networkInterface = this;
			job.tag = "video";
			nm.addJob(job);
		}
        
        // Both adapters exist before any view is made. onCreateView and the tab clicks only change
        // which one the list shows.
        videoAdapter = new BookmarkVideoAdapter(getActivity(), this);  
        newsAdapter = new BookmarkNewsAdapter(getActivity(), this);    
    }
    
    /**
     * The stored id and the item in the JSON passed to detail screens go; the adapter removes the
     * row, so the JSON stays what the list shows and a row's position still indexes it.
     */
    public void deleteVideoBookmark(String id){
    	bookmarkManager.deleteVideoBookmark(id);
    	videoBookmarkJson = withoutItem(videoBookmarkJson, id);
    }
    
    public void deleteNewsBookmark(String id){
    	bookmarkManager.deleteNewsBookmark(id);
    	newsBookmarkJson = withoutItem(newsBookmarkJson, id);
    }
    
    /**
     * Rebuilds the array keeping only objects whose "id" differs, so every duplicate of that id
     * goes. For example, [{"id":"3"},{"id":"7"}] with "3" gives [{"id":"7"}]. Any JSONException,
     * such as text that is not an array or an item that is not an object or has no "id", returns
     * the input unchanged.
     */
    private static String withoutItem(String json, String id){
    	try {
    		JSONArray items = new JSONArray(json), rest = new JSONArray();
    		for(int i = 0; i < items.length(); i++){
    			if(!id.equals(items.getJSONObject(i).getString("id")))
    				rest.put(items.get(i));
    		}
    		return rest.toString();
    	} catch (JSONException e) {
    		return json;
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bookmark_fragment, container, false);
        mainBG = (ViewGroup) v.findViewById(R.id.mainBG);
        mainBG.setBackgroundResource(appSetting.getSkinRes());
        bookmarkBackBtn = (ImageButton) v.findViewById(R.id.bookmarkBackBtn);
        bookmarkEditBtn =(ImageButton) v.findViewById(R.id.bookmarkEditBtn);
        bookmarkEditLabel =(TextView) v.findViewById(R.id.bookmarkEditLabel);
        bookmarkTabVideoBtn =(TextView) v.findViewById(R.id.bookmarkTabVideoBtn);
        bookmarkTabNewsBtn =(TextView) v.findViewById(R.id.bookmarkTabNewsBtn);
        bookmarkListView = (ListView) v.findViewById(R.id.bookmarkListView);
        
        bookmarkBackBtn.setOnClickListener(this);
        bookmarkEditBtn.setOnClickListener(this);
        bookmarkTabVideoBtn.setOnClickListener(this);
        bookmarkTabNewsBtn.setOnClickListener(this);
        bookmarkListView.setOnItemClickListener(this);
        
        // The list opens on videos; the tab buttons later swap adapters.
        bookmarkListView.setAdapter(videoAdapter);
        
        // The text-size setting is stored as an enum ordinal. A value matching neither NORMAL nor
        // LARGE keeps the layout's own size. The unit is pixels because getDimension has already
        // scaled the values.
        if(appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()){
        	bookmarkTabVideoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDateFontSize);
        	bookmarkTabNewsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDateFontSize);
        }else if(appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()){
        	bookmarkTabVideoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeDateFontSize);
        	bookmarkTabNewsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeDateFontSize);
        }
        
        return v;
    }

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// The two checks are independent, since each response arrives as its own job. The raw text
		// is stored before parsing so detail screens get the same list the rows came from.
		if(networkJob.tag.equals("NEWS")){
			newsBookmarkJson = new String(networkJob.receiveData);
			newsBookmark = JSONParser.parserNewsProgramme(newsBookmarkJson, getActivity());
			newsAdapter.setData(newsBookmark);
			newsAdapter.notifyDataSetChanged();
		}
		
		if(networkJob.tag.equals("video")){
			videoBookmarkJson = new String(networkJob.receiveData);
			videoBookmark = JSONParser.parserVideoProgramme(videoBookmarkJson, getActivity());
			
			videoAdapter.setData(videoBookmark);
			videoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// getActivity is null once the fragment is detached, so a failure arriving then shows no
		// dialog.
		if(getActivity() != null){ 
	        NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
	        dialog.show(getChildFragmentManager(), "");
        }
	}

	@Override
	public void onClick(View v) {
		if(v == bookmarkBackBtn){
			getActivity().finish();
		}
		else if(v == bookmarkEditBtn){
			// Only the video adapter's state is read, and both adapters are set together so
			// switching tabs keeps the same mode. The label shows the action the next tap will
			// take.
			if(videoAdapter.getEditMode()){
					videoAdapter.setEditMode(false);
					videoAdapter.notifyDataSetChanged();
					newsAdapter.setEditMode(false);
					newsAdapter.notifyDataSetChanged();
					bookmarkEditLabel.setText(R.string.Edit);
				}else{
					videoAdapter.setEditMode(true);
					videoAdapter.notifyDataSetChanged();
					newsAdapter.setEditMode(true);
					newsAdapter.notifyDataSetChanged();
					bookmarkEditLabel.setText(R.string.Done);
				}
		}
		else if(v == bookmarkTabVideoBtn){
			// Each tab has its own drawable pair (tap2 for video, tap1 for news) marking the
			// selected side. The adapter swap then refreshes the list.
			bookmarkTabVideoBtn.setBackgroundResource(R.drawable.tap2_a);
			bookmarkTabNewsBtn.setBackgroundResource(R.drawable.tap2_b);
			bookmarkListView.setAdapter(videoAdapter);
			videoAdapter.notifyDataSetChanged();
		}
		else if(v == bookmarkTabNewsBtn){
			bookmarkTabVideoBtn.setBackgroundResource(R.drawable.tap1_a);
			bookmarkTabNewsBtn.setBackgroundResource(R.drawable.tap1_b);
			bookmarkListView.setAdapter(newsAdapter);
			newsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter now attached to the list tells which tab is showing.
		if(bookmarkListView.getAdapter().equals(videoAdapter)){
			Intent intent = new Intent();  
	        intent.setClass(getActivity(), VideoDetailActivity.class);
	        Bundle bundle = new Bundle();  
	        // The whole video JSON goes with the tapped position as currentIndex, so that position
	        // must index the JSON in the same order as the rows.
	        bundle.putString("json", videoBookmarkJson);
	        bundle.putInt("currentIndex", position);  
	        bundle.putString("title", "");
	        bundle.putString("type", "video");
	        bundle.putInt("CategoryID", -1);
	        bundle.putInt("Page", 0);
	        intent.putExtras(bundle);
	        getActivity().startActivity(intent);
		}else{
			Intent intent = new Intent();  
	        intent.setClass(getActivity(), NewsDetailActivity.class);
	        Bundle bundle = new Bundle();  
	        bundle.putString("json", newsBookmarkJson);
	        // News is opened by the item's own id rather than by position, with type "BOOKMARK".
	        bundle.putInt("programID", newsAdapter.getItem(position).getNewsID());
	        bundle.putString("title", "");
	        bundle.putString("type", "BOOKMARK");
	        intent.putExtras(bundle);
	        getActivity().startActivity(intent);
		}
	}
}
