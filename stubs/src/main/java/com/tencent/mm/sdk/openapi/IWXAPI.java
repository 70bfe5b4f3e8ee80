/*
 * Stand-in for the WeChat SDK's IWXAPI (not served by any registry): the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
