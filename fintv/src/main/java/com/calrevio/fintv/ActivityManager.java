/*
 * Keeps one shared list of activities and a reload flag that depends on how long the app stayed
 * out of the foreground. closeActivity records the time on pause. openActivity on resume raises
 * the flag once more than 3000 ms have passed. getNeedToReload returns the flag and clears it, so
 * a raised flag is reported once.
 */
package com.calrevio.fintv;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManager {
	private static ActivityManager activityManager;
	private long lastActiveTime;
	private ArrayList<Activity> activityList;
	private boolean needToReload;
	public static ActivityManager getInstance()
    {
    	// The instance is created and given its list on the first call, and later calls return
    	// that same instance.
    	if (activityManager == null)
    	{
    		activityManager = new ActivityManager();
    		activityManager.init();
    	}
    	return activityManager;
    }
	public void init()
	{
		lastActiveTime = System.currentTimeMillis();
		activityList = new ArrayList<Activity>();
	}
	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}
	public void removeActivity(Activity activity)
	{
		activityList.remove(activity);
	}
	public void removeSameActivity(Activity activity)
	{
		for (int i=0; i < activityList.size(); i++)
		{
			Activity oldActivity = activityList.get(i);
			
			// The match is by exact runtime class, so only the first earlier instance of that
			// class is removed and finished, and the break stops the loop right after the list
			// changes.
			if (oldActivity.getClass() == activity.getClass())
			{
				activityList.remove(oldActivity);
				oldActivity.finish();
				break;
			}
		}
	}
	public void openActivity()
	{
		long time = System.currentTimeMillis();
		if (time - lastActiveTime > 3000)
		{
			needToReload = true;
		}
	}
	public void closeActivity()
	{
		lastActiveTime = System.currentTimeMillis();
	}
	public boolean getNeedToReload()
	{
		boolean need = false;
		if (needToReload)
		{
			need = true;
			needToReload = false;
		}
		return need;
	}
	public void resetNeedToReload()
	{
		needToReload = false;
	}
	public void setNeedToReload()
	{
		needToReload = true;
	}
}
