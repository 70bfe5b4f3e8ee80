/*
 * Mutable request record that ImageLoader carries through a load: target view, source URL (GET, or
 * POST with postParams cached under postStoreFileName), display options, and the resulting bitmap
 * handed to the listener.
 */
package com.calrevio.fintv.tools.ImageLoader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class DownloadBitmap {

	public boolean useBuffer = true;

	public ImageView imageview = null;
	public String Url = null;
	public int imageSize;
	public int defaultImage;
	public boolean isBackground = false;
	public String fileUrl = null;
	public Bitmap bitmap;
	public boolean fadeInBitmap = false;
	public Object tag = null;
	public ImageLoadListener imageLoadListener = null;
	public boolean isPost = false;
	public ArrayList<NameValuePair> postParams;
	public String postStoreFileName;

}
