/*
 * Screen that shows the skin settings layout; anything beyond inflating it comes from
 * BaseActivity.
 */
package com.calrevio.fintv.setting;

import android.os.Bundle;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

public class SettingSkinActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_skin_activity);
	}
	
}
