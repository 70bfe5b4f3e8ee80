/*
 * Screen that shows the bookmark layout: on create it calls ActivityManager's removeSameActivity
 * and then addActivity with itself, and on destroy it calls removeActivity, so its registration
 * lasts as long as the activity does.
 */
package com.calrevio.fintv.bookmark;

import android.os.Bundle;
import android.util.Log;

import com.calrevio.fintv.ActivityManager;
import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

public class BookmarkActivity extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().removeSameActivity(this);
		ActivityManager.getInstance().addActivity(this);
		Log.i("BookmarkActivity", " BookmarkActivity start");
        setContentView(R.layout.bookmark_activity);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	ActivityManager.getInstance().removeActivity(this);
    }
    

}
