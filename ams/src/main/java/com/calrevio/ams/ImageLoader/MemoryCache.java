/*
 * Holds decoded bitmaps in memory by key, for ImageLoader to reuse before it goes to disk or
 * network. Its LruCache bound is derived from the app's memory class, and put clears every entry
 * once more than ten are held.
 */
package com.calrevio.ams.ImageLoader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache {
	
   
    private long limit = 1000000;
 
    private LruCache<String, Bitmap> cache;
    
    
    public MemoryCache(Context context) {


    	ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClass = am.getMemoryClass();

        // Example: a memory class of 64 MB gives 64*1024*1024/10 = 6710886. sizeOf is not
        // overridden, so LruCache counts this bound in entries rather than bytes.
        setLimit(memoryClass * 1024 * 1024 / 10);
        
        cache = new LruCache<String, Bitmap>((int)limit);
        
    }
 
    public void setLimit(long new_limit){
        limit=new_limit;
    }
    
    public synchronized Bitmap get(String id){

        if(cache != null){
            Bitmap bitmap = cache.get(id);
            if(bitmap!=null)
                return bitmap;
        }
        return null;
    }
 
    /**
     * Ignores null ids and bitmaps, and never replaces an existing entry, so the first bitmap
     * cached under an id is kept. Once size counts more than ten entries, everything is evicted
     * before the insert.
     */
    public synchronized void put(String id, Bitmap bitmap){

    	if (id != null && bitmap != null) {
	        if(cache.size() > 10 )
	        	clearCaches();
	        
	        if(cache != null && cache.get(id) == null)
	            cache.put(id, bitmap);
     
    	}
    }
 
    public void clearCaches(){
    	cache.evictAll();
		
	}
    
    /**
     * Example: a bitmap with 400 row bytes and height 100 reports 40000 bytes.
     */
    long getSizeInBytes(Bitmap bitmap) 
    {
        if(bitmap == null)
            return 0;
        
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
