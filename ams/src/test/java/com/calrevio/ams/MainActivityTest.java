/*
 * Taps each button by its visible label and checks the type of the nth GetAdsInfo request: 1 for
 * banner, 2 for full screen, 3 for video. sent waits until n requests exist, so get(n-1) is the
 * newest. After the video tap, the video view must be visible.
 */
package com.calrevio.ams;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sample's three buttons ask for a banner, a full-screen ad and a video ad. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AdsTestBase {

	@Test
	public void eachButtonAsksForItsKindOfAd() {
		View screen = activity.getWindow().getDecorView();
		Screen.withText(screen, "Banner").performClick();
		assertEquals("1", sent("GetAdsInfo.php", 1).get(0).params.get("type"));
		Screen.withText(screen, "Full screen").performClick();
		assertEquals("2", sent("GetAdsInfo.php", 2).get(1).params.get("type"));
		Screen.withText(screen, "Video").performClick();
		assertEquals("3", sent("GetAdsInfo.php", 3).get(2).params.get("type"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.aMSVideoView).getVisibility());
	}
}
