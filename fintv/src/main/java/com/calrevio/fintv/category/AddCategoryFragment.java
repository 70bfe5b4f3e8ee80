/*
 * Shows a two-step picker: a sectioned list of categories, then the programmes of a tapped
 * category, each of which can be toggled as a favourite through BookmarkManager. All data comes
 * from NetworkManager jobs that report back to didCompleteNetworkJob, which picks its branch by
 * job tag. Loading categories chains a request for default programmes, and any programme matching
 * one of those is marked DEFAULT and cannot be toggled. The two lists swap with paired slide
 * animations, and onAnimationEnd hides whichever list slid away. Back returns to the category list
 * or finishes the activity, and the enter button finishes it with result 1.
 */
package com.calrevio.fintv.category;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.model.Category;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.tools.JSONParser;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCategoryFragment extends Fragment implements AdapterView.OnItemClickListener, Animation.AnimationListener, View.OnClickListener, NetworkInterface {

	public int tempTextSize;
	private AppSetting appSetting;
	private TextView titleLabel;
	private ImageButton addCategoryBackBtn, addCategoryEnterBtn;
	private BookmarkManager bookmarkManager;
	private float largeFontSize, normalFontSize;

	private ListView addSubCategoryListView;
	private AmazingListView addcategoryListView;
	private AddCategoryAmazingAdapter adapter;
	private AddCategoryBaseAdapter subAdapter;
	/**
	 * Starts empty and is replaced when the default-programme response arrives, so a programme
	 * list parsed before then marks nothing as DEFAULT.
	 */
	private ArrayList<Program> programList; //default programme
	private ImageView mainBG;
	private TranslateAnimation categoryHideAnimation;
	private TranslateAnimation categoryShowAnimation;
	private TranslateAnimation subCategoryHideAnimation;
	private TranslateAnimation subCategoryShowAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appSetting = AppSetting.getSetting(getActivity());
		
		// RELATIVE_TO_SELF fractions are multiples of the view's own width: the category list
		// moves from 0 to -1 (off to the left) and the sub list moves from +1 (off to the right)
		// to 0, each over 250 ms.
		categoryHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		categoryHideAnimation.setDuration(250);
		
		subCategoryShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		subCategoryShowAnimation.setDuration(250);
		
		categoryShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		categoryShowAnimation.setDuration(250);
		
		subCategoryHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		subCategoryHideAnimation.setDuration(250);
		
		// One listener serves all four animations, so onAnimationEnd tells them apart by
		// reference.
		categoryHideAnimation.setAnimationListener(this);
		subCategoryShowAnimation.setAnimationListener(this);
		categoryShowAnimation.setAnimationListener(this);
		subCategoryHideAnimation.setAnimationListener(this);

		
		bookmarkManager = BookmarkManager.getInstance(getActivity());
		programList = new ArrayList<Program>();
		
		tempTextSize = appSetting.getTextSize();
		Resources res = getActivity().getResources();
		normalFontSize = res.getDimension(R.dimen.setting_about_textsize_small);
		largeFontSize = res.getDimension(R.dimen.setting_about_textsize_large);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.category_fragment, container, false);
		
		mainBG = (ImageView)v.findViewById(R.id.mainBG);
		
		mainBG.setBackgroundResource(appSetting.getSkinRes());
		
		titleLabel = (TextView)v.findViewById(R.id.addCategoryTitleLabel);
		addCategoryBackBtn = (ImageButton)v.findViewById(R.id.addCategoryBackBtn);
		addCategoryEnterBtn = (ImageButton)v.findViewById(R.id.addCategoryEnterBtn);
		addcategoryListView = (AmazingListView)v.findViewById(R.id.addcategoryListView);
		addSubCategoryListView = (ListView)v.findViewById(R.id.addSubCategoryListView);
		
		addcategoryListView.setOnItemClickListener(this);
		addSubCategoryListView.setOnItemClickListener(this);
		
		addCategoryBackBtn.setOnClickListener(this);
		addCategoryEnterBtn.setOnClickListener(this);
		
		adapter = new AddCategoryAmazingAdapter(getActivity());
		adapter.setIsMain(true);
		addcategoryListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		subAdapter = new AddCategoryBaseAdapter(getActivity());
		addSubCategoryListView.setAdapter(subAdapter);
		
		
		// The category request starts as soon as the view exists, and its reply arrives through
		// didCompleteNetworkJob under the CATEGORY tag.
		NetworkJob networkJob = new NetworkJob();
		networkJob.url = NetworkAddress.CATEGORY();
		networkJob.networkInterface = this;
		networkJob.tag = NetworkAddress.CATEGORY;
		NetworkManager nm = NetworkManager.getInstance(getActivity());
		nm.addJob(networkJob);
		
		return v;
	}
	
	/**
	 * This is not a Fragment override, so it runs only if the host activity forwards back presses
	 * to it. The sub list is set to GONE in onAnimationEnd when categoryShowAnimation finishes,
	 * not when its own hide animation ends.
	 */
	public void onBackPressed(){
		
		
		if(addSubCategoryListView.getVisibility() == View.VISIBLE){
			
			
			titleLabel.setText(R.string.add_category);
			
			// The category list is made visible before its slide-in starts, so both lists are on
			// screen while one leaves to the right and the other enters from the left.
			addcategoryListView.setVisibility(View.VISIBLE);
			addSubCategoryListView.startAnimation(subCategoryHideAnimation);
			
			addCategoryEnterBtn.setVisibility(View.VISIBLE);
			addCategoryBackBtn.setVisibility(View.GONE);
			
			
			addcategoryListView.startAnimation(categoryShowAnimation);
			
		}else{
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(parent == addcategoryListView){
			if(adapter != null && adapter.getCount() >= position){

				Category category = adapter.getItem(position);
				
				titleLabel.setText(category.getCategoryName());
				addCategoryBackBtn.setVisibility(View.VISIBLE);
				addCategoryEnterBtn.setVisibility(View.GONE);
				
				// The sub list is not shown here. It slides in only once the PROGRAMME_TAG
				// response has been parsed.
				NetworkJob networkJob = new NetworkJob();
				networkJob.url = NetworkAddress.PROGRAMME(category.getCategoryID());
				Log.i("AddCategoryFragment", networkJob.url);
				networkJob.networkInterface = this;
				networkJob.tag = NetworkAddress.PROGRAMME_TAG;
				NetworkManager nm = NetworkManager.getInstance(getActivity());
				nm.addJob(networkJob);
			}
		}
		
		else if(parent == addSubCategoryListView){
			if(subAdapter != null && subAdapter.getCount() >= position){
				
				Category category = subAdapter.getItem(position);
				
				// Taps on DEFAULT entries are ignored. Other entries flip between SELECTED and
				// UNSELECTED, and the bookmark is stored under the ID as a string; for example, ID
				// 42 becomes "42".
				if(category.getIsSelected() != Program.TYPE.DEFAULT.ordinal()){
				
					if(category.getIsSelected() == Program.TYPE.SELECTED.ordinal()){
						category.setIsSelected(Program.TYPE.UNSELECTED.ordinal());
						bookmarkManager.deleteFavouritCategory(category.getCategoryID() + "");
					}else{
						category.setIsSelected(Program.TYPE.SELECTED.ordinal());
						bookmarkManager.addFavouritCategory(category.getCategoryID() + "");
					}
					
					subAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each list is hidden only after its slide-out ends, so it stays drawn during the
		// animation. The show and hide animations start together and share the same duration.
		if(animation == categoryHideAnimation){
			addcategoryListView.setVisibility(View.GONE);
		}else if(animation == categoryShowAnimation){
			addSubCategoryListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onClick(View view) {
		
		if(view == addCategoryBackBtn){
			if(addSubCategoryListView.getVisibility() == View.VISIBLE){
				
				titleLabel.setText(R.string.add_category);
				addcategoryListView.setVisibility(View.VISIBLE);
				addCategoryEnterBtn.setVisibility(View.VISIBLE);
				addCategoryBackBtn.setVisibility(View.GONE);
				
				addSubCategoryListView.startAnimation(subCategoryHideAnimation);
				addcategoryListView.startAnimation(categoryShowAnimation);
			}else{
				getActivity().finish();
			}
		}else if(view == addCategoryEnterBtn){
			// LandingActivity reloads its data only when requestCode is 0 and resultCode is 1.
			getActivity().setResult(1);//go back to main activity and reload
			getActivity().finish();
		}
		
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		
		// A network callback can arrive after the fragment has detached, and the code below needs
		// the activity for getString and NetworkManager.
		if(getActivity() != null){
			
			if(networkJob.tag.equals(NetworkAddress.CATEGORY)){//Main category
				try {
					// There are always two sections in this order, News first and then video, even
					// if one of them is empty. Any type other than exactly "news" goes to video,
					// so "News" lands in video because equals is case-sensitive.
					ArrayList<Pair<String, List<Category>>> categoryList = new ArrayList<Pair<String, List<Category>>>();
					
					ArrayList<Category> newsList = new ArrayList<Category>();
					ArrayList<Category> videoList = new ArrayList<Category>();
					
					JSONArray ja = new JSONArray(new String(networkJob.receiveData));
					for(int i=0; i<ja.length(); i++){
						JSONObject js = ja.getJSONObject(i);
						Category cat = new Category();
						cat.setCategoryID(js.getInt("id"));
						cat.setCategoryName(js.getString("title"));
						String _type = js.getString("type");
						cat.setCategoryType(_type);
						
						if(_type.equals("news")){
							newsList.add(cat);
						}else{
							videoList.add(cat);
						}
					}
					
					categoryList.add(new Pair(getString(R.string.News),newsList));
					categoryList.add(new Pair(getString(R.string.video_1),videoList));
					
					adapter.setData(categoryList);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				NetworkJob job = new NetworkJob();
				job.url = NetworkAddress.DEFAULT_PROGRAMME();
				job.networkInterface = this;
				job.tag = NetworkAddress.DEFAULT_PROGRAMME_TAG;
				NetworkManager.getInstance(getActivity()).addJob(job);
				
			}
			else if(networkJob.tag.equals(NetworkAddress.PROGRAMME_TAG)){
				try {
					ArrayList<Category> categoryList = new ArrayList<Category>();
					JSONArray ja = new JSONArray(new String(networkJob.receiveData));
					for(int i=0; i<ja.length(); i++){
						JSONObject js = ja.getJSONObject(i);
						Category cat = new Category();
						int id = js.getInt("id");
						cat.setCategoryID(id);
						Log.i("JSON", js.getString("title"));
						cat.setCategoryName(js.getString("title"));
						String _type = js.getString("type");
						cat.setCategoryType(_type);
						// Favourite status decides SELECTED or UNSELECTED first, then a default
						// programme with the same ID and position 1 overrides it. For example, ID
						// 7 that is both a favourite and a position-1 default ends up DEFAULT.
						if(bookmarkManager.isFavouritCategory(id + "")){
							cat.setIsSelected(Program.TYPE.SELECTED.ordinal());
						}else{
							cat.setIsSelected(Program.TYPE.UNSELECTED.ordinal());
						}
						for(int j=0; j<programList.size(); j++){
							if(programList.get(j).getID() == id && programList.get(j).getPosition() == 1){//matches a default programme
								cat.setIsSelected(Program.TYPE.DEFAULT.ordinal());
								break;
							}
						}
						categoryList.add(cat);
					}
					
					subAdapter.setIsMain(false);
					subAdapter.setData(categoryList);
					subAdapter.notifyDataSetChanged();
					// The sub list must be visible before its show animation starts, or the
					// slide-in would not be drawn.
					addSubCategoryListView.setVisibility(View.VISIBLE);
					addSubCategoryListView.startAnimation(subCategoryShowAnimation);
					addcategoryListView.startAnimation(categoryHideAnimation);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(networkJob.tag.equals(NetworkAddress.DEFAULT_PROGRAMME_TAG)){
				// Replacing the list affects only programme lists parsed after this point, not the
				// one already on screen.
				programList = JSONParser.parserDefaultProgramme(new String(networkJob.receiveData));
			}
			
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {

		// Every failed job shows this dialog, including the chained default-programme request,
		// unless the fragment has already detached.
		if(getActivity() != null){
			NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
			dialog.show(getChildFragmentManager(), "");
		}
	}

}
