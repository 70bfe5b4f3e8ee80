package com.calrevio.ams;

import com.calrevio.stubs.StandInServer;
import com.calrevio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad SDK sample's start (README): the ad stand-in, then the sample's launcher activity under
 * Robolectric; prints the screen once the first replies are in. -Dsample.button=Banner, "Full screen"
 * or Video taps that button first.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleStart {

	@Test
	public void start() throws Exception {
		StandIns.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String button = System.getProperty("sample.button");
		if (button != null) {
			Screen.withText(activity.getWindow().getDecorView(), button).performClick();
		}
		Screen.settle(2000);
		System.out.println(Screen.print(activity));
		System.out.println("Ad stand-in at " + StandIns.ads.base() + " was sent:");
		for (StandInServer.Request request : StandIns.ads.requests()) {
			System.out.println("  " + request);
		}
	}
}
