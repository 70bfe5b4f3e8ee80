/*
 * Stand-in for the WeChat SDK's WXAPIFactory (a share service, not served by any registry): the
 * IWXAPI it makes keeps the app id it registers and the requests it sends, in sentRequests, and
 * logs them; nothing leaves the process.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** The app id last registered, or null before one. */
	public static String registeredAppId;
	/** Every request sent, oldest first. */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				Log.i("WXAPI", "sendReq " + req.transaction + " of type " + req.getType());
				return true;
			}
		};
	}
}
