/*
 * Tests the preroll flow of AMSVideoView under Robolectric. startAd sets the slot tag and main
 * URI, starts the view, and waits until the inner VideoView (child 0) holds the ad URI and
 * impression 301 is reported. The tests then call that shadow's prepared and completion listeners
 * by hand, because the shadow never fires them itself. They check the AddPlayTime reports in order
 * and the URI the inner player holds afterwards.
 */
package com.calrevio.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import com.calrevio.stubs.StandIns;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The video ad plays first, its play time is reported, then the main video plays. */
@RunWith(RobolectricTestRunner.class)
public class AMSVideoViewTest extends AdsTestBase {
	private static final String MAIN = "http://video.example/main.mp4";

	/**
	 * The returned shadow belongs to the one inner VideoView that plays the ad and then the main
	 * video, so callers can watch the switch through it.
	 */
	private ShadowVideoView startAd() {
		AMSVideoView view = (AMSVideoView) activity.findViewById(R.id.aMSVideoView);
		view.setTag("mobile_video_video");
		view.setVideoURI(Uri.parse(MAIN));
		view.start();
		ShadowVideoView player = shadowOf((VideoView) view.getChildAt(0));
		// The ad URI only appears after the ad server replies, so the main looper is run until it
		// is set.
		Screen.waitUntil(() -> player.getVideoURIString() != null);
		assertTrue(player.getVideoURIString().endsWith("/ads/preroll.mp4"));
		assertEquals("301", sent("AddImpression.php", 1).get(0).params.get("adID"));
		return player;
	}

	@Test
	public void adPlaysAndReportsThenTheMainVideoPlays() {
		AMSVideoView view = (AMSVideoView) activity.findViewById(R.id.aMSVideoView);
		// Returning true here lets the check on the inner player's listener prove that the
		// caller's listener is the one consulted.
		view.setOnInfoListener((mp, what, extra) -> true);
		ShadowVideoView player = startAd();
		// Preparing the ad sends the first report, playTime_0. sent with count 1 waits for it.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals("playTime_0", sent("AddPlayTime.php", 1).get(0).params.get("playTime"));

		// Completing the ad must report playTime_Full and hand the same player the main URI.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals("playTime_Full", sent("AddPlayTime.php", 2).get(1).params.get("playTime"));
		assertEquals(MAIN, player.getVideoURIString());
		// The caller hears the main video's info; it plays on after a pause, and stopping only stops it.
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view.getChildAt(0), "mOnInfoListener");
		assertTrue(info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0));
		view.pause();
		view.resume();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		view.stopPlayback();
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
		// The ad's play-time reports stop with the ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screen.settle(500);
		assertEquals(2, StandIns.ads.requests("AddPlayTime.php").size());
	}

	@Test
	public void stopPlaybackSkipsTheAd() {
		// Stopping while the ad plays counts as a full play and moves on to the main video.
		ShadowVideoView player = startAd();
		((AMSVideoView) activity.findViewById(R.id.aMSVideoView)).stopPlayback();
		assertEquals("playTime_Full", sent("AddPlayTime.php", 1).get(0).params.get("playTime"));
		assertEquals(MAIN, player.getVideoURIString());
	}

	@Test
	public void stopPlaybackWithNoAdOnlyStops() {
		AMSVideoView view = (AMSVideoView) activity.findViewById(R.id.aMSVideoView);
		// No ad is configured for this tag. Stopping before the main URI arrives must not block
		// it, and stopping again afterwards stops the main video.
		view.setTag("no_such_slot");
		view.setVideoURI(Uri.parse(MAIN));
		view.start();
		view.stopPlayback();
		ShadowVideoView player = shadowOf((VideoView) view.getChildAt(0));
		Screen.waitUntil(() -> MAIN.equals(player.getVideoURIString()));
		view.stopPlayback();
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
	}
}
