package com.calrevio.fintv.tools.ImageLoader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache {
	private LruCache<String, Bitmap> cache;

	private long limit = 1000000; // cache size limit

	public MemoryCache(Context context) {
		// use a tenth of the memory class
		int memoryClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// For example, a memory class of 64 gives 6,710,886.
		setLimit(memoryClass * 1024 * 1024 / 10);
		// The limit, in bytes as sizeOf counts them, only sizes the cache here. Later setLimit calls
		// do not change it.
		cache = new LruCache<String, Bitmap>((int) limit) {
			@Override
			protected int sizeOf(String id, Bitmap bitmap) {
				return (int) getSizeInBytes(bitmap);
			}
		};
	}

	public void setLimit(long new_limit) {
		limit = new_limit;
	}

	public synchronized Bitmap get(String id) {
		if (cache!= null)
		{
			Bitmap bitmap = cache.get(id);

			if (bitmap != null)
			{
				return bitmap;	
			}
		}
		return null;
	}

	public synchronized void put(String id, Bitmap bitmap) {
		if (id != null && bitmap != null)
		{
			// Once more than 10 entries are held, everything is evicted before adding.
			if (cache.snapshot().size() > 10) {
				clearCaches();
			}
			
			if (cache != null)
			{
				// An existing entry for the key is kept and not replaced.
				if (cache.get(id) == null)
				{
					cache.put(id, bitmap);	
				}
				
			}
		}
		
	}

	public void clearCaches()
	{
		cache.evictAll();
	}

	long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		// For example, 100x100 at 4 bytes per pixel is 400 * 100 = 40,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
