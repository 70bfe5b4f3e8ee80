/*
 * Integer codes for the banner, full-screen and video ad sizes.
 */
package com.calrevio.ams;

//AMSAdsSize 廣告大小 
public class AMSAdsSize{
	static public int BANNER  	= 1;
	static public int FULL_SCREEN  	= 2;
	static public int VIDEO  	= 3;
}
