/*
 * Replacement for com.ant.liao.GifView (not served by any registry): a View that plays the GIF
 * bytes it is given, frame by frame, scaled to the size set with setShowDimension. The frames are
 * decoded by Glide's pure-Java GIF decoder (com.bumptech.glide.gifdecoder), as android.graphics.Movie
 * decodes nothing under Robolectric.
 */
package com.ant.liao;

import java.nio.ByteBuffer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

public class GifView extends View {
	private static final GifDecoder.BitmapProvider BITMAPS = new GifDecoder.BitmapProvider() {
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		public void release(Bitmap bitmap) {
		}

		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		public void release(byte[] bytes) {
		}

		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		public void release(int[] array) {
		}
	};

	private GifDecoder decoder;
	private Bitmap frame;
	private int showWidth = -1;
	private int showHeight = -1;

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			decoder.advance();
			frame = decoder.getNextFrame();
			invalidate();
			if (decoder.getFrameCount() > 1) {
				postDelayed(this, decoder.getNextDelay());
			}
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(byte[] gif) {
		removeCallbacks(nextFrame);
		decoder = null;
		frame = null;
		if (gif != null) {
			decoder = new StandardGifDecoder(BITMAPS, new GifHeaderParser().setData(gif).parseHeader(),
					ByteBuffer.wrap(gif));
			if (decoder.getFrameCount() > 0) {
				nextFrame.run();
			}
		}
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
			width = decoder == null ? 0 : decoder.getWidth();
			height = decoder == null ? 0 : decoder.getHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
