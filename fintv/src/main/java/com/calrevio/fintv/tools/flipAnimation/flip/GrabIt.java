package com.calrevio.fintv.tools.flipAnimation.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a bitmap.
 */
public class GrabIt {

	/**
	 * A new bitmap of the view's size and the given config with the view drawn in it, or null for
	 * a view with no size (not laid out yet). The view is drawn whatever its visibility.
	 */
	public static Bitmap takeScreenshot(View view, Bitmap.Config config) {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}
}
