/*
 * Holds one advertiser's ad: client and type identifiers, tags, per-language AMSAdsInfo details,
 * last update time and status.
 */
package com.calrevio.ams;

import java.util.ArrayList;

//廣告主 Ads 廣告
public class AMSAds{
	public String	clientName;
	public String 	clientID;
	
	public String	typeName;
	public String	typeID;
	
	public String	adID;

	public ArrayList<String> tagList;
	public ArrayList<AMSAdsInfo> adsInfoList;
	
	public String lastUpdateTime;
	
	public String status;

	
}
