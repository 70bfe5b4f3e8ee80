/*
 * Stand-in for the WeChat SDK's WXWebpageObject (not served by any registry): a web page to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
