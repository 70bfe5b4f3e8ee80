/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (not served by any registry): what takes
 * WeChat's requests and answers.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
