/*
 * Callbacks ImageLoader invokes with the request once its bitmap is shown or loading fails.
 */
package com.calrevio.fintv.tools.ImageLoader;

public interface ImageLoadListener {

	public void onComplete(DownloadBitmap image);

	public void onError(DownloadBitmap image);
}
