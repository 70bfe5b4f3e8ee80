package com.calrevio.fintv.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calrevio.ams.Screen;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The news screens' gestures: a vertical swipe turns a flip page, a drag moves a slider. */
public class Touch {

	/** Like Screen.waitUntil, but lets the clock run too, for what the screens post with a delay. */
	public static void await(BooleanSupplier condition) {
		Screen.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** A finger swipe up (forward, to the next page) or down over the middle of the flip view. */
	public static void swipe(View flip, boolean forward) {
		float x = flip.getWidth() / 2f, y = flip.getHeight() / 2f, dy = (forward ? -1 : 1) * flip.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		touch(flip, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(flip, t, t + 30, MotionEvent.ACTION_MOVE, x, y + dy / 4);
		touch(flip, t, t + 60, MotionEvent.ACTION_MOVE, x, y + dy);
		touch(flip, t, t + 90, MotionEvent.ACTION_UP, x, y + dy);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag along a view from one x to another. */
	public static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		touch(view, t, t, MotionEvent.ACTION_DOWN, fromX, y);
		touch(view, t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
		touch(view, t, t + 60, MotionEvent.ACTION_UP, toX, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
