package com.calrevio.fintv.tools.flipAnimation.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Small helpers for the flip's GL drawing.
 */
public class TextureUtils {

	public static float d2r(float degrees) {
		return degrees * (float) Math.PI / 180f;
	}

	/**
	 * The smallest power of two that is at least n: GL ES 1 textures need such sizes. For example,
	 * 720 gives 1024.
	 */
	public static int getNextHighestPO2(int n) {
		int po2 = 1;
		while (po2 < n) {
			po2 <<= 1;
		}
		return po2;
	}

	/**
	 * A direct buffer in native order holding values, as GL's pointer calls need.
	 */
	public static FloatBuffer toFloatBuffer(float[] values) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
