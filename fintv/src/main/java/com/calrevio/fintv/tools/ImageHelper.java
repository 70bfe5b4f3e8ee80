/*
 * Computes the height that keeps a source image's aspect ratio when it is shrunk to a display
 * width; a wider display keeps the source height.
 */
package com.calrevio.fintv.tools;

/**
 * To get image ratio
 * 
 */
public class ImageHelper {
	public static int getScaleHeight(int sourceWidth, int sourceHeight, int displayWidth ){
	    int scaleHeight = sourceHeight;
	    if (displayWidth <= sourceWidth) { //scale
	        float ratio = (float) displayWidth / (float) sourceWidth;
	        scaleHeight = (int) (ratio * sourceHeight);
	    }
	    return scaleHeight;
	}
}
