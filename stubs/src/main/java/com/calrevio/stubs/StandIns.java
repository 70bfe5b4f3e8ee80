/*
 * Starts the stand-in servers once per process and points the code at them through the Java
 * system properties that the settings read: "ams.domain" (the ad SDK's sample),
 * "fintv.amsdomain" (NetworkAddress.AMSDOMIAN) and "fintv.domain" (NetworkAddress.DOMAIN).
 */
package com.calrevio.stubs;

import java.io.IOException;

public class StandIns {
	public static final AdServer ads = new AdServer();
	public static final ContentServer content = new ContentServer();

	public static synchronized void start() throws IOException {
		// Like the real domains, these end in a folder and "/", so the SDK's links have a "//".
		String adBase = ads.start() + "service/";
		System.setProperty("ams.domain", adBase);
		System.setProperty("fintv.amsdomain", adBase);
		System.setProperty("fintv.domain", content.start());
	}
}
