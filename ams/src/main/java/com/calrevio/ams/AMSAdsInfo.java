/*
 * Holds one language's version of an ad: description, alias, HDImage and LDImage, file path,
 * per-platform links and time duration.
 */
package com.calrevio.ams;

//AMSAdsInfo 廣告資訊
public class AMSAdsInfo{

	public String	langName;
	public String	langCode;
	public String	langID;
	public String 	desc;
	public String 	alias;

	public String 	HDImage;
	public String 	LDImage;

	public String 	filePath;
	public String	webadLink;
	public String	IOSadLink;
	public String	AndroidadLink;
	public String	timeDuration;
	
	
}
