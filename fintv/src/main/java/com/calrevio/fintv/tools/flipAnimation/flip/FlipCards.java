package com.calrevio.fintv.tools.flipAnimation.flip;

import android.graphics.Bitmap;
import android.view.View;

import com.calrevio.fintv.tools.flipAnimation.utils.TextureUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The two pages of a flip as GL textures, and how they are drawn at the flip's angle. The page
 * turns about the horizontal middle line: going forward, the lower half of the front page lifts
 * up and, past 90 degrees, lands on the upper half as the upper half of the back page; going
 * backward, the upper half comes down. The angle is set on the UI thread and drawn on the GL
 * thread.
 */
public class FlipCards {
	private Texture frontTexture;
	private Texture backTexture;
	/**
	 * Snapshots waiting to be uploaded by the next draw.
	 */
	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	private int frontIndex = -1;
	private int backIndex = -1;

	private volatile boolean visible;
	private volatile boolean forward;
	private volatile float angle;

	private final FloatBuffer vertexBuffer = TextureUtils.toFloatBuffer(new float[12]);
	private final FloatBuffer textureBuffer = TextureUtils.toFloatBuffer(new float[8]);

	/**
	 * Called on the GL thread for a new surface: its GL has none of the old textures, so they
	 * are dropped (not deleted) and wait for new snapshots.
	 */
	public void invalidateTexture() {
		frontTexture = null;
		backTexture = null;
	}

	/**
	 * Takes snapshots of the two pages on the UI thread; the next draw uploads them. The front is
	 * the page shown before the flip, the back the page shown after it.
	 */
	public void reloadTexture(int frontIndex, View frontView, int backIndex, View backView) {
		Bitmap front = GrabIt.takeScreenshot(frontView, Bitmap.Config.ARGB_8888);
		Bitmap back = GrabIt.takeScreenshot(backView, Bitmap.Config.ARGB_8888);
		synchronized (this) {
			if (frontBitmap != null) {
				frontBitmap.recycle();
			}
			if (backBitmap != null) {
				backBitmap.recycle();
			}
			frontBitmap = front;
			backBitmap = back;
			this.frontIndex = frontIndex;
			this.backIndex = backIndex;
		}
	}

	/**
	 * Whether the snapshots are of the page at index.
	 */
	public synchronized boolean showsPage(int index) {
		return index == frontIndex || index == backIndex;
	}

	/**
	 * Shows the flip at angle, 0 (the front page flat) to 180 (the back page flat).
	 */
	public void setFlip(boolean forward, float angle) {
		this.forward = forward;
		this.angle = angle;
		visible = true;
	}

	/**
	 * Draws nothing from now on, so the real pages show through the GL surface.
	 */
	public void hide() {
		visible = false;
	}

	/**
	 * Uploads waiting snapshots, then draws the flip if one is shown. Returns true when the cards
	 * covered the page, so the real page views can be hidden.
	 */
	public boolean draw(FlipRenderer renderer, GL10 gl) {
		synchronized (this) {
			if (frontBitmap != null) {
				if (frontTexture != null) {
					renderer.postDestroyTexture(frontTexture);
				}
				frontTexture = Texture.createTexture(frontBitmap, gl);
				frontBitmap.recycle();
				frontBitmap = null;
			}
			if (backBitmap != null) {
				if (backTexture != null) {
					renderer.postDestroyTexture(backTexture);
				}
				backTexture = Texture.createTexture(backBitmap, gl);
				backBitmap.recycle();
				backBitmap = null;
			}
		}
		float width = renderer.viewPortWidth;
		float height = renderer.viewPortHeight;
		if (!visible || frontTexture == null || backTexture == null || width == 0 || height == 0) {
			return false;
		}
		boolean forward = this.forward;
		float angle = this.angle;

		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// The halves that lie flat: the upper one of the page on top, the lower one of the page
		// underneath. Then the turning half, in front of both.
		drawHalf(gl, forward ? frontTexture : backTexture, true, 0f, width, height);
		drawHalf(gl, forward ? backTexture : frontTexture, false, 0f, width, height);
		if (angle < 90f) {
			drawHalf(gl, frontTexture, !forward, angle, width, height);
		} else {
			drawHalf(gl, backTexture, forward, 180f - angle, width, height);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		return true;
	}

	/**
	 * Draws the upper or lower half of a page, raised by rotation degrees about the middle line
	 * towards the viewer. GL's y grows upwards from the bottom of the page; the texture's v from
	 * its top.
	 */
	private void drawHalf(GL10 gl, Texture texture, boolean upper, float rotation, float width, float height) {
		float radians = TextureUtils.d2r(rotation);
		float half = height / 2f;
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		float edgeY = upper ? half + half * cos : half - half * cos;
		float edgeZ = half * sin;
		float maxU = texture.getMaxU();
		float maxV = texture.getMaxV();
		float edgeV = upper ? 0f : maxV;

		vertexBuffer.put(new float[] { 0f, edgeY, edgeZ, 0f, half, 0f, width, edgeY, edgeZ, width, half, 0f });
		vertexBuffer.position(0);
		textureBuffer.put(new float[] { 0f, edgeV, 0f, maxV / 2f, maxU, edgeV, maxU, maxV / 2f });
		textureBuffer.position(0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getId());
		// The light shines along the view axis, so a half darkens as it turns away from it.
		gl.glNormal3f(0f, upper ? -sin : sin, cos);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
