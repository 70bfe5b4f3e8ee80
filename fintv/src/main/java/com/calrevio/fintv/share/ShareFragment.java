/*
 * Shows a hidden panel of share buttons and sends one item (title, text, link, image) to the
 * service the user taps. The host calls openShareView to load an item and show the panel. That
 * call also starts a FileLoader download of the item's image, and didCompleteFileLoader stores the
 * local path that later shares attach. onClick builds a text of about 140 characters from the
 * stored fields and hands it to OnekeyShare for most services, to GooglePlusShareControl for
 * Google+, or to system send intents for email and WhatsApp. Tapping the panel background hides it
 * again.
 */
package com.calrevio.fintv.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrevio.fintv.R;
import com.calrevio.fintv.share.google_plus.GooglePlusShareControl;
import com.calrevio.fintv.tools.file_loader.FileLoader;
import com.calrevio.fintv.tools.file_loader.FileLoaderInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareFragment extends Fragment implements View.OnClickListener, FileLoaderInterface {

	private TextView shareFacebook, shareLinkedIn, shareSinaWeiBo, shareWhatsApp;
	private TextView shareTwitter, shareQQWeiBo;
	private TextView shareWeChat;
	private TextView shareEmail, shareGooglePlus;
	
	private View view;
	/**
	 * Null from openShareView until that item's image download finishes. Shares made before then
	 * carry no image.
	 */
	private String imagePath = null;
	
	private String shareTitle, shareContent, shareUrl, imageUrl;

	private int SHARE_LINKEDIN_MSG = 0;
	private int SHARE_TWITTER_MSG = 1;
	private int SHARE_LINKIN_ERROR_MSG = 2;
	
	/**
	 * Debounce flag: it is set on each accepted click and cleared by a delayed task two seconds
	 * later; while it is set, every click is dropped.
	 */
	private boolean pressed = false;
	
	/**
	 * Every button and the root view use this fragment as their click listener, so onClick tells
	 * them apart by view id. The panel starts GONE and only appears through openShareView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.share_fragment, container, false);
		
		shareFacebook = (TextView) view.findViewById(R.id.shareFacebook);
		shareFacebook.setOnClickListener(this);
		
		shareLinkedIn = (TextView) view.findViewById(R.id.shareLinkedIn);
		shareLinkedIn.setOnClickListener(this);
		
		shareTwitter = (TextView) view.findViewById(R.id.shareTwitter);
		shareTwitter.setOnClickListener(this);
		
		shareGooglePlus = (TextView) view.findViewById(R.id.shareGooglePlus);
		shareGooglePlus.setOnClickListener(this);
		
		shareWeChat = (TextView) view.findViewById(R.id.shareWeChat);
		shareWeChat.setOnClickListener(this);
		
		shareSinaWeiBo = (TextView) view.findViewById(R.id.shareSinaWeiBo);
		shareSinaWeiBo.setOnClickListener(this);

		shareQQWeiBo = (TextView) view.findViewById(R.id.shareQQWeiBo);
		shareQQWeiBo.setOnClickListener(this);
		
		
		shareEmail = (TextView) view.findViewById(R.id.shareEmail);
		shareEmail.setOnClickListener(this);
		
		shareWhatsApp = (TextView) view.findViewById(R.id.shareWhatsApp);
		shareWhatsApp.setOnClickListener(this);
		
		view.setOnClickListener(this);
		
		view.setVisibility(View.GONE);

		return view;
	}
	
	/**
	 * Requires onCreateView to have run, since it uses view, and an attached activity when an
	 * image is given. Resetting imagePath here keeps the previous item's image off this item until
	 * the new download completes.
	 */
	public void openShareView(String title, String content, String url, String image){
		this.shareTitle = title;
		this.shareContent = content;
		this.shareUrl = url;
		this.imageUrl = image;
		this.imagePath = null;
		
		view.setVisibility(View.VISIBLE);
		
		// Image URLs of zero or one character skip the download, and the share goes out without an
		// image.
		if(imageUrl != null && imageUrl.length() > 1){
			FileLoader fileLoader = new FileLoader();
			fileLoader.context = getActivity().getBaseContext();
			// The saved name is the text after the last slash, so "a/b/pic.png" becomes "pic.png";
			// with no slash, lastIndexOf gives -1 and the whole string is kept.
			String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
			fileLoader.saveFilename =  fileName;
			fileLoader.url = imageUrl;
			fileLoader.fileLoaderInterface = this;
			fileLoader.download();
		}
	}
	
	public void closeShareView(){
		view.setVisibility(View.GONE);
	}
	
	public int getShareVisibility(){
		return view.getVisibility();
	}

	@Override
	public void onClick(View v) {
		
		if(pressed){
			return;
		}
		
		// The Handler is created on the click's thread, so the reset runs there two seconds later;
		// any tap in that time, including one on the background, does nothing.
		pressed = true;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				pressed = false;
			}
			
		}, 2000);
		
		// Expects openShareView to have set shareContent. A missing URL becomes empty so the
		// length arithmetic below still works.
		if(shareUrl == null){
			shareUrl = "";
		}
		
		String content = shareContent;
		
		// Keeps text plus URL near 140 characters. With a 40-char URL, len is 100; content over 95
		// chars is cut to 95, plus "..." and a newline, then the URL: 95+3+1+40 = 139. A URL over
		// 135 chars keeps none of the content.
		int len = 140-shareUrl.length();
		
		if(content.length()>len-5){
			// Math.max keeps the end index at zero or above when the URL leaves no room for text.
			content = shareContent.substring(0, Math.max(len - 5, 0));
			content = content + "...";
			content = content + "\n";
		}
		content = content + shareUrl;
		
		int viewId = v.getId();
		// A tap on the panel itself, outside any button, hides it.
		if(viewId == view.getId()){
			view.setVisibility(View.GONE);
			
		}else if(viewId == shareFacebook.getId()){
			// Each OnekeyShare branch names one platform, sets silent mode and sends the truncated
			// text. Facebook also gets the URL through setUrl, while LinkedIn, Twitter and the two
			// Weibo branches get it only inside the text.
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher, getActivity().getString(R.string.app_name));
			oks.setText(content);
			if(imagePath != null){
				oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
			}
			oks.setUrl(shareUrl);
			oks.setPlatform("Facebook");
			oks.setSilent(true);
			// 启动分享GUI
			oks.show(getActivity());			
		}else if(viewId == shareLinkedIn.getId()){
			
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher, getActivity().getString(R.string.app_name));
			if(imagePath != null){
				oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
			}
			oks.setText(content);
			oks.setSilent(true);
			oks.setPlatform("LinkedIn");
			// 启动分享GUI
			oks.show(getActivity());	
			
		}else if(viewId == shareTwitter.getId()){

			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher, getActivity().getString(R.string.app_name));
			if(imagePath != null){
				oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
			}
			oks.setText(content);
			oks.setSilent(true);
			oks.setPlatform("Twitter");
			// 启动分享GUI
			oks.show(getActivity());
			
		}else if(viewId == shareGooglePlus.getId()){
			((ShareActivity)getActivity()).shareType = ShareActivity.SHARE_TYPE.SHARE_GOOGLE_PLUS;
			
			// The cast above requires the host to be a ShareActivity. Google+ gets the untruncated
			// text and the remote image URL, not the downloaded file.
			GooglePlusShareControl googlePlusShare = GooglePlusShareControl.getInstance();
			googlePlusShare.initGooglePlus(shareTitle, shareContent, shareUrl, imageUrl, getActivity());
			
		}else if(viewId == shareWeChat.getId()){
			
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher, getActivity().getString(R.string.app_name));
			
			// WeChat Moments gets its own cut: text over 40 chars keeps 37 and gains "...", so 50
			// chars become 40. The link and title go in separate fields, and silent mode is not
			// set.
			String shortContent = shareContent;
			if( shortContent.length() > 40){
				shortContent = shareContent.substring(0, 37);
				shortContent = shortContent + "...";
			}
			
			oks.setText(shortContent);
			if(imagePath != null){
				oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
			}
			
			oks.setUrl(shareUrl);
			oks.setTitle(shareTitle);
            oks.setPlatform("WechatMoments");
			oks.show(getActivity());
			
		}else if(viewId == shareSinaWeiBo.getId()){

			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher, getActivity().getString(R.string.app_name));
			if(imagePath != null){
				oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
			}
			oks.setText(content);
			oks.setSilent(true);
			oks.setPlatform("SinaWeibo");
			// 启动分享GUI
			oks.show(getActivity());

		}else if(viewId == shareQQWeiBo.getId()){
			
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher, getActivity().getString(R.string.app_name));
			if(imagePath != null){
				oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
			}
			oks.setText(content);
			oks.setSilent(true);
			oks.setPlatform("TencentWeibo");
			// 启动分享GUI
			oks.show(getActivity());
			
		}else if(viewId == shareEmail.getId()){
			
			((ShareActivity)getActivity()).shareType = ShareActivity.SHARE_TYPE.SHARE_EMAIL;
			
			// The recipient list holds a single empty address. The body is the full untruncated
			// text, a newline and the link, and the chooser offers apps that handle the
			// message/rfc822 type.
			Intent i = new Intent(Intent.ACTION_SEND);  
			String []tos = {""};  
			i.putExtra(Intent.EXTRA_EMAIL, tos);  
			i.putExtra(Intent.EXTRA_SUBJECT, shareTitle);  
			i.putExtra(Intent.EXTRA_TEXT, shareContent + "\n" + shareUrl);  
			i.setType("message/rfc822");  
			startActivity(Intent.createChooser(i, "Choose Email Client"));
			
			
		}else if(viewId == shareWhatsApp.getId()){
			
			((ShareActivity)getActivity()).shareType = ShareActivity.SHARE_TYPE.SHARE_WHATSAPP;
			
			// The package lookup throws NameNotFoundException when WhatsApp is absent, which leads
			// to a toast instead of an intent. When WhatsApp is present, setPackage sends the
			// truncated text only to it.
			boolean installed = true;
			try
	        {
	            getActivity().getPackageManager().getApplicationInfo("com.whatsapp", 0);
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {   
	            installed = false;
	        }
			
			if(installed){
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage("com.whatsapp");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(intent, "Share with"));		
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	public void didCompleteFileLoader(FileLoader filLoader) {
		// Later shares attach this file path until the panel opens for another item.
		imagePath = filLoader.filePath;
	}
	
	/**
	 * Scales the image file at path so its width becomes 250 pixels while keeping the aspect
	 * ratio, then overwrites it as JPEG at quality 90 whatever its original format. A 1000x600
	 * image gets factor 0.25 and becomes 250x150; images narrower than 250 are enlarged. On an I/O
	 * error the stack trace is printed and nothing is thrown.
	 */
	public void resizeImage(String path){
		File imgFile = new  File(path);
		
		Uri currImageURI = Uri.fromFile(imgFile);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			Bitmap bm = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(currImageURI), null, options);
			
			// Aspect ratio
            int height = bm.getHeight();
            int width = bm.getWidth();

            int newWidth = 250;
            float scaleWidth = ((float) newWidth) / width;

            // Resize
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			
            FileOutputStream out = new FileOutputStream(path);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
	}

	/**
	 * On failure imagePath stays null, so shares carry no image.
	 */
	@Override
	public void didFailFileLoader(FileLoader filLoader) {
		
	}


	/**
	 * Progress values are ignored; the panel shows no download state.
	 */
	@Override
	public void downloadProgress(int progressInt) {
		
	}
	

}
