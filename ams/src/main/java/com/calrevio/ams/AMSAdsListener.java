package com.calrevio.ams;

//AMSAdsListener 廣告監聽器
public interface AMSAdsListener
{


	// 正常廣點
	public void didReceivedSuccessAds();
	// 失敗沒有廣告
	public void didReceivedFailAds();
	
	// 正常廣點並且驗證完後的URL
	public void didReceivedURL(int position, int displayedIndex);
	// 廣告關閉
	public void didClosed();
	
}
