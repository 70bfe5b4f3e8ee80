/*
 * Callbacks that ImageLoader invokes with the request once its bitmap is shown or fails to load.
 */
package com.calrevio.ams.ImageLoader;

public interface ImageLoadListener {

	void onError(DownloadBitmap downloadBitmap);

	void onComplete(DownloadBitmap downloadBitmap);

}
