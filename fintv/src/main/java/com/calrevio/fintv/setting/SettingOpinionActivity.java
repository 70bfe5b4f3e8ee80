/*
 * Shows the opinion screen by setting its layout after BaseActivity's own onCreate runs.
 */
package com.calrevio.fintv.setting;

import android.os.Bundle;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

public class SettingOpinionActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_opinion_activity);
	}
}
