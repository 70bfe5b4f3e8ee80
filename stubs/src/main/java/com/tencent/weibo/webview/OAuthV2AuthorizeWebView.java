/*
 * Stand-in for the Tencent Weibo SDK's OAuthV2AuthorizeWebView (a sign-in service, not served by
 * any registry): an Activity that authorizes the OAuthV2 of its "oauth" extra locally, with no page
 * and no network, giving it a new access token, a lifetime in seconds and an open id, and finishes
 * with result code 2 and that OAuthV2 under "oauth".
 */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.UUID;

public class OAuthV2AuthorizeWebView extends Activity {
	private static final int RESULT_CODE = 2;
	private static final String LIFETIME_SECONDS = "604800";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		oAuth.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
		oAuth.setExpiresIn(LIFETIME_SECONDS);
		oAuth.setOpenid(UUID.randomUUID().toString().replace("-", ""));
		setResult(RESULT_CODE, new Intent().putExtra("oauth", oAuth));
		finish();
	}
}
