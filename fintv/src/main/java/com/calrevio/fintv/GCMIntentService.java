/*
 * Handles Google Cloud Messaging callbacks. On registration it sends the registration id and the
 * telephony device id to the server as a NetworkManager job. When the reply arrives it stores the
 * returned uid and access token in NetworkAddress's static fields. Each incoming message becomes a
 * status-bar notification that opens LandingActivity and can carry a video or news item id. The
 * other callbacks only log.
 */
package com.calrevio.fintv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService implements NetworkInterface{
	private static final String TAG = "GCMIntentService";
	
	public GCMIntentService() {
	  super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	  Log.i(TAG, "Device registered: regId = " + registrationId);
	  
	  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = tm.getDeviceId();
      
      NetworkJob job = new NetworkJob();
		
		job.url = NetworkAddress.DEVICETOKEN(registrationId,deviceId);
		
		job.networkInterface = this;
		// The tag lets didCompleteNetworkJob pick out this job's reply.
		job.tag = NetworkAddress.DEVICE_TOKEN_TAG;
		NetworkManager nm = NetworkManager.getInstance(context);
		
		nm.addJob(job);
	  
	}

	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	  Log.i(TAG, "Device unregistered");
	  // Nothing is undone here; both branches only log.
	  if (!GCMRegistrar.isRegisteredOnServer(context)) {
	    Log.i(TAG, "Ignoring unregister callback");
	  }
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
	  Log.i(TAG, "Received message");
	  // The intent must carry extras, and a key that is absent reads as null.
	  String message = intent.getExtras().getString("message");
	  
	  String videoID = intent.getExtras().getString("openvideodetail");
	  String newsID = intent.getExtras().getString("opennewsdetail");
	  
	  // A video id takes priority, so when both keys are present the news id is ignored, and with
	  // neither key both type and item id are null.
	  if (videoID != null)
	  {
		  generateNotification(context, message, "video",videoID);  
	  }
	  else
	  {
		  if (newsID != null)
		  {
			  generateNotification(context, message, "news",newsID);  
		  }
		  else
		  {
			  generateNotification(context, message, null,null);  
		  }
	  }
	  
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	  Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
	  Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
	  // log message
	  Log.i(TAG, "Received recoverable error: " + errorId);
	  // The base class decides whether the library retries.
	  return super.onRecoverableError(context, errorId);
	}

	/**
	* Create a notification to inform the user that server has sent a message.
	*/
	private static void generateNotification(Context context, String message, String type,String programItemID) {
	  int icon = R.drawable.ic_launcher;
	  long when = System.currentTimeMillis();
	  NotificationManager notificationManager = (NotificationManager)
	  context.getSystemService(Context.NOTIFICATION_SERVICE);
	  Notification notification = new Notification(icon, message, when);
	  String title = context.getString(R.string.app_name);
	  Intent notificationIntent = new Intent(context, LandingActivity.class);
	  
	  Bundle bundle = new Bundle();
      // The extras mark the launch as coming from a notification and pass the item type and id,
      // which may both be null.
      bundle.putBoolean("NOTIFICATION_SERVICE", true);  
      bundle.putString("Type",type);
      bundle.putString("ProgramItemID",programItemID);
      
	  notificationIntent.putExtras(bundle);
	  // reuse the running activity instead of starting a new one
	  notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	  Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  
	  // A random value from 0 to 999 is both the PendingIntent request code and the notification
	  // id. Separate messages therefore usually keep separate notifications and intents, and two
	  // messages that draw the same value replace each other.
	  Random random = new Random();
      int id = random.nextInt(1000);
      Log.i(TAG,"id=" + id);
	  // The PendingIntent to launch our activity if the user selects the notification
	  PendingIntent intent = PendingIntent.getActivity(context, id,notificationIntent, 0);
	  notification.setLatestEventInfo(context, title, message, intent);
	  // The notification is removed once the user taps it.
	  notification.flags |= Notification.FLAG_AUTO_CANCEL;
	  
	  notificationManager.notify(id, notification);
 
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Only the device-token reply is handled. Its body is decoded with the platform default
		// charset and must be JSON with uid and accessToken keys, or else the exception is
		// printed.
		if (networkJob.tag.equals(NetworkAddress.DEVICE_TOKEN_TAG))
		{
			Log.i("GCMIntentService","didCompleteNetworkJob");
			String deviceTokenString = new String(networkJob.receiveData);
			
			try {
				JSONObject jsonObject = new JSONObject(deviceTokenString);
				// uid is assigned before accessToken is read, so a reply that lacks only
				// accessToken still updates uid.
				NetworkAddress.uid = jsonObject.getString("uid");
				NetworkAddress.accesstoken = jsonObject.getString("accessToken");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Failures are ignored, and uid and accesstoken keep their earlier values.
	 */
	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		
	}

}
