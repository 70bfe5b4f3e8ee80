/*
 * Maps image URLs or plain file names to files directly under the app cache directory, and empties
 * that directory. Names built from a URL use only its last two path segments, so different URLs
 * sharing those segments resolve to the same file.
 */
package com.calrevio.ams.ImageLoader;

import android.content.Context;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class FileCache {
   
    private File cacheDir;
    private Context context;
    public FileCache(Context context){
       this.context = context;
    }
    
    public File getFile(String imageUrl) throws MalformedURLException{

    	URL url  = new URL(imageUrl);
    	String[] name = url.getFile().split("/");
    	
    	File f = null;
    	if (imageUrl.equals("https://graph.facebook.com/")) {
    		f = new File(context.getCacheDir()+"/facebookImage",name[name.length-1]);
		}else{
			f = new File(context.getCacheDir(),name[name.length-2]+"_"+name[name.length-1]);
		}
    	
        return f;
    }
    
    /**
     * Uses the same segment-joining rule as the general branch of getFile.
     */
    public File getFileFolerFile(String imageUrl) throws MalformedURLException{
    	
    	URL url  = new URL(imageUrl);
    	String[] name = url.getFile().split("/");
    	
    	File f = null;
    	f = new File(context.getCacheDir(),name[name.length-2]+"_"+name[name.length-1]);
    	return f;
    }
    
    public File getFileFromFilename(String filename) throws MalformedURLException{
    	File f = new File(context.getCacheDir(),filename);
    	return f;
    }
 
    /**
     * Deletes plain files in the cache directory and, through clearDir, at every depth below it;
     * the directories themselves are kept. listFiles returns null when a directory cannot be
     * listed, hence the null checks.
     */
    public void clear(){
        File[] files = context.getCacheDir().listFiles();
        if(files!=null)
        	for(File f:files){
        		if (f.isDirectory()) {
					clearDir(f);
				}else{
					f.delete();
				}
        	}
        
    }
    
    public void clearDir(File f){
    	
    	File[] files = f.listFiles();
        if(files!=null)
        	for(File f2:files){
        		if (f2.isDirectory()) {
					clearDir(f2);
				}else{
					f2.delete();
				}
        	}
    }
    
}
