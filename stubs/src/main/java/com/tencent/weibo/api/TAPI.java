/*
 * Stand-in for the Tencent Weibo SDK's TAPI (a share service, not served by any registry): add
 * keeps the post in posts and answers as the Weibo API does, "ok" for an authorized OAuthV2 and an
 * error without an access token; nothing leaves the process.
 */
package com.tencent.weibo.api;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TAPI {
	/** The text of every post taken, oldest first. */
	public static final List<String> posts = new ArrayList<String>();

	public TAPI(String version) {
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientIp) throws JSONException {
		JSONObject response = new JSONObject();
		if (TextUtils.isEmpty(oAuth.getAccessToken())) {
			response.put("ret", 3).put("errcode", 1).put("msg", "check sign error");
		} else {
			synchronized (posts) {
				posts.add(content);
				response.put("ret", 0).put("errcode", 0).put("msg", "ok")
						.put("data", new JSONObject().put("id", String.valueOf(posts.size())));
			}
			Log.i("TAPI", "posted: " + content);
		}
		return response.toString();
	}

	public void shutdownConnection() {
	}
}
