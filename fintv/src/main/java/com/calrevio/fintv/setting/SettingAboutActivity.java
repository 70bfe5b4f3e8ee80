/*
 * Builds the about screen once in onCreate. Settings are read a single time for the skin, the
 * title language and the text size. The name and version come from resources and the package
 * manager, and the back button finishes the activity, so a setting changed while this screen is
 * open shows only when it is created again.
 */
package com.calrevio.fintv.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;

/**
 * About screen: the app's name and version, in the skin and text size of the disclaimer screen.
 */
public class SettingAboutActivity extends BaseActivity {

	private ViewGroup mainBG;
	private TextView settingTitleLabel, textView1, textView2;
	private Button settingBackBtn;

	private AppSetting appSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_activity);

		appSetting = AppSetting.getSetting(this);

		mainBG = (ViewGroup) findViewById(R.id.mainBG);
		mainBG.setBackgroundResource(appSetting.getSkinRes());

		settingTitleLabel = (TextView) findViewById(R.id.settingTitleLabel);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		settingBackBtn = (Button) findViewById(R.id.settingBackBtn);

		// Only the traditional-Chinese value picks the _chi title; every other language value,
		// including one this check doesn't know, falls through to the _cn string.
		if(appSetting.getLanguage() == AppSetting.LANGUAGE.TRADITIONAL_CHINESE.ordinal())
			settingTitleLabel.setText(R.string.about_finTV_chi);
		else
			settingTitleLabel.setText(R.string.about_finTV_cn);

		textView1.setText(R.string.app_name);
		try {
			// Shown as versionName(versionCode), as on the settings screen.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName 1.2 and versionCode 5 give the format argument "1.2(5)".
			textView2.setText(getString(R.string.about_version, pinfo.versionName + "(" + pinfo.versionCode + ")"));
		} catch (PackageManager.NameNotFoundException e) {
			// When the lookup fails, textView2 keeps the text the layout gave it; the exception is
			// only printed.
			e.printStackTrace();
		}

		settingBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Resources res = getResources();
		// Any value other than NORMAL or LARGE keeps the sizes of the layout.
		if(appSetting.getTextSize() == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX; setting
			// it in sp would scale it a second time.
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.setting_about_textsize_small));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.setting_about_textsize_small));
		} else if(appSetting.getTextSize() == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.setting_about_textsize_large));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.setting_about_textsize_large));
		}
	}
}
