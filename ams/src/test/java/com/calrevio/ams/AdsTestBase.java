package com.calrevio.ams;

import com.calrevio.stubs.StandInServer;
import com.calrevio.stubs.StandIns;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the ad stand-in and the sample screen that hosts the views under test. */
public abstract class AdsTestBase {
	protected MainActivity activity;

	@Before
	public void startSample() throws Exception {
		StandIns.start();
		StandIns.ads.clearRequests();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The requests the ad stand-in has been sent whose path ends so, once there are at least count. */
	protected static List<StandInServer.Request> sent(String pathEnd, int count) {
		Screen.waitUntil(() -> StandIns.ads.requests(pathEnd).size() >= count);
		return StandIns.ads.requests(pathEnd);
	}
}
