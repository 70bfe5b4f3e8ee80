package com.calrevio.ams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ant.liao.GifView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowCanvas;

/** Test support for the tests and the starts: waits for replies, and prints what a screen shows. */
public class Screen {

	/** Runs the main looper until the condition holds (the stand-in servers answer on other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run for a while, for the replies that nothing waits on. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first visible view under root whose text is the given text. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible views of the activity's window, one a line, with their ids and texts. */
	public static String print(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
		print(activity.getWindow().getDecorView(), "  ", out);
		return out.toString();
	}

	private static void print(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		out.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			int packageId = view.getId() >>> 24;
			out.append(" #").append(packageId == 0x7f || packageId == 0x01
					? view.getResources().getResourceEntryName(view.getId()) : String.valueOf(view.getId()));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
		}
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
				out.append(" image ").append(((BitmapDrawable) drawable).getBitmap().getWidth()).append('x')
						.append(((BitmapDrawable) drawable).getBitmap().getHeight());
			}
		}
		if (view instanceof GifView) {
			Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			view.draw(canvas);
			String drawn = ShadowCanvas.visualize(canvas);
			out.append(" drawing ").append(drawn.substring(drawn.indexOf('\n') + 1).replace('\n', ' '));
		}
		if (view instanceof VideoView) {
			out.append(" playing ").append(shadowOf((VideoView) view).getVideoURIString());
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
