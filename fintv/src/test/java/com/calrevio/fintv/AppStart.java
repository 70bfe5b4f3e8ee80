package com.calrevio.fintv;

import com.calrevio.ams.Screen;
import com.calrevio.stubs.StandInServer;
import com.calrevio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start (README): the content and ad stand-ins, then the launcher activity (the
 * springboard) under Robolectric; prints the screen once the first replies are in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIns.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screen.settle(3000);
		System.out.println(Screen.print(activity));
		System.out.println("Content stand-in at " + StandIns.content.base() + " was sent:");
		for (StandInServer.Request request : StandIns.content.requests()) {
			System.out.println("  " + request);
		}
	}
}
