/*
 * Starts the TestFlight SDK once, when the application process is created.
 */
package com.calrevio.fintv;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

public class MyApplication extends Application
{
	
	public void onCreate()
	{
		super.onCreate();
		
        TestFlight.takeOff(this,"YOUR_TESTFLIGHT_APP_TOKEN");
		
	}

}
