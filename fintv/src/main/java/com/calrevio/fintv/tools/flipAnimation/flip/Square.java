package com.calrevio.fintv.tools.flipAnimation.flip;

import android.content.Context;
import android.graphics.Bitmap;

import com.calrevio.fintv.tools.flipAnimation.utils.TextureUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The overlay quad: a bitmap (the dragged landing tile) drawn at four corners given in GL pixels,
 * over whatever the cards drew. Used on the GL thread only.
 */
public class Square {
	private final FloatBuffer vertexBuffer = TextureUtils.toFloatBuffer(new float[12]);
	private final FloatBuffer textureBuffer = TextureUtils.toFloatBuffer(new float[8]);
	private Texture texture;
	/**
	 * The GL the texture was made with: a new surface brings a new GL, where the old texture id
	 * may already name another texture.
	 */
	private GL10 textureGl;

	/**
	 * The quad needs nothing from the controller: its corners come in the renderer's pixels.
	 */
	public Square(FlipViewController controller) {
	}

	/**
	 * Replaces the quad's texture by bitmap. The bitmap is not kept.
	 */
	public void loadGLTexture(GL10 gl, Context context, Bitmap bitmap) {
		if (texture != null && textureGl == gl) {
			texture.destroy(gl);
		}
		texture = Texture.createTexture(bitmap, gl);
		textureGl = gl;
		float maxU = texture.getMaxU();
		float maxV = texture.getMaxV();
		// Same corner order as the vertices: bottomLeft, topLeft, bottomRight, topRight.
		textureBuffer.put(new float[] { 0f, maxV, 0f, 0f, maxU, maxV, maxU, 0f });
		textureBuffer.position(0);
	}

	/**
	 * x, y, z of bottomLeft, topLeft, bottomRight and topRight, the order of a triangle strip.
	 */
	public void setVertices(float[] vertices) {
		vertexBuffer.put(vertices, 0, 12);
		vertexBuffer.position(0);
	}

	public void draw(GL10 gl) {
		if (texture == null || textureGl != gl) {
			return;
		}
		// The bitmap's alpha is premultiplied by GLUtils.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getId());
		gl.glNormal3f(0f, 0f, 1f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
	}
}
