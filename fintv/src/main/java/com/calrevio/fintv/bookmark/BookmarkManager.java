/*
 * Single shared store of three ordered id lists (news bookmarks, video bookmarks, favourite
 * categories), mirrored in one SharedPreferences file. Each list is kept under its own key as a
 * JSON array of strings. init loads all three when the instance is built. Every add, delete or
 * reorder changes the in-memory list first, then rewrites that list's whole key with a synchronous
 * commit. The getters hand out the live lists, so edits made through them reach memory but are
 * saved only when that key is next written.
 */
package com.calrevio.fintv.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

public class BookmarkManager {

	private ArrayList<String> newsBookmark;
	private ArrayList<String> videoBookmark;
	private ArrayList<String> favouritCategory;
	private static BookmarkManager bookmarkManager;
	/**
	 * Name of the SharedPreferences file. The keys "newsBookmark", "videoBookmark" and
	 * "favouritCategory" each hold a JSON array of id strings.
	 */
	private static String BOOKMARK = "BOOKMARK";
	private Context mContext;
	/**
	 * The context from the first call is kept; context arguments on later calls are ignored.
	 */
	public static BookmarkManager getInstance(Context context){
		if(bookmarkManager == null)
			bookmarkManager = new BookmarkManager(context);
		
		return bookmarkManager;
	}
	
	private BookmarkManager(Context context){
		mContext = context;
		init();
	}
	
	/**
	 * Replaces all three lists with new ones before reading, so lists obtained earlier from the
	 * getters no longer track the manager after a reload. Missing keys read as "[]". One try
	 * covers all three keys: a parse failure leaves every later list empty, and the list being
	 * filled keeps the ids read before the failure.
	 */
	public void init(){
		newsBookmark = new ArrayList<String>();
		videoBookmark = new ArrayList<String>();
		favouritCategory = new ArrayList<String>();
		
		try {
			SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
			String newsBookmarkText = settings.getString("newsBookmark", "[]");
			String videoBookmarkText = settings.getString("videoBookmark", "[]");
			String categoryListText = settings.getString("favouritCategory", "[]");
			
			JSONArray newsBookmarkArray = new JSONArray(newsBookmarkText);
			
			for(int i = 0; i < newsBookmarkArray.length(); i++){
				String id = newsBookmarkArray.getString(i);
				newsBookmark.add(id);
			}
			
			JSONArray videoBookmarkArray = new JSONArray(videoBookmarkText);
			
			for(int i = 0; i < videoBookmarkArray.length(); i++){
				String id = videoBookmarkArray.getString(i);
				videoBookmark.add(id);
			}
			
			JSONArray categoryArray = new JSONArray(categoryListText);
			
			for(int i = 0; i < categoryArray.length(); i++){
				String id = categoryArray.getString(i);
				favouritCategory.add(id);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the live list, not a copy; changing it changes the manager's state without saving
	 * it.
	 */
	public ArrayList<String> getNewsBookmark(){
		return newsBookmark;
	}
	
	public ArrayList<String> getVideoBookmark(){
		return videoBookmark;
	}
	
	public ArrayList<String> getFavouritCategory(){
		return favouritCategory;
	}
	
	/**
	 * Linear match with equals. id must not be null, or the call throws NullPointerException.
	 */
	public boolean isNewsBookmark(String id){
		for(int i = 0; i < newsBookmark.size(); i++){
			if(id.equals(newsBookmark.get(i)))
				return true;
		}
		return false;
	}
	
	public boolean isVideoBookmark(String id){
		for(int i = 0; i < videoBookmark.size(); i++){
			if(id.equals(videoBookmark.get(i)))
				return true;
		}
		return false;
	}
	
	public boolean isFavouritCategory(String id){
		for(int i = 0; i < favouritCategory.size(); i++){
			if(id.equals(favouritCategory.get(i)))
				return true;
		}
		return false;
	}
	
	/**
	 * There is no duplicate check, so adding an id already present stores it twice. The whole list
	 * is rewritten to its key, and commit writes synchronously.
	 */
	public void addNewsBookmark(String id){
		try {
			newsBookmark.add(id);
			JSONArray bookmarkArray = new JSONArray();
	
			for(int i = 0; i < newsBookmark.size(); i++){
				String _id = newsBookmark.get(i);
				bookmarkArray.put(_id);
			}
			
			SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
		
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("newsBookmark", bookmarkArray.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addVideoBookmark(String id){
		try {
			videoBookmark.add(id);
			JSONArray bookmarkArray = new JSONArray();
			
			for(int i = 0; i < videoBookmark.size(); i++){
				String _id = videoBookmark.get(i);
				bookmarkArray.put(_id);
			}
			
			SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("videoBookmark", bookmarkArray.toString());
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rewrite-all pattern as addNewsBookmark, applied to the category key.
	 */
	public void addFavouritCategory(String id){
		try {
			favouritCategory.add(id);
			JSONArray catArray = new JSONArray();
			
			for(int i = 0; i < favouritCategory.size(); i++){
				String _id = favouritCategory.get(i);
				catArray.put(_id);
			}
			
			SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("favouritCategory", catArray.toString());
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the first copy of each id in order; for example ["a","b","a","c"] becomes
	 * ["a","b","c"]. The caller's list itself is cleared, refilled and adopted as the stored list,
	 * so the caller and the manager share that object afterwards.
	 */
	public void reorderFavouritCategory(ArrayList<String> _favouritCategory){
		try {
			// drop duplicates while keeping the given order
			Set<String> hs = new LinkedHashSet<String>(_favouritCategory);
			_favouritCategory.clear();
			_favouritCategory.addAll(hs);
			
			favouritCategory = _favouritCategory;
			
			JSONArray catArray = new JSONArray();
			
			for(int i = 0; i < favouritCategory.size(); i++){
				String _id = favouritCategory.get(i);
				catArray.put(_id);
			}
			
			SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("favouritCategory", catArray.toString());
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first matching id, so an id added twice is still
	 * bookmarked after one delete. Unlike the add methods this is not wrapped in a try, so
	 * exceptions reach the caller.
	 */
	public void deleteNewsBookmark(String id){
		newsBookmark.remove(id);
		JSONArray bookmarkArray = new JSONArray();
		
		for(int i = 0; i < newsBookmark.size(); i++){
			String _id = newsBookmark.get(i);
			bookmarkArray.put(_id);
		}
		
		SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("newsBookmark", bookmarkArray.toString());
		editor.commit();
	}
	
	/**
	 * Same as deleteNewsBookmark, for the video key.
	 */
	public void deleteVideoBookmark(String id){
		videoBookmark.remove(id);	
		JSONArray bookmarkArray = new JSONArray();
		
		for(int i = 0; i < videoBookmark.size(); i++){
			String _id = videoBookmark.get(i);
			bookmarkArray.put(_id);
		}
		
		SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("videoBookmark", bookmarkArray.toString());
		editor.commit();
	}
	
	/**
	 * Removes the first matching category id and rewrites the whole category key.
	 */
	public void deleteFavouritCategory(String id){
		favouritCategory.remove(id);
		JSONArray catArray = new JSONArray();
		
		for(int i = 0; i < favouritCategory.size(); i++){
			String _id = favouritCategory.get(i);
			catArray.put(_id);
		}
		
		SharedPreferences settings = mContext.getSharedPreferences(BOOKMARK, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("favouritCategory", catArray.toString());
		editor.commit();
	}
	
}
