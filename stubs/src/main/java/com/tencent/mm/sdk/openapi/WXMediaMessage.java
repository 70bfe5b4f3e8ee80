/*
 * Stand-in for the WeChat SDK's WXMediaMessage (not served by any registry): a message to share,
 * with what it shares and its thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public Object mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;
}
