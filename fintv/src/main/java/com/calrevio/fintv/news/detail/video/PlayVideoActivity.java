/*
 * Plays the video whose link arrives in the launching intent's "videoLink" extra, with an ad
 * countdown overlay and a delayed corner banner. When the video view fires its ads-prepared
 * callback, two timers start: one refreshes the remaining ad time from the playback position, and
 * the other counts down to revealing the skip button. When the main video is prepared, the
 * overlays are hidden, and for videos over two minutes the banner load is posted to the handler.
 * The lifecycle methods pause, resume and cancel the timers, the banner and the posted runnable,
 * and completion finishes the activity.
 */
package com.calrevio.fintv.news.detail.video;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.calrevio.ams.AMSAdsSize;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.ams.AMSVideoView;
import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.CountDownTimer;

public class PlayVideoActivity extends BaseActivity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	/**
	 * Drives the countdown to the skip button, while timer1 drives the ad-time text. Each stays
	 * null until the ads-prepared callback runs and sets itself back to null in onFinish, so the
	 * lifecycle methods check for null first.
	 */
	private CountDownTimer timer2;
	private CountDownTimer timer1;

	private AMSVideoView videoView;
	private AMSAdsView videoBanner;
	private TextView beforeSkipText;
	private TextView adText;
	private View beforeSkipView;
	private View skipButtonView;
	/**
	 * Seconds of ad time left as shown in adText, clamped so it never goes below 0.
	 */
	private int remainder;
	private Handler handler = new Handler();
	/**
	 * Ad length in whole seconds, truncated from milliseconds; for example, 30500 ms gives 30.
	 */
	private int AdsDuration;

	// Shows the top-right banner once a long video has been playing for a while
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			videoBanner.setEnableAutoChange(true);
			videoBanner.setAddCloseBtn(true);
			videoBanner.setAdsSize(AMSAdsSize.BANNER);
			videoBanner.setTag(Advertising.BANNER_VIDEO_TOPRIGHT);
			videoBanner
					.setFillAdjust(false);
			videoBanner.loadAd();
		}

	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.news_video_layout);

		videoView = (AMSVideoView) findViewById(R.id.videoView);

		beforeSkipView = findViewById(R.id.beforeSkip);
		skipButtonView = findViewById(R.id.skipButton);
		beforeSkipText = (TextView) findViewById(R.id.beforeSkipText);
		adText = (TextView) findViewById(R.id.adText);
		adText.setVisibility(TextView.GONE);

		beforeSkipView.setVisibility(View.GONE);
		skipButtonView.setVisibility(View.GONE);
		skipButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping hides all three ad overlays and stops the current playback.
				adText.setVisibility(TextView.GONE);
				beforeSkipView.setVisibility(View.GONE);
				skipButtonView.setVisibility(View.GONE);
				videoView.stopPlayback();
			}
		});

		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnAdsPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Unregistering first makes this setup run once, so a later prepare does not start
				// a second pair of timers.
				videoView.setOnAdsPreparedListener(null);
				Log.i("PlayVideoActivity", "setOnAdsPreparedListener onPrepared");
				AdsDuration = mp.getDuration() / 1000;

				remainder = AdsDuration;
				// Splits seconds into minutes and seconds; for example, 95 gives min 1 and sec 35,
				// which is shown as the ads text followed by "01:35".
				int min = remainder / 60;
				int sec = remainder - min * 60;
				adText.setText(String.format(getString(R.string.ads) + "%02d:%02d", min, sec));
				adText.setVisibility(TextView.VISIBLE);
				beforeSkipView.setVisibility(View.VISIBLE);

				// Counts down the remaining ad time
				timer1 = new CountDownTimer(AdsDuration * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Recomputed from the player position rather than from
						// millisUntilFinished, so the text follows the actual playback; for
						// example, AdsDuration 30 at position 12400 ms gives 30 - 12 = 18, shown
						// as "00:18".
						remainder = AdsDuration - videoView.getCurrentPosition() / 1000;
						if (remainder <= 0) {
							remainder = 0;
						}
						int min = remainder / 60;
						int sec = remainder - min * 60;
						adText.setText(String.format(getString(R.string.ads) + "%02d:%02d", min, sec));
					}

					@Override
					public void onFinish() {
						timer1 = null;
					}
				};

				timer1.start();

				// Counts down until the skip button appears
				timer2 = new CountDownTimer(videoView.getSkipTime() * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Truncates to whole seconds, so 4999 ms shows 4; replace substitutes that
						// number for every letter x in the resource text.
						int x = (int) ((millisUntilFinished) / 1000);
						beforeSkipText.setText(getString(R.string.beforeSkipAds).replace("x", "" + x));
					}

					@Override
					public void onFinish() {
						// The skip button becomes clickable only once this countdown has run out.
						beforeSkipView.setVisibility(View.GONE);
						skipButtonView.setVisibility(View.VISIBLE);
						timer2 = null;
					}
				};

				timer2.start();
			}
		});

		MediaController mc = new MediaController(this);

		videoView.setMediaController(mc);

		// getExtras() must hold a "videoLink" string, which SearchAdapter puts into the bundle
		// before starting this activity.
		String videoLink = this.getIntent().getExtras().getString("videoLink");
		videoView.setVideoURI(Uri.parse(videoLink));
		videoView.setTag(Advertising.VIDEO_VIDEO);

		videoView.start();

		// Looked up after playback starts; it is first used by onPause, onResume, or timerRunnable
		// once its 10 s delay has passed.
		videoBanner = (AMSAdsView) findViewById(R.id.videoBanner);
		Log.i("PlayVideoActivity", "onCreate");
	}

	@Override
	protected void onRestart() {
		Log.i("PlayVideoActivity", "On Restart .....");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.i("PlayVideoActivity", "onDestroy");
		// The countdowns and the banner post end with the screen.
		if (timer1 != null) {
			timer1.cancel();
		}
		if (timer2 != null) {
			timer2.cancel();
		}
		handler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}

	@Override
	public void onStop() {
		Log.i("PlayVideoActivity", "onStop");
		super.onStop();
	}

	@Override
	public void onPause() {

		super.onPause();
		Log.i("PlayVideoActivity", "onPause");
		// Pausing both countdowns keeps the ad text and the skip delay from advancing while the
		// screen is not in front.
		if (timer1 != null) {
			timer1.pause();
		}

		if (timer2 != null) {
			timer2.pause();
		}
		videoBanner.onPause();
		if (videoView != null) {
			Log.i("PlayVideoActivity", "onPause videoView != null");
			videoView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("PlayVideoActivity", "onResume");
		if (timer1 != null) {
			timer1.resume();
		}

		if (timer2 != null) {
			timer2.resume();
		}
		videoBanner.onResume();
		if (videoView != null) {
			Log.i("PlayVideoActivity", "onResume videoView != null");
			videoView.resume();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("MediaPlayer", "onError what:" + what + " extra:" + extra);
		// Only logs the error; returning false tells the player it was not handled here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("PlayVideoActivity", "onPrepared");
		// The main video hides the ad overlays. 120000 ms is two minutes: only longer videos post
		// the banner 10000 ms (10 s) later.
		beforeSkipView.setVisibility(View.GONE);
		skipButtonView.setVisibility(View.GONE);
		adText.setVisibility(TextView.GONE);
		if (mp.getDuration() > 120000) {
			Log.i("PlayVideoActivity", "timerRunnable");
			handler.postDelayed(timerRunnable, 10000);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("PlayVideoActivity", "onCompletion");
		Log.i("MediaPlayer", "onCompletion");
		// Drops any banner post still pending before the screen closes.
		if (handler != null) {
			Log.i("PlayVideoActivity", "onCompletion handler != null");
			handler.removeCallbacks(timerRunnable);
		}

		// Leaves the screen as soon as the video ends.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("PlayVideoActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
}
