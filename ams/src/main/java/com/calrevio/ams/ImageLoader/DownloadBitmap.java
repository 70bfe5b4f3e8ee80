/*
 * Mutable request record passed by the caller to ImageLoader.DisplayImage and handed back to the
 * listener, carrying the inputs (URL, POST data, placeholder, size, display options) and the
 * decoded bitmap filled in once loading finishes.
 */
package com.calrevio.ams.ImageLoader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class DownloadBitmap {
	
	public ImageView imageview = null;
	public Bitmap bitmap;
	public int defaultImage;
	public String Url = null;
	public boolean isBackground = false;
	public String fileUrl = null;
	public boolean fadeInBitmap = false;
	public Object tag = null;
	public ImageLoadListener imageLoadListener = null;
	public int imageSize;
	public boolean isPost = false;
	public String postStoreFileName;
	public ArrayList<NameValuePair> postParams ;

}
