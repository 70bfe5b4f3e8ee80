package com.calrevio.fintv.landing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.ActivityManager;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.MainActivity;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.draggableGridView.SpecialDraggableGridView;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The landing screen as a user reaches it: past the tutorial, a tap on the springboard. Touches go
 * through the window as a finger's would; the clock is Robolectric's.
 */
public abstract class LandingTestBase extends AppTestBase {
	/** The stand-in's four movable defaults and the two programmes a user adds. */
	protected static final String[] ALL_FAVOURITES = { "104", "103", "202", "102", "105", "203" };
	protected ActivityController<LandingActivity> controller;
	protected LandingActivity landing;
	protected LandingFragment fragment;
	private long downTime;

	/** With these favourites saved, the user taps the springboard; the tiles and the ad come in. */
	protected void open(String... favourites) {
		Application app = RuntimeEnvironment.getApplication();
		AppSetting.getSetting(app).setFirstInit(false);
		for (String id : favourites) {
			BookmarkManager.getInstance(app).addFavouritCategory(id);
		}
		ActivityController<MainActivity> springboard = Robolectric.buildActivity(MainActivity.class).setup();
		// The springboard's new image comes in and zooms for 10 s; the zoom's frames move the clock
		// on, so it is let run out here rather than during the landing.
		View image = springboard.get().findViewById(R.id.springboardImageView);
		Screen.waitUntil(() -> {
			idle(50);
			return image.getAnimation() != null;
		});
		idle(10000);
		tap(springboard.get().findViewById(R.id.springboardView));
		assertTrue(springboard.get().isFinishing());
		Intent intent = shadowOf(springboard.get()).getNextStartedActivity();
		springboard.pause().stop().destroy();
		controller = Robolectric.buildActivity(LandingActivity.class, intent).create().start().postCreate(null);
		// Robolectric builds the screen far slower than a phone; stamped now, that build does not
		// count as a return after more than 3 s away.
		ActivityManager.getInstance().closeActivity();
		landing = controller.resume().visible().get();
		fragment = (LandingFragment) landing.getSupportFragmentManager().findFragmentById(R.id.landingFragment);
		Screen.waitUntil(() -> data().size() > 0 && "add".equals(data().get(data().size() - 1).getType())
				&& adCloseButton() != null);
	}

	protected ArrayList<Program> data() {
		return ((LandingAdapter) fragment.flipView.getAdapter()).getData();
	}

	protected ImageButton adCloseButton() {
		ViewGroup ad = (ViewGroup) landing.findViewById(R.id.aMSBannerView);
		for (int i = 0; i < ad.getChildCount(); i++) {
			if (ad.getChildAt(i) instanceof ImageButton && ad.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ImageButton) ad.getChildAt(i);
			}
		}
		return null;
	}

	/** Closes the full-screen ad and lets the hint overlay come and go. */
	protected void closeAd() {
		tap(adCloseButton());
		idle(4500);
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(View window, int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch at window coordinates. */
	protected void touch(int action, int x, int y) {
		touch(landing.getWindow().getDecorView(), action, x, y);
	}

	protected static int[] centre(View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		return new int[] { xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2 };
	}

	protected void tap(View view) {
		int[] xy = centre(view);
		touch(view.getRootView(), MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		touch(view.getRootView(), MotionEvent.ACTION_UP, xy[0], xy[1]);
	}

	/** Touch and hold a tile until the long press fires; gives where the finger is. */
	protected int[] press(View tile) {
		int[] xy = centre(tile);
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		idle(700);
		return xy;
	}

	protected void dragTo(int[] from, int x, int y) {
		touch(MotionEvent.ACTION_MOVE, from[0], from[1] - 4);
		touch(MotionEvent.ACTION_MOVE, x, y);
		idle(700);
	}

	protected SpecialDraggableGridView grid() {
		return fragment.flipView.getCurrentGridView();
	}

	/** The tile of the current page showing the title, or null. */
	protected ViewGroup tile(String title) {
		View label = Screen.withText(grid(), title + "\u3000");
		return label == null ? null : (ViewGroup) label.getParent().getParent();
	}

	protected TextView pageNumber() {
		return (TextView) fragment.flipView.getSelectedView().findViewById(R.id.pageNum);
	}

	protected ArrayList<String> favourites() {
		return BookmarkManager.getInstance(landing).getFavouritCategory();
	}
}
