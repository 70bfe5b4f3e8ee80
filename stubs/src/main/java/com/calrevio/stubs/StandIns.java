/*
 * Starts the stand-in servers once per process and points the code at them through the Java
 * system properties that the settings read: "ams.domain" (the ad SDK's sample),
 * "fintv.amsdomain" (NetworkAddress.AMSDOMIAN) and "fintv.domain" (NetworkAddress.DOMAIN); twitter4j
 * at the sign-in stand-in through its own "twitter4j." properties, and linkedin-j through stubs'
 * LinkedInApiUrls.properties, whose host the sign-in stand-in is routed for.
 */
package com.calrevio.stubs;

import java.io.IOException;

public class StandIns {
	public static final AdServer ads = new AdServer();
	public static final ContentServer content = new ContentServer();
	public static final SignInServer signIns = new SignInServer();

	public static synchronized void start() throws IOException {
		// Like the real domains, these end in a folder and "/", so the SDK's links have a "//".
		String adBase = ads.start() + "service/";
		System.setProperty("ams.domain", adBase);
		System.setProperty("fintv.amsdomain", adBase);
		System.setProperty("fintv.domain", content.start());
		String signIn = signIns.start();
		signIns.route();
		System.setProperty("twitter4j.oauth.requestTokenURL", signIn + "twitter/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", signIn + "twitter/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", signIn + "twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", signIn + "twitter/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", signIn + "twitter/1.1/");
	}
}
