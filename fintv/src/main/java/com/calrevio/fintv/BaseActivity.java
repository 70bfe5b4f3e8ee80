/*
 * Base activity that reports each pause and resume to the shared ActivityManager for its reload
 * timing, and logs app activation to Facebook app events under the configured app id.
 */
package com.calrevio.fintv;

import android.support.v4.app.FragmentActivity;

import com.facebook.AppEventsLogger;
import com.calrevio.fintv.setting.AppSetting;

public class BaseActivity extends FragmentActivity{
	
	public void onPause() 
	{
	    super.onPause();
	    ActivityManager.getInstance().closeActivity();
	}
	
	public void onResume() 
	{
	    super.onResume();
	    ActivityManager.getInstance().openActivity();
	    AppEventsLogger.activateApp(this, AppSetting.facebook_appid);
	}

}
