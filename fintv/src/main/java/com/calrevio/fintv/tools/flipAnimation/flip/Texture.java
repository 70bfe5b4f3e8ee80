package com.calrevio.fintv.tools.flipAnimation.flip;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.calrevio.fintv.tools.flipAnimation.utils.TextureUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture holding a bitmap. Its size is rounded up to powers of two, and the bitmap fills its
 * top-left part, up to getMaxU and getMaxV. Create and destroy it on the GL thread.
 */
public class Texture {
	private int[] id = { 0 };
	private int width;
	private int height;
	private int textureWidth;
	private int textureHeight;

	/**
	 * Uploads bitmap; the bitmap is not kept, so the caller may recycle it afterwards.
	 */
	public static Texture createTexture(Bitmap bitmap, GL10 gl) {
		Texture texture = new Texture();
		texture.width = bitmap.getWidth();
		texture.height = bitmap.getHeight();
		texture.textureWidth = TextureUtils.getNextHighestPO2(texture.width);
		texture.textureHeight = TextureUtils.getNextHighestPO2(texture.height);

		gl.glGenTextures(1, texture.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// An empty texture of the rounded size, then the bitmap into its corner, in the bitmap's
		// own format.
		int format = GLUtils.getInternalFormat(bitmap);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, texture.textureWidth, texture.textureHeight, 0, format,
				GLUtils.getType(bitmap), null);
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
		return texture;
	}

	public int getId() {
		return id[0];
	}

	/**
	 * The right edge of the bitmap in texture coordinates.
	 */
	public float getMaxU() {
		return width / (float) textureWidth;
	}

	/**
	 * The bottom edge of the bitmap in texture coordinates (the bitmap's top row is at 0).
	 */
	public float getMaxV() {
		return height / (float) textureHeight;
	}

	public void destroy(GL10 gl) {
		if (id[0] != 0) {
			gl.glDeleteTextures(1, id, 0);
			id[0] = 0;
		}
	}
}
