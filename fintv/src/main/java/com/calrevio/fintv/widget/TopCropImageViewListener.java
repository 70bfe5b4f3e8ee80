package com.calrevio.fintv.widget;

/**
 * Told by TopCropImageView each time a bitmap is set on it.
 */
public interface TopCropImageViewListener {

	public void onCompleteDownloadBitmap();
}
