/*
 * Splash screen at launch. It shows the springboard image cached on a previous run, or a bundled
 * default, then asks the server for the current image URL, downloads that file, shows it, and
 * starts a zoom animation one second later. It also starts push registration, logs the hashes of
 * the signing certificates, reports a first run to Facebook, and offers to set the shown image as
 * wallpaper. A tap opens the tutorial on first run and LandingActivity otherwise. The cached file
 * is found through the URL stored under the "springboard" preference key.
 */
package com.calrevio.fintv;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.android.Facebook;
import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.fintv.landing.LandingTutorialFragmentActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.setting.NoWifiDialog;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;
import com.calrevio.fintv.tools.JSONParser;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.tools.file_loader.FileLoader;
import com.calrevio.fintv.tools.file_loader.FileLoaderInterface;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MainActivity extends FragmentActivity implements View.OnClickListener, NetworkInterface, FileLoaderInterface{

	private RelativeLayout springboardView;
	private ImageView springboardImageView;
	private ImageButton springboardDownBtn;
	private ImageLoader imageLoader;
	
	/**
	 * Posted from didCompleteFileLoader with a one-second delay, so the zoom starts after the new
	 * image is shown. reset and clearAnimation let it start again from the beginning if it runs
	 * more than once.
	 */
	private Runnable mMyRunnable = new Runnable() 
	{
		@Override
		public void run() {
			
			Animation an = AnimationUtils.loadAnimation(MainActivity.this, R.anim.image_zoom_anim);
	    	an.reset();
	    	springboardImageView.clearAnimation();
	    	springboardImageView.startAnimation(an);
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		AppSetting setting = AppSetting.getSetting(this);
		// The install is reported to Facebook only while the first-run flag is set.
		if (setting.firstInit)
		{
			Facebook facebook = new Facebook(AppSetting.facebook_appid);
			facebook.publishInstall(this);
			
		}
		
		try
		{
		    // Logs a Base64 SHA digest of each signing certificate, and any failure, such as an
		    // unknown package or algorithm, is only logged.
		    PackageInfo info = getPackageManager().getPackageInfo("com.calrevio.fintv", PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) 
		    {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        String  something = new String(Base64.encode(md.digest(), Base64.DEFAULT));
		        Log.i("Hash key", "SHA:"+something);
		    }
		} 
		catch (Exception e) 
		{
			Log.e("Name not found", e.toString());
		}
		
		springboardView = (RelativeLayout)findViewById(R.id.springboardView);
		springboardImageView = (ImageView)findViewById(R.id.springboardImageView);
		springboardDownBtn = (ImageButton)findViewById(R.id.springboardDownBtn);
		
		springboardView.setOnClickListener(this);
		springboardDownBtn.setOnClickListener(this);
		
		AppSetting.getSetting(this);
		
		// A direct C2DM registration request is sent in addition to the GCMRegistrar registration
		// below.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		
		startService(registrationIntent);
		
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty id means the device is not yet registered. The library then registers, and
			// the result comes back in GCMIntentService.onRegistered.
			if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				Log.v("SpringboardActivity", "Already registered");
				
				Log.v("SpringboardActivity", "regId length:" + regId.length());
				
			}
		}
		catch(Exception e) 
		{
			
			e.printStackTrace();
		}
		// The stored URL was saved by didCompleteNetworkJob on an earlier run. Its last path
		// segment names the file looked up in the cache directory, so a URL ending in
		// /images/pic.png gives cacheDir/pic.png.
		SharedPreferences settings = getBaseContext().getSharedPreferences("FITV", Context.MODE_PRIVATE);
		String oldURL = settings.getString("springboard", null);
		
		if (oldURL == null)
		{			
			springboardImageView.setImageResource(R.drawable.springboard);
		}
		else
		{			
			try {
				String filename = oldURL.substring(oldURL.lastIndexOf('/') + 1);
				String newFilename = getBaseContext().getCacheDir().getAbsolutePath() + "/" + filename;
				File file = new File(newFilename);
				// If the file is missing, loadFile returns null, the decode throws, and the empty
				// catch leaves the image view as the layout set it.
				byte[] filedata = loadFile(file);
				Bitmap bm  = BitmapFactory.decodeByteArray(filedata, 0, filedata.length);
				springboardImageView.setImageDrawable(new BitmapDrawable(getBaseContext().getResources(), bm));
								
			}catch (Exception e)
			{
				
			}
					
		}
		
		// The reply comes to didCompleteNetworkJob or didFailNetworkJob and is matched by
		// SPRINGBOARD_TAG.
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.SPRINGBOARD;
		job.networkInterface = this;
		job.tag = NetworkAddress.SPRINGBOARD_TAG;
		NetworkManager nm = NetworkManager.getInstance(this);
		nm.addJob(job);
		
	}
	
	/**
	 * Records the pause time for ActivityManager's reload check. This activity does not call
	 * openActivity on resume.
	 */
	public void onPause() 
	{
	    super.onPause();
	    ActivityManager.getInstance().closeActivity();
	}

	@Override
	public void onClick(View v)
	{

		if (v == springboardDownBtn)
		{
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.setting_Wallpaper);
			builder.setTitle(R.string.Setting);

			builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id)
				{

					WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

					try
					{
						// Uses whichever image is on screen at that moment: the default, the
						// cached file or the new download.
						Drawable drawable = springboardImageView.getDrawable(); 
						Bitmap bm = ( ( BitmapDrawable ) drawable ).getBitmap();

						myWallpaperManager.setBitmap(bm);  

					} 
					catch (IOException e)
					{

						e.printStackTrace();
					}

					dialog.dismiss();
				}
			});

			builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id)
				{

					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			if (v == springboardView)
			{
	
				AppSetting setting = AppSetting.getSetting(this);
				
				// The first-run flag chooses between the tutorial and the landing screen, and
				// finish takes the splash off the back stack.
				if (setting.getFirstInit())
				{
					Intent intent = new Intent();
					intent.setClass(this, LandingTutorialFragmentActivity.class);
					startActivity(intent);
					finish();
				}
				else
				{
					
					Intent intent = new Intent();
					intent.setClass(this, LandingActivity.class);
					startActivity(intent);
					finish();
				}
				
			}		
		}
	}
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob)
	{
		if (networkJob.tag.equals(NetworkAddress.SPRINGBOARD_TAG))
		{
		    
			// The URL is saved to preferences right after the download starts. The next launch
			// therefore looks in the cache for this file even if the download never completes, and
			// then falls back on the empty catch in onCreate.
			String imageURL = JSONParser.parserSpringboard(new String(networkJob.receiveData));
			FileLoader fileLoader = new FileLoader();
			fileLoader.context = getBaseContext();
			// For a URL ending in /images/pic.png the saved filename is pic.png, the same name
			// onCreate builds on the next launch.
			String filename = imageURL.substring(imageURL.lastIndexOf('/') + 1);
			fileLoader.saveFilename = filename;
			fileLoader.url = imageURL;
			fileLoader.fileLoaderInterface = this;
			fileLoader.download();
			
			SharedPreferences settings = getBaseContext().getSharedPreferences("FITV", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("springboard", imageURL);
			editor.commit();
			
	
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob)
	{
		if (networkJob.tag.equals(NetworkAddress.SPRINGBOARD_TAG))
		{
			// A Wi-Fi-only failure shows the no-Wi-Fi dialog, and any other failure shows the
			// no-connection dialog.
			if (networkJob.failType == NetworkManager.CONNECTION_FAIL_ONLIY_WIFI)
			{
				NoWifiDialog dialog = new NoWifiDialog();
				dialog.show(getSupportFragmentManager(), "Main");
			}
			else
			{
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(true);
				dialog.show(getSupportFragmentManager(), "");
			}
		}
	}

	
	@Override
	public void didCompleteFileLoader(FileLoader fileLoader)
	{
		
		// The downloaded bytes are decoded and shown at once, before the delayed zoom starts.
		Bitmap bm  = BitmapFactory.decodeByteArray(fileLoader.resultData, 0, fileLoader.resultData.length);
		springboardImageView.setImageDrawable(new BitmapDrawable(getBaseContext().getResources(), bm));
		
		Handler myHandler = new Handler();
    	myHandler.postDelayed(mMyRunnable,1000);
		Log.i("MainActivity","onComplete");
	}

	@Override
	public void didFailFileLoader(FileLoader fileLoader) {
		
	}

	@Override
	public void downloadProgress(int progress) {
		
	}
	
	/**
	 * Reads a whole file into memory in 10240-byte chunks. It returns null when the file does not
	 * exist or a read fails, and it closes the stream whenever one was opened.
	 */
	protected byte[] loadFile(File file)
	{
        byte[] result = null;
        InputStream in = null;
        try 
        {
            byte[] tmp = new byte[10240];
            int bytesRead = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
 
            if (file.exists())
            {
                in = new BufferedInputStream(new  FileInputStream(file));
 
                while ( (bytesRead = in.read(tmp, 0, tmp.length)) != -1) 
                {
                    out.write(tmp, 0, bytesRead);
                }
 
                result = out.toByteArray();
            }

        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try 
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
 
        return result;
    }
}
