/*
 * Loads the banner for slot sample_png and waits for its impression before clicking. The click
 * must report ad 101 and start AMSWebActivity with a link extra. That same intent is replayed into
 * two fresh activities, one per exit path: the close control and the back key. Each must finish
 * the page.
 */
package com.calrevio.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap on an ad counts a click and opens its Android link, in a page that closes. */
@RunWith(RobolectricTestRunner.class)
public class AMSWebActivityTest extends AdsTestBase {

	@Test
	public void tapCountsAClickAndOpensTheAdsLink() {
		AMSAdsView view = (AMSAdsView) activity.findViewById(R.id.aMSBannerView);
		view.setTag("sample_png");
		view.loadAd();
		sent("AddImpression.php", 1);

		view.performClick();
		assertEquals("101", sent("AddClick.php", 1).get(0).params.get("adID"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AMSWebActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("link").endsWith("/ads/landing.html?ad=101"));

		AMSWebActivity page = Robolectric.buildActivity(AMSWebActivity.class, opened).setup().get();
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(page.isFinishing());

		AMSWebActivity again = Robolectric.buildActivity(AMSWebActivity.class, opened).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}
}
