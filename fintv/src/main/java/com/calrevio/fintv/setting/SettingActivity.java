package com.calrevio.fintv.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

/**
 * Shell activity of the settings screen, whose content is the SettingFragment in setting_activity.
 * A settings change made elsewhere (the skin screen broadcasts "APP_SETTING") is shown here too.
 */
public class SettingActivity extends BaseActivity {

	private SettingFragment settingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		settingFragment = (SettingFragment)getSupportFragmentManager().findFragmentById(R.id.settingFragment);

		// Unregistered in onDestroy.
		registerReceiver(settingChangeReceiver, new IntentFilter("APP_SETTING"));
	}

	private BroadcastReceiver settingChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			settingFragment.settingChange();
		}
	};

	/**
	 * Also reached on return from the skin screen, so the chosen skin shows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		settingFragment.settingChange();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(settingChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		settingFragment.back();
	}
}
