/*
 * Tests PlayVideoActivity's pre-roll ad, the video after it, and the end. The player is the
 * VideoView inside AMSVideoView. Robolectric's shadow records the URI set on it and the listeners,
 * which the test calls directly with a MediaPlayer from lasting() to fix the reported duration.
 * run() advances the main looper's clock, so countdowns can be read second by second. Ad requests
 * are checked through requests(StandIns.ads, "GetAdsInfo"), in order: the video ad's tag first,
 * then the top-right banner's on a long video. A second activity checks that an ad played to its
 * end leaves no ad views over the video.
 */
package com.calrevio.fintv.news.detail.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.AMSVideoView;
import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.stubs.StandIns;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The video ad with its countdown and skip button, then the video, a banner on long ones, the end. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest extends AppTestBase {

	/**
	 * Only getDuration is overridden; the activity reads the length from the player passed to
	 * onPrepared.
	 */
	private static MediaPlayer lasting(final int millis) {
		return new MediaPlayer() {
			@Override
			public int getDuration() {
				return millis;
			}
		};
	}

	private static void run(long millis) {
		// Runs every main-looper task due within the given time, moving the clock forward. run(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(PlayVideoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int seconds(String text) {
		// Drops every non-digit and parses the rest, so a text with one number, such as the skip
		// countdown, gives that number.
		return Integer.parseInt(text.replaceAll("\\D", ""));
	}

	@Test
	public void adCountsDownSkipsToTheVideoThenEnds() {
		// The screens before it have set the ad domain (the landing, the lists, the reader).
		AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN);
		String link = StandIns.content.base() + "content/clip.mp4";
		ActivityController<PlayVideoActivity> controller = Robolectric
				.buildActivity(PlayVideoActivity.class, new Intent().putExtra("videoLink", link)).setup();
		PlayVideoActivity activity = controller.get();
		VideoView video = (VideoView) ((AMSVideoView) activity.findViewById(R.id.videoView)).getChildAt(0);
		ShadowVideoView player = shadowOf(video);
		Screen.waitUntil(() -> player.getVideoURIString() != null);
		assertTrue(player.getVideoURIString().endsWith("/ads/preroll.mp4"));
		assertEquals("mobile_video_video", requests(StandIns.ads, "GetAdsInfo").get(0).params.get("tags"));

		// A 15-second ad: the ad label shows 00:15 and counts down in mm:ss.
		player.getOnPreparedListener().onPrepared(lasting(15000));
		String ad = activity.getString(R.string.ads), skip = activity.getString(R.string.beforeSkipAds);
		run(0);
		assertEquals(ad + "00:15", text(activity, R.id.adText));
		int wait = seconds(text(activity, R.id.beforeSkipText));
		// Either 4 or 5 is accepted, depending on whether the first countdown tick has run by now.
		assertTrue(wait == 4 || wait == 5);
		video.seekTo(2000);
		run(2000);
		assertEquals(ad + "00:13", text(activity, R.id.adText));
		// The skip text is the string resource with its "x" replaced by the seconds left, here two
		// fewer than at the start.
		assertEquals(skip.replace("x", "" + (wait - 2)), text(activity, R.id.beforeSkipText));
		// Both countdowns stand still while the screen is away.
		controller.pause();
		// Ten seconds pass while paused; if the countdowns ran, the skip button would already be
		// shown after resume.
		run(10000);
		controller.resume();
		run(0);
		assertEquals(View.GONE, activity.findViewById(R.id.skipButton).getVisibility());
		// At most 3 seconds remain (wait of 5 or less, minus 2), so 3 more seconds always reach
		// the end of the skip countdown.
		run(3000);
		assertEquals(View.GONE, activity.findViewById(R.id.beforeSkip).getVisibility());
		View skipButton = activity.findViewById(R.id.skipButton);
		assertEquals(View.VISIBLE, skipButton.getVisibility());

		skipButton.performClick();
		// Skipping sets the video's own link on the player and hides the ad label.
		assertEquals(link, player.getVideoURIString());
		assertEquals(View.GONE, activity.findViewById(R.id.adText).getVisibility());
		// The private mMediaController field of VideoView, read by reflection, shows playback
		// controls were attached for the video.
		assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));

		// Past two minutes the video gets the top-right banner after 10 s.
		player.getOnPreparedListener().onPrepared(lasting(180000));
		run(10000);
		Screen.waitUntil(() -> requests(StandIns.ads, "GetAdsInfo").size() == 2);
		assertEquals("mobile_banner_videotopright", requests(StandIns.ads, "GetAdsInfo").get(1).params.get("tags"));
		// Completion of the video itself finishes the activity.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());

		// An ad played to its end before a short video leaves no overlay on it.
		PlayVideoActivity second = Robolectric
				.buildActivity(PlayVideoActivity.class, new Intent().putExtra("videoLink", link)).setup().get();
		ShadowVideoView secondPlayer = shadowOf((VideoView) ((AMSVideoView) second.findViewById(R.id.videoView)).getChildAt(0));
		Screen.waitUntil(() -> secondPlayer.getVideoURIString() != null);
		secondPlayer.getOnPreparedListener().onPrepared(lasting(15000));
		// Running the full 15 s lets the ad count down to its end instead of being skipped.
		run(15000);
		secondPlayer.getOnCompletionListener().onCompletion(null);
		assertEquals(link, secondPlayer.getVideoURIString());
		// A 60 s video is under two minutes, so no banner is expected. Only the ad's own views are
		// checked to be gone.
		secondPlayer.getOnPreparedListener().onPrepared(lasting(60000));
		for (int id : new int[] { R.id.adText, R.id.beforeSkip, R.id.skipButton }) {
			assertEquals(View.GONE, second.findViewById(id).getVisibility());
		}
	}
}
