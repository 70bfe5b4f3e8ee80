/*
 * Builds the ad-server endpoint URLs by prefixing each path with the shared static domain. Call
 * setAMSDomain before any getter, or the URLs begin with "null".
 */
package com.calrevio.ams;

public class AMSAddress {
	static public void setAMSDomain(String _domain){
		domain = _domain;
	}
	static public String getAMSDomain(){
		return domain;
	}	
	static private String domain ;
	
	
	/**
	 * Adds each of tag, lang and filter only when it is non-null, so type 1 with lang "en" gives
	 * domain+"/GetAdsInfo.php?type=1&lang=en".
	 */
	static public String getAdslink(int type,String tag,String lang,String filter){
		String url = domain+"/GetAdsInfo.php?type=" + type;
		if(tag!=null)
			url+= "&tags="+tag;
		if(lang!=null)
			url+= "&lang="+lang;
		if(filter!=null)
			url+= "&filter="+filter;

		
		return url;
	}
	static public String getAddImpressionlink(){
		String url = domain+"/AddImpression.php";
		return url;
	}
	static public String getAddClicklink(){
		String url = domain+"/AddClick.php";
		return url;
	}
	static public String getAddPlayTimelink(){
		String url = domain+"/AddPlayTime.php";
		return url;
	}
}
