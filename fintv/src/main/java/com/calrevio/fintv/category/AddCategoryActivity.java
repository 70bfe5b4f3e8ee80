/*
 * Shows the category screen with a tutorial overlay that fades in over the content and then fades
 * out when touched or three seconds after it appears. showTutorialLayout starts the fade-in and
 * posts a delayed call to hideTutorialLayout. hideTutorialLayout uses a flag, so only the first of
 * the touch or the timer runs the fade-out. Back presses go to the fragment in the layout when it
 * is found.
 */
package com.calrevio.fintv.category;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

public class AddCategoryActivity extends BaseActivity {
	private View tutorialLayout;
	/**
	 * Only ever set to true, so a later showTutorialLayout still fades the overlay in but cannot
	 * hide it again.
	 */
	private boolean hidedTutorialLayout = false;
	private AddCategoryFragment addCategoryFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);

		tutorialLayout = findViewById(R.id.tutorialLayout);
		addCategoryFragment = (AddCategoryFragment) getSupportFragmentManager()
				.findFragmentById(R.id.addCategoryFragment);
		tutorialLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				hideTutorialLayout();

				// Returning true consumes the touch, so the tap that dismisses the overlay does
				// not also reach the views beneath it.
				return true;
			}
		});

		showTutorialLayout();
	}

	public void hideTutorialLayout() {
		if (!hidedTutorialLayout) {
			hidedTutorialLayout = true;

			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setDuration(500);
			// Keeps the overlay at alpha 0 after the fade ends, so it does not flash back to full
			// opacity before the GONE below takes effect.
			fadeOut.setFillAfter(true);

			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the overlay is GONE it no longer covers the screen or takes touches,
					// and dropping the listener releases the anonymous class.
					tutorialLayout.setVisibility(View.GONE);
					tutorialLayout.setOnTouchListener(null);
				}
			});
			tutorialLayout.startAnimation(fadeOut);
		}
	}

	public void showTutorialLayout() {
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		// The fade-in waits 500 ms and lasts 500 ms, so it ends at 1000 ms; the auto-hide at 3000
		// ms leaves the overlay fully visible for about 2 seconds.
		fadeIn.setStartOffset(500);
		fadeIn.setDuration(500);
		tutorialLayout.startAnimation(fadeIn);
		final Handler handler = new Handler();

		// hide the tutorial automatically after a few seconds
		handler.postDelayed(new Runnable() {
			public void run() {
				hideTutorialLayout();
			}
		}, 3000);

	}

	@Override
	public void onBackPressed() {
		// When the fragment is found it handles the back press alone, and super is not called, so
		// the fragment decides whether the screen closes.
		if (addCategoryFragment != null) {
			addCategoryFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
