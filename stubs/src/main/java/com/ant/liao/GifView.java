/*
 * Replacement for com.ant.liao.GifView (not served by any registry): a View that plays the GIF
 * bytes it is given, frame by frame, scaled to the size set with setShowDimension.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

public class GifView extends View {
	private Movie movie;
	private long movieStart;
	private int showWidth = -1;
	private int showHeight = -1;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(byte[] gif) {
		movie = gif == null ? null : Movie.decodeByteArray(gif, 0, gif.length);
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = showWidth;
		int height = showHeight;
		if (width <= 0 || height <= 0) {
			width = movie == null ? 0 : movie.width();
			height = movie == null ? 0 : movie.height();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		canvas.save();
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			postInvalidateOnAnimation();
		}
	}
}
