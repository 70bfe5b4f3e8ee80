/*
 * On creation it only sets setting_disclaimer_activity as its content view; any other screen
 * behaviour is inherited from BaseActivity.
 */
package com.calrevio.fintv.setting;

import android.os.Bundle;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

/**
 * 免責聲明
 */
public class SettingDisclaimerActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_disclaimer_activity);
	}
}
