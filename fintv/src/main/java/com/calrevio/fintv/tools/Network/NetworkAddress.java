/*
 * Builds the media service's request URLs from the shared DOMAIN and LANG strings, and holds the
 * string tags that callers attach to jobs. The methods read DOMAIN and LANG on each call, so a
 * later change to LANG reaches them. The static URL fields are fixed once, when the class loads.
 * Free-text values, uid and accesstoken go through encode, while ids and page strings are joined
 * as given.
 */
package com.calrevio.fintv.tools.Network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetworkAddress {
	public static String AMSDOMIAN=System.getProperty("fintv.amsdomain", "https://as.media.example/finet/");
			
	public static String uid;
	public static String accesstoken;
	public static String LANG="Zhtw";
	
	public static String DOMAIN=System.getProperty("fintv.domain", "https://a.media.example/");
	/**
	 * Computed at class load, so unlike CATEGORY() it keeps the LANG in force at that time.
	 */
	public static String CATEGORY=DOMAIN+"list/"+LANG+"/category.json";
	public static String CATEGORY(){
		return DOMAIN+"list/"+LANG+"/category.json";
	}
	
	/**
	 * This prefix is fixed at class load, and LANG is added per call: category 7 with LANG Zhtw
	 * gives DOMAIN+"list/7/Zhtw/programme.json".
	 */
	private static String PROGRAMME=DOMAIN+"list/";
	public static String PROGRAMME(int categoryID){
		return PROGRAMME+categoryID+"/"+LANG+"/programme.json";
	}
	
	public static String DEFAULT_PROGRAMME(){
		return PROGRAMME+LANG+"/programme.json";
	}
	
	public static String PROGRAMME_DETAIL(int categoryID){
		return DOMAIN+"category/"+categoryID+"/"+LANG+"/list/1.json";
	}
	
	public static String PROGRAMME_DETAIL(int categoryID,String page){
		return DOMAIN+"category/"+categoryID+"/"+LANG+"/list/"+page+".json";
	}
	
	public static String APP_SUGGESTION(){
		return DOMAIN+"app/android/"+LANG+"/appSuggestion.json";
	}
	
	public static String BOOKMARK_PROGRAMME(ArrayList<String> idList,String type){
		String link=DOMAIN+"getProgrammeItem/"+LANG+"/?";
		for (int i = 0; i < idList.size(); i++) {
			link+="id["+i+"]="+idList.get(i)+"&";
		}
		// Drops the last character, which is the trailing & after the ids, so ids [5, 9] give
		// id[0]=5&id[1]=9 before type, uid and token are added.
		link=link.substring(0,link.length()-1);
		link+="&type="+encode(type);
		// encode returns null for null, so an unset uid or token is joined as the text null.
		link+="&uid="+encode(uid)+"&accessToken="+encode(accesstoken);
		return link;
	}
	
	public static String FAVOURIT_CATEGORY(ArrayList<String> idList){
		String link=DOMAIN+"getProgramme/"+LANG+"/?";
		for (int i = 0; i < idList.size(); i++) {
			link+="id["+i+"]="+idList.get(i)+"&";
		}
		link=link.substring(0,link.length()-1);
		link+="&uid="+encode(uid)+"&accessToken="+encode(accesstoken);
		return link;
	}
	
	public static String SPRINGBOARD=DOMAIN+"app/springboard.json";
	
	public static String SEARCH=DOMAIN+"search/Zhtw/";
	public static String SEARCH(String word){
		return DOMAIN+"search/"+LANG+"/?word="+encode(word)+"&uid="+encode(uid)+"&accessToken="+encode(accesstoken);
	}
	
	public static String DEVICETOKEN(String DeviceToken,String device_id){
		return DOMAIN+"device/android/?token="+encode(DeviceToken)+"&device_id="+encode(device_id)+"&status=1";
	}
	
	/**
	 * Form-encodes as UTF-8, so spaces become +. Null stays null, and if the charset is refused
	 * the raw value is returned.
	 */
	private static String encode(String value){
		if(value==null){
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	public static String PDF(String url){
		return "https://docs.google.com/viewer?url="+url;
	}
	
	//Request
	public static String PROGRAMME_TAG="PROGRAMME_TAG";
	public static String DEFAULT_PROGRAMME_TAG="DEFAULT_PROGRAMME_TAG";
	public static String PROGRAMME_DETAIL_TAG="PROGRAMME_DETAIL_TAG";
	public static String APP_SUGGESTION_TAG="APP_SUGGESTION_TAG";
	public static String SPRINGBOARD_TAG="SPRINGBOARD_TAG";
	public static String SEARCH_TAG="SEARCH_TAG";
	public static String DEVICE_TOKEN_TAG="DEVICE_TOKEN_TAG";
	
	public static String FAVOURIT_CATEGORY_TAG="FAVOURIT_CATEGORY_TAG";
	
	//Tag
	public static String POP_NEWS_TAG="POP_NEWS_TAG";
	public static String POP_VIDEO_TAG="POP_ViDEO_TAG";
}
