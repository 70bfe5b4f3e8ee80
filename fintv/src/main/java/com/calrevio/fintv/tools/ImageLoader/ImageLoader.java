/*
 * Loads bitmaps into ImageViews in the background from a memory cache, a file cache or an HTTP GET
 * or POST. DisplayImage looks the key up in MemoryCache (postStoreFileName for POST, Url
 * otherwise); on a miss it shows a placeholder AsyncDrawable that weakly references a
 * BitmapWorkerTask, then starts the task. The task finds the cache file through FileCache,
 * downloads and stores it as PNG when absent, decodes it (downsampled when imageSize is set) and
 * caches the result under the same key. On completion the bitmap is applied only if the view still
 * shows that task's placeholder, and the listener gets onComplete or onError.
 */
package com.calrevio.fintv.tools.ImageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.commonsware.cwac.task.AsyncTaskEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoader {

	/**
	 * Single shared instance; getInstance creates it on the first call.
	 */
	static ImageLoader mImageLoader;

	/**
	 * Context from the first getInstance call; later calls ignore their context. It supplies
	 * resources for placeholders and drawables.
	 */
	static Context mContext;

	MemoryCache memoryCache;
	FileCache fileCache;
	/**
	 * Weak keys let an ImageView be collected while this map still holds an entry for it.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private boolean mExitTasksEarly = false;

	private ImageLoader(Context context) {
		if (memoryCache == null) {
			memoryCache = new MemoryCache(context);
		}
		fileCache = new FileCache(context);
	}

	/**
	 * Lazy creation without synchronization, so the first call should come from one thread.
	 */
	public static ImageLoader getInstance(Context context) {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(context);
			mContext = context;
		}
		return mImageLoader;
	}

	public void DisplayImage(DownloadBitmap downloadBitmap) {
		Bitmap bitmap = null;
		if (downloadBitmap.isPost) {
			imageViews.put(downloadBitmap.imageview,
					downloadBitmap.postStoreFileName);
			// POST requests are always looked up in memory; useBuffer applies only to the GET
			// branch.
			bitmap = memoryCache.get(downloadBitmap.postStoreFileName);
			if (bitmap != null) {

				downloadBitmap.imageview.setImageBitmap(bitmap);

				if (downloadBitmap.imageLoadListener != null) {
					downloadBitmap.imageLoadListener.onComplete(downloadBitmap);
				}

			} else {
				// Returns false when this view already has a task for the same key, so no second
				// task is started.
				if (cancelPotentialWork(downloadBitmap.postStoreFileName,
						downloadBitmap.imageview)) {
					final BitmapWorkerTask task = new BitmapWorkerTask(
							downloadBitmap.imageview);

					// Placeholders share the memory cache under a prefixed key built from the
					// resource id, so each default image is decoded once.
					bitmap = memoryCache.get("defaultImage!@@#$"
							+ downloadBitmap.defaultImage);

					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(
								mContext.getResources(),
								downloadBitmap.defaultImage);
						memoryCache.put("defaultImage!@@#$"
								+ downloadBitmap.defaultImage, bitmap);
					}

					// The placeholder carries the task, letting cancelPotentialWork and
					// getAttachedImageView find it from the view later.
					final AsyncDrawable asyncDrawable = new AsyncDrawable(
							mContext.getResources(), bitmap, task);

					if (downloadBitmap.isBackground) {
						if (downloadBitmap.imageview != null)
							downloadBitmap.imageview
									.setBackgroundDrawable(asyncDrawable);

					} else {
						if (downloadBitmap.imageview != null)
							downloadBitmap.imageview
									.setImageDrawable(asyncDrawable);
					}
					task.execute(downloadBitmap);

				}
			}
		} else {
			imageViews.put(downloadBitmap.imageview, downloadBitmap.Url);
			// With useBuffer false the memory lookup is skipped, so the image always goes through
			// the task.
			if (downloadBitmap.useBuffer)
				bitmap = memoryCache.get(downloadBitmap.Url);
			if (bitmap != null) {

				downloadBitmap.imageview.setImageBitmap(bitmap);

				if (downloadBitmap.imageLoadListener != null) {
					downloadBitmap.imageLoadListener.onComplete(downloadBitmap);
				}

			} else {
				if (cancelPotentialWork(downloadBitmap.Url,
						downloadBitmap.imageview)) {
					final BitmapWorkerTask task = new BitmapWorkerTask(
							downloadBitmap.imageview);

					bitmap = memoryCache.get("defaultImage!@@#$"
							+ downloadBitmap.defaultImage);

					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(
								mContext.getResources(),
								downloadBitmap.defaultImage);
						memoryCache.put("defaultImage!@@#$"
								+ downloadBitmap.defaultImage, bitmap);
					}

					final AsyncDrawable asyncDrawable = new AsyncDrawable(
							mContext.getResources(), bitmap, task);

					if (downloadBitmap.isBackground) {
						if (downloadBitmap.imageview != null)
							downloadBitmap.imageview.setBackgroundDrawable(asyncDrawable);

					} else {
						if (downloadBitmap.imageview != null)
							downloadBitmap.imageview
									.setImageDrawable(asyncDrawable);
					}

					task.execute(downloadBitmap);
				}
			}
		}
	}

	public MemoryCache getImageCache() {
		return memoryCache;
	}

	/**
	 * Runs on the worker thread. It picks the file, decodes it if present, otherwise downloads
	 * into it and decodes; a failed download leaves no file, and decoding a missing file yields
	 * null.
	 */
	private Bitmap getBitmap(DownloadBitmap downloadBitmap)
			throws MalformedURLException {
		File f;
		if (downloadBitmap.isPost) {
			f = fileCache.getFileFromFilename(downloadBitmap.postStoreFileName);
		} else {
			// Paths starting with "/data/data" are read directly as local files, not mapped
			// through FileCache.
			if (downloadBitmap.Url.startsWith("/data/data")) {
				f = new File(downloadBitmap.Url);
			} else {

				f = fileCache.getFile(downloadBitmap.Url);
			}
		}
		// from file cache
		Bitmap b;

		if (f.exists()) {
			// imageSize 0 means decode at full size; otherwise it is used as both requested width
			// and height.
			if (downloadBitmap.imageSize == 0)
				b = decodeSampledBitmapFromFile(f.toString());
			else
				b = decodeSampledBitmapFromFile(f.toString(),
						downloadBitmap.imageSize, downloadBitmap.imageSize);
			return b;
		}

		if (downloadBitmap.isPost) {
			downloadBitmapPost(mContext, downloadBitmap, f);
		} else {
			downloadBitmap(mContext, downloadBitmap.Url, f);
		}

		if (downloadBitmap.imageSize == 0)
			b = decodeSampledBitmapFromFile(f.toString());
		else
			b = decodeSampledBitmapFromFile(f.toString(),
					downloadBitmap.imageSize, downloadBitmap.imageSize);
		return b;

	}

	/**
	 * Decodes the response and re-encodes it as PNG into the file; any exception is printed and
	 * swallowed, so callers see the failure only as a missing file.
	 */
	public void downloadBitmap(Context context, String fileUrl, File file) {

		try {
			HttpGet httpRequest = null;
			httpRequest = new HttpGet(fileUrl);

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient
					.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// Buffering reads the whole entity into memory before decoding.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufHttpEntity.getContent();
			encodeFile(file, BitmapFactory.decodeStream(is));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downloadBitmapPost(Context context,
			DownloadBitmap downloadBitmap, File file) {

		try {
			// Connection and read timeouts of 10,000 ms apply to POST only; the GET client uses
			// library defaults.
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(downloadBitmap.Url);

			// postParams are sent as a form-encoded body.
			httppost.setEntity(new UrlEncodedFormEntity(
					downloadBitmap.postParams));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			encodeFile(file, BitmapFactory.decodeStream(is));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null bitmap, for example from an undecodable response, writes nothing.
	 */
	private void encodeFile(File file, Bitmap mBitmap) {
		if (mBitmap != null) {
			try {
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream fOut = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With fadeInBitmap, cross-fades from transparent to the bitmap over 200 ms.
	 */
	private void setImageBitmap(DownloadBitmap data) {
		if (data.fadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), data.bitmap) });
			data.imageview.setImageDrawable(td);
			td.startTransition(200);

		} else {
			data.imageview.setImageBitmap(data.bitmap);
		}
	}

	/**
	 * Sets the bitmap as the background and clears the foreground image, so the placeholder or an
	 * old image does not cover it.
	 */
	private void setBackgroundBitmap(DownloadBitmap data) {
		if (data.fadeInBitmap) {

			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(mContext.getResources(), data.bitmap)
			});
			if (data.imageview != null) {
				data.imageview.setBackgroundDrawable(td);
				data.imageview.setImageDrawable(null);
			}

			td.startTransition(200);

		} else {
			if (data.imageview != null) {
				data.imageview.setBackgroundDrawable(new BitmapDrawable(data.bitmap));
				data.imageview.setImageDrawable(null);
			}
		}
	}

	private void setImageBitmap(ImageView imageView, int resid) {
		if (imageView != null)
			imageView.setImageResource(resid);
	}

	/**
	 * Finds the task through the view's foreground drawable; any other drawable type yields null.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getBitmapWorkerTask, but through the view's background.
	 */
	private static BitmapWorkerTask getBackgroundBitmapWorkerTask(
			ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getBackground();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Reads the task from the view's image drawable. A task with null or different data is
	 * cancelled and true is returned; matching data returns false. Example: a view loading "a.png"
	 * asked for "b.png" cancels the old task and returns true.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Holds the view weakly so a pending download does not keep a discarded view alive.
	 */
	private class BitmapWorkerTask extends AsyncTaskEx<Object, Void, DownloadBitmap> {

		private Object data;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected DownloadBitmap doInBackground(Object... params) {
			final DownloadBitmap data = (DownloadBitmap) params[0];

			// Skips the disk and network work when the task was cancelled or the view has since
			// been given another request.
			if (memoryCache != null && !isCancelled()
					&& getAttachedImageView(data) != null && !mExitTasksEarly) {
				try {

					data.bitmap = getBitmap(data);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			// Caches under the same key DisplayImage looks up, so later requests for that key hit
			// memory.
			if (data.bitmap != null && memoryCache != null) {
				if (data.isPost) {
					memoryCache.put(data.postStoreFileName, data.bitmap);
				} else {
					memoryCache.put(data.Url, data.bitmap);
				}

			}
			return data;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(DownloadBitmap data) {

			// A cancelled task keeps no bitmap, which leads to onError if the view is still
			// attached.
			if (isCancelled() || mExitTasksEarly) {
				data.bitmap = null;
			}

			// If the view is gone or reused for another request, neither the view nor the listener
			// is touched.
			final ImageView imageView = getAttachedImageView(data);

			if (imageView != null) {
				if (data.bitmap != null) {

					if (data.isBackground)
						ImageLoader.this.setBackgroundBitmap(data);
					else
						ImageLoader.this.setImageBitmap(data);

					if (data.imageLoadListener != null) {
						Log.v("ImageLoader", "onPostExecute");
						data.imageLoadListener.onComplete(data);
					}
				} else {
					if (data.imageLoadListener != null) {
						data.imageLoadListener.onError(data);
					}
				}
			}

		}

		/**
		 * Returns the view only while its background or image drawable, chosen by isBackground,
		 * still points to this task.
		 */
		private ImageView getAttachedImageView(DownloadBitmap data) {
			final ImageView imageView = imageViewReference.get();

			if (data.isBackground) {
				final BitmapWorkerTask bitmapWorkerTask = getBackgroundBitmapWorkerTask(imageView);

				if (this == bitmapWorkerTask) {
					return imageView;
				}
			} else {
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				if (this == bitmapWorkerTask) {
					return imageView;
				}
			}
			return null;
		}

		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}
	}

	/**
	 * Placeholder bitmap plus a weak reference to the task that will replace it, so the task can
	 * be found from the view.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Full-size decode; being static synchronized, it serializes with the sampled decode on the
	 * class lock.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFile(
			String pathName) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap buffer = null;
		buffer = BitmapFactory.decodeFile(pathName, options);
		return buffer;
	}

	/**
	 * Decode from a pathname, scale down to a bitmap
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFile(
			String pathName, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;

		Bitmap buffer = null;

		// Second pass decodes the pixels at the chosen sample size.
		buffer = BitmapFactory.decodeFile(pathName, options);

		// Determine if image has to be scaled to desired size
		if ((buffer != null) && (options.outWidth > reqWidth)) {
			// Scale the image to the target width
			final Bitmap resizeBitmap = getResizedBitmap(buffer, reqWidth);
			// The sampled bitmap is recycled once the scaled copy exists, since only the copy is
			// returned.
			buffer.recycle();
			buffer = resizeBitmap;
		}

		return buffer;
	}

	/**
	 * Resize bitmap to desired width, keeping the aspect ratio
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		final int width = bm.getWidth();
		final int height = bm.getHeight();

		// Height follows from the width-to-height ratio. Example: 800x600 to newWidth 400 gives
		// aspect 1.333, height 300, and scale factors 0.5 each.
		final float aspect = (float) width / (float) height;
		final float scaleWidth = newWidth;
		final float scaleHeight = scaleWidth / aspect;

		// CREATE A MATRIX FOR THE MANIPULATION
		final Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth / width, scaleHeight / height);

		// "RECREATE" THE NEW BITMAP
		final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Calculate a sample size for decoding an image at the requested size
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within both requested dimensions keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// The ratio comes from the smaller dimension. Example: 2000x1000 at 400x400 gives
			// round(1000/400) = round(2.5) = 3.
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Caps the sampled pixel count at twice the requested area; in the example 2,000,000 /
			// 9 = 222,222 stays under 320,000, so 3 is kept.
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Raises the sample size one step at a time until the sampled pixel count fits under
			// the cap.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
}
