/*
 * Loads images into ImageViews through a two-level cache. DisplayImage first checks MemoryCache
 * under a key, which is postStoreFileName for POST requests and Url otherwise. On a miss it shows
 * a placeholder AsyncDrawable tied to a BitmapWorkerTask, whose background thread reads the file
 * from FileCache, or downloads it by GET or POST and stores it as PNG, then decodes it and puts it
 * in MemoryCache under the same key. The task's onPostExecute applies the bitmap and calls the
 * listener only if the view still shows this task's placeholder, so a reused view never receives
 * an older request's image.
 */
package com.calrevio.ams.ImageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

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
	 * Process-wide singleton state; mContext is set only by the first getInstance call, and later
	 * contexts are ignored.
	 */
	static ImageLoader mImageLoader = null;
	static Context mContext = null;

	MemoryCache memoryCache;
	FileCache fileCache;
	/**
	 * Records the key most recently requested for each view; weak keys let discarded views be
	 * garbage-collected.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * When true, tasks skip loading and drop any result, so the listener gets onError.
	 */
	private boolean mExitTasksEarly = false;


	private ImageLoader(Context context) {
		if (memoryCache == null) {
			memoryCache = new MemoryCache(context);
		}
		fileCache = new FileCache(context);
	}

	/**
	 * Not synchronized, so the single-instance guarantee holds only when the first call is made
	 * from one thread.
	 */
	public static ImageLoader getInstance(Context context) {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(context);
			mContext = context;
		}
		return mImageLoader;
	}

	/**
	 * Memory hits are applied immediately on the calling thread and followed by onComplete. On a
	 * miss, a task is started only if cancelPotentialWork allows it.
	 */
	public void DisplayImage(DownloadBitmap downloadBitmap) {

		Bitmap bitmap;
		if (downloadBitmap.isPost) {

			imageViews.put(downloadBitmap.imageview, downloadBitmap.postStoreFileName);
			bitmap = memoryCache.get(downloadBitmap.postStoreFileName);

			if (bitmap != null) {

				downloadBitmap.bitmap = bitmap;

				if (downloadBitmap.bitmap != null) {

					if (downloadBitmap.isBackground){
						setBackgroundBitmap(downloadBitmap);
					}else{
						setImageBitmap(downloadBitmap);
					}

					if (downloadBitmap.imageLoadListener != null) {
						Log.v("ImageLoader","onPostExecute");
						downloadBitmap.imageLoadListener.onComplete(downloadBitmap);
					}

				}else{
					// Error Logic
					if (downloadBitmap.imageLoadListener != null) {
						downloadBitmap.imageLoadListener.onError(downloadBitmap);
					}
				}	

			}else{
				
				if (cancelPotentialWork(downloadBitmap.postStoreFileName, downloadBitmap.imageview)) {

					final BitmapWorkerTask task = new BitmapWorkerTask(downloadBitmap.imageview);
					// The placeholder is decoded from the defaultImage resource id; that id must
					// name a drawable BitmapFactory can decode, or the AsyncDrawable wraps a null
					// bitmap.
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), downloadBitmap.defaultImage);

					// The drawable must be attached to the view before execute, because
					// getAttachedImageView finds the task through the view's drawable.
					final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), bitmap, task);

					if (downloadBitmap.isBackground) {
						downloadBitmap.imageview.setBackgroundDrawable(asyncDrawable);
					}else{
						downloadBitmap.imageview.setImageDrawable(asyncDrawable);
					}
					task.execute(downloadBitmap);
				}
			}
			
		}else{


			// GET requests are keyed by the full URL, which doInBackground also uses when caching
			// the result.
			imageViews.put(downloadBitmap.imageview, downloadBitmap.Url);
			bitmap = memoryCache.get(downloadBitmap.Url);

			// This hit path ignores fadeInBitmap.
			if (bitmap != null) {

				downloadBitmap.bitmap = bitmap;
				if (downloadBitmap.isBackground){
					setBackgroundBitmap(downloadBitmap);
				}else{
					downloadBitmap.imageview.setImageBitmap(bitmap);
				}
				if (downloadBitmap.imageLoadListener != null) {
					downloadBitmap.imageLoadListener.onComplete(downloadBitmap);
				}

			}else{

				if (cancelPotentialWork(downloadBitmap.Url, downloadBitmap.imageview)) {

					final BitmapWorkerTask task = new BitmapWorkerTask(downloadBitmap.imageview);
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), downloadBitmap.defaultImage);

					final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), bitmap, task);
					if (downloadBitmap.isBackground) {
						downloadBitmap.imageview.setBackgroundDrawable(asyncDrawable);
					}else{
						downloadBitmap.imageview.setImageDrawable(asyncDrawable);
					}
					task.execute(downloadBitmap);	
				}
			}
		}
	}
	
	public MemoryCache getImageCache(){
		return memoryCache;
	}

	/**
	 * Runs on the worker thread. On a disk miss the file is first fetched, by POST and stored as
	 * postStoreFileName for POST requests, else by GET. An imageSize of 0 decodes at full
	 * resolution. Returns null when the file is absent or undecodable.
	 */
	private Bitmap getBitmap(DownloadBitmap downloadBitmap) throws MalformedURLException {

		// POST results are stored under the caller-chosen file name, because a POST URL alone does
		// not identify the image.
		File f = downloadBitmap.isPost ? fileCache.getFileFromFilename(downloadBitmap.postStoreFileName) : fileCache.getFile(downloadBitmap.Url);
		Bitmap b = null;

		if (f.exists()) {

			if (downloadBitmap.imageSize == 0) {
				decodeSampledBitmapFromFile(f.toString());
			}else{
				decodeSampledBitmapFromFile(f.toString(), downloadBitmap.imageSize, downloadBitmap.imageSize);
			}

		}else if (downloadBitmap.isPost) {

			// The download helpers swallow failures, so a failed fetch leaves no file and the
			// decode below yields null.
			downloadBitmapPost(mContext, downloadBitmap, f);

		}else{

			downloadBitmap(mContext, downloadBitmap.Url, f);

		}


		/**
		 * Decode at the size defined by the caller
		 * */
		if (downloadBitmap.imageSize == 0) {
			// The bitmap is always decoded from the cached file, so the stored PNG is read back at
			// the requested size rather than the downloaded stream being used directly.
			b = decodeSampledBitmapFromFile(f.toString());
		}else{
			b = decodeSampledBitmapFromFile(f.toString(), downloadBitmap.imageSize, downloadBitmap.imageSize);
		}

		return b;
	}

	/**
	 * Buffers the whole response in memory before decoding, then writes the decoded image to f as
	 * PNG. Any exception is printed and swallowed.
	 */
	public void downloadBitmap(Context context, String url, File f) {
		try{

			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			encodeFile(f, BitmapFactory.decodeStream(instream));

		}
		catch(Exception exception){exception.printStackTrace();}
	}

	public void downloadBitmapPost(Context context,DownloadBitmap downloadBitmap, File f) {
		try{

			HttpParams httpParameters = new BasicHttpParams();
			// Both the connection and the socket read time out after 10000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(downloadBitmap.Url);

			// postParams are sent as a URL-encoded form body; the response is decoded directly
			// from the stream, without buffering.
			httppost.setEntity(new UrlEncodedFormEntity(downloadBitmap.postParams));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			InputStream stream = entity.getContent();
			encodeFile(f, BitmapFactory.decodeStream(stream));

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes nothing when bmp is null, so an undecodable response never creates a cache file. PNG
	 * is lossless, so the quality argument of 100 has no effect on the output.
	 */
	private void encodeFile(File f,Bitmap bmp) {
		try {
			if (bmp != null) {
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void setImageBitmap(DownloadBitmap data) {
		if (data.fadeInBitmap) {
			// Fades from the first layer to the bitmap over 200 ms.
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.R.color.transparent),
					new BitmapDrawable(mContext.getResources(), data.bitmap)
			});

			data.imageview.setImageDrawable(td);
			td.startTransition(200);
		}else {
			data.imageview.setImageBitmap(data.bitmap);
		}
	}

	/**
	 * Clears the foreground drawable so it no longer covers the new background, including the
	 * AsyncDrawable placeholder when this is a background request.
	 */
	private void setBackgroundBitmap(DownloadBitmap data) {
		if (data.fadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.R.color.transparent),
					new BitmapDrawable(mContext.getResources(), data.bitmap)
			});

			data.imageview.setBackgroundDrawable(new BitmapDrawable(data.bitmap));
			data.imageview.setImageDrawable(null);
			td.startTransition(200);
		}else {
			data.imageview.setBackgroundDrawable(new BitmapDrawable(data.bitmap));
			data.imageview.setImageDrawable(null);
		}
	}

	private void setImageBitmap(ImageView imageView,int resid) {
		imageView.setImageResource(resid);
	}

	/**
	 * Placeholder that carries a weak reference to its task, so the view can report which task
	 * owns it without keeping a finished task alive.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res,bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Returns the task owning the view's foreground drawable, or null when the drawable is not an
	 * AsyncDrawable, for example after a bitmap has been applied.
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
	 * Background counterpart of getBitmapWorkerTask, used for requests with isBackground set.
	 */
	private static BitmapWorkerTask getBackgroundBitmapWorkerTask(ImageView imageView) {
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
	 * Returns false only when the view's current task reports data equal to the requested key,
	 * meaning the same load is already running. A task with different or null data is cancelled
	 * with interruption, and true is returned so the caller starts a new one. Only the foreground
	 * drawable is inspected.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was cancelled
		return true;
	}


	private class BitmapWorkerTask extends AsyncTask<Object, Void, DownloadBitmap> {
		private Object data;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected DownloadBitmap doInBackground(Object... params) {
			DownloadBitmap data = (DownloadBitmap) params[0];
			// Skips loading when cancelled, when the view has moved on to another request, or when
			// exiting early; data.bitmap then keeps whatever the caller set, usually null.
			if (memoryCache != null && !isCancelled() && getAttachedImageView(data) != null && !mExitTasksEarly) {
				try {
					data.bitmap = ImageLoader.this.getBitmap(data);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			// Caches under the same key DisplayImage looks up, so later requests for this image
			// hit memory.
			if (data.bitmap != null && memoryCache != null) {
				if (data.isPost) {

					memoryCache.put(data.postStoreFileName, data.bitmap);

				}else{
					memoryCache.put(data.Url, data.bitmap);

				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(DownloadBitmap data) {
			// Even when cancelled, any bitmap already loaded stays in MemoryCache; only its
			// display is suppressed.
			if (isCancelled() || mExitTasksEarly) {
				data.bitmap = null;
			}

			// When the view now belongs to another request, neither callback fires.
			final ImageView imageView = getAttachedImageView(data);
			if (imageView != null) {
				if (data.bitmap != null) {
					if (data.isBackground){
						setBackgroundBitmap(data);
					}else{
						setImageBitmap(data);
					}

					if (data.imageLoadListener != null) {
						Log.v("ImageLoader","onPostExecute");
						data.imageLoadListener.onComplete(data);
					}

				}else{
					if (data.imageLoadListener != null) {
						data.imageLoadListener.onError(data);
					}
				}
			}
		}

		/**
		 * Returns the view only if its foreground, or its background for background requests,
		 * still holds an AsyncDrawable pointing to this task; any newer request replaces that
		 * drawable, so the stale task gets null.
		 */
		private ImageView getAttachedImageView(DownloadBitmap data) {
			final ImageView imageView = imageViewReference.get();
			
			if(data.isBackground){
				final BitmapWorkerTask bitmapWorkerTask = getBackgroundBitmapWorkerTask(imageView);
				
				if (this == bitmapWorkerTask) {
					return imageView;
				}
			}else{
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

				if (this == bitmapWorkerTask) {
					return imageView;
				}
			}

			return null;
		}
	}

	/**
	 * Decodes at full resolution; any exception is logged and yields null.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFile(String decodeFile)
	{
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			BitmapFactory.decodeFile(decodeFile, options);

			bitmap = BitmapFactory.decodeFile(decodeFile, options);
		} catch (Exception e) {
			Log.i("decodeSampledBitmapFromFile",e.toString());
		}

		return bitmap;
	}

	/**
	 * The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight; those bounds
	 * pick the sample size for the real decode. Example: a 2000x1500 file with reqWidth and
	 * reqHeight 300 gets inSampleSize 5, and the result is then scaled to 300 pixels wide, keeping
	 * the 4:3 aspect, so it ends at 300x225.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFile(String decodeFile, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(decodeFile, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(decodeFile, options);

			// After a full decode outWidth holds the decoded width. The larger source is recycled
			// once the scaled copy exists.
			if (bitmap != null && options.outWidth > reqWidth) {
				Bitmap scaledBitmap = getResizedBitmap(bitmap, reqWidth);
				bitmap.recycle();
				bitmap = scaledBitmap;
			}
		} catch (Exception e) {
			Log.i("decodeSampledBitmapFromFile",e.toString());
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Both scale factors reduce to newWidth / width, so the aspect ratio is preserved. Example:
	 * 400x300 to newWidth 300 gives a 0.75 scale and 300x225. Filtering is on for smoother output.
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float aspect = (float)width/(float)height;
		float scaleWidth = newWidth;
		float scaleHeight = scaleWidth/aspect;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth / width, scaleHeight / height);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

		return resizedBitmap;
	}

	/**
	 * Requires positive reqWidth and reqHeight; getBitmap passes imageSize only when it is
	 * nonzero. Returns 1 when the image already fits both bounds.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				// The ratio uses the shorter side: height for landscape images, width otherwise.
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}

			// Raises the sample size until a sampled image has at most twice the requested pixel
			// count. Example: 3000000 pixels at size 5 gives 120000, under the 180000 cap for
			// 300x300, so 5 is kept.
			final float totalPixels = width * height;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}

		}
		return inSampleSize;
	}

}
