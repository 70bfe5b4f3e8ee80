/*
 * Activity that only sets setting_adv_activity as its content view when created; any further
 * behaviour is inherited from BaseActivity.
 */
package com.calrevio.fintv.setting;

import android.os.Bundle;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

public class SettingAdvActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_adv_activity);
	}

}
