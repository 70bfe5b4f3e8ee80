/*
 * Runs the settings screen: it loads the stored app settings, shows them as highlighted buttons
 * and a Wi-Fi switch, and lets the user change language, text size and the Wi-Fi-only flag, open
 * sub-screens, or clear cached data. onCreate copies the stored values twice: into org fields that
 * restoreSetting writes back, and into temp fields that onClick edits. Each toggle in onClick
 * writes all three temp values to AppSetting and commits at once, so Back and Done only close the
 * activity. onCreateView also queues a network request for suggested apps; its reply arrives in
 * didCompleteNetworkJob and initAppList renders it.
 */
package com.calrevio.fintv.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevio.fintv.R;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.setting.AppSetting.LANGUAGE;
import com.calrevio.fintv.setting.AppSetting.TEXTSIZE;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.FileCache;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;
import com.calrevio.fintv.tools.JSONParser;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.video.VideoHistoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingFragment extends Fragment implements NetworkInterface, View.OnClickListener
{
	/**
	 * Settings object taken from the activity in onCreate; every stored value this screen reads or
	 * writes goes through it.
	 */
	private AppSetting appSetting;

	private ViewGroup mainBG;
	/**
	 * Labels restyled by initTextSize and relabelled by changeLanguage. settingTitleLabel only
	 * gets new text, and the two setting14 labels only get a new size.
	 */
	private TextView settingTitleLabel, setting02ViewLabel, setting03ViewLabel, setting02_Label, setting03_Label, setting04_Label, setting05_Label, setting06_Label, setting07_Label, 
						setting08ViewLabel, setting09_Label, setting10_Label, setting11_Label, setting12_Label, setting13_Label, 
						setting14_Label_1, setting14_Label_2;
	/**
	 * Container that initAppList empties and refills with one row per suggested app.
	 */
	private LinearLayout appSuggestionView;

	/**
	 * onClick tells these controls apart by reference, so each one must be the exact view found in
	 * onCreateView.
	 */
	private ImageButton settingBackBtn, settingDoneBtn, langTCBtn, langSCBtn, onlyWifiSwitch, textSizeNormalBtn, textSizeLargeBtn;
	private View setting02View, setting06View, setting07View, setting09View, setting10View, setting11View, setting12View, setting13View;

	/**
	 * Parsed suggestion list; initAppList reads the "name", "icon" and "location" keys of each
	 * map.
	 */
	private ArrayList<HashMap<String, Object>> appList;

	private ImageLoader imageLoader;
	/**
	 * Icon size in pixels, computed once in onCreate.
	 */
	private int imageViewPX;

	/**
	 * Snapshot of the stored values taken in onCreate; restoreSetting writes these back.
	 */
	public int orgLanguage, orgTextSize, orgSkin;
	public boolean orgOnlyWorkOnWifi;

	/**
	 * Working values edited by onClick; they decide which buttons are highlighted and what gets
	 * committed.
	 */
	public int tempLanguage, tempTextSize;
	public boolean tempOnlyWorkOnWifi;

	/**
	 * Sizes already in pixels, so they are applied with COMPLEX_UNIT_PX to avoid scaling them a
	 * second time.
	 */
	private float normalFontSize, largeFontSize;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		appSetting = AppSetting.getSetting(getActivity());

		imageLoader = ImageLoader.getInstance(getActivity());
		// Converts 150 dp to pixels for the current screen density: a density of 2.0 gives 300 px
		// and 1.5 gives 225 px. The cast truncates any fraction.
		imageViewPX =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,  getActivity().getResources().getDisplayMetrics());

		orgLanguage = appSetting.getLanguage();
		orgTextSize = appSetting.getTextSize();
		orgSkin = appSetting.getSkin();
		orgOnlyWorkOnWifi = appSetting.getIsOnlyWorkOnWifi();

		// Working copies start equal to the snapshot; restoreSetting compares orgLanguage with
		// tempLanguage to decide whether the locale must be reset.
		tempLanguage = appSetting.getLanguage();
		tempTextSize = appSetting.getTextSize();
		tempOnlyWorkOnWifi = appSetting.getIsOnlyWorkOnWifi();

		Resources res = getActivity().getResources();
		// getDimension returns the dimension resources already converted to pixels for this
		// display.
		normalFontSize = res.getDimension(R.dimen.setting_textsize_small);
		largeFontSize = res.getDimension(R.dimen.setting_textsize_large);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View v = inflater.inflate(R.layout.setting_fragment, container, false);

    	mainBG = (ViewGroup) v.findViewById(R.id.mainBG);
		// Skin background applied when the view is built; settingChange reapplies it later.
		mainBG.setBackgroundResource(appSetting.getSkinRes());

    	settingTitleLabel = (TextView) v.findViewById(R.id.settingTitleLabel);
    	setting02ViewLabel = (TextView) v.findViewById(R.id.setting02ViewLabel);
    	setting03ViewLabel = (TextView) v.findViewById(R.id.setting03ViewLabel);
    	setting02_Label = (TextView) v.findViewById(R.id.setting02_Label);
    	setting03_Label = (TextView) v.findViewById(R.id.setting03_Label);
    	setting04_Label = (TextView) v.findViewById(R.id.setting04_Label);
    	setting05_Label = (TextView) v.findViewById(R.id.setting05_Label);
    	setting06_Label = (TextView) v.findViewById(R.id.setting06_Label);
    	setting07_Label = (TextView) v.findViewById(R.id.setting07_Label);
    	setting08ViewLabel = (TextView) v.findViewById(R.id.setting08ViewLabel);
    	setting09_Label = (TextView) v.findViewById(R.id.setting09_Label);
    	setting10_Label = (TextView) v.findViewById(R.id.setting10_Label);
    	setting11_Label = (TextView) v.findViewById(R.id.setting11_Label);
    	setting12_Label = (TextView) v.findViewById(R.id.setting12_Label);
    	setting13_Label = (TextView) v.findViewById(R.id.setting13_Label);
    	setting14_Label_1 = (TextView) v.findViewById(R.id.setting14_Label_1);
    	setting14_Label_2 = (TextView) v.findViewById(R.id.setting14_Label_2);
    	appSuggestionView = (LinearLayout) v.findViewById(R.id.appSuggestionView);

    	settingBackBtn = (ImageButton) v.findViewById(R.id.settingBackBtn);
    	settingDoneBtn = (ImageButton) v.findViewById(R.id.settingDoneBtn);
    	langTCBtn = (ImageButton) v.findViewById(R.id.langTCBtn);
    	langSCBtn = (ImageButton) v.findViewById(R.id.langSCBtn);
    	onlyWifiSwitch = (ImageButton) v.findViewById(R.id.onlyWifiSwitch);
    	textSizeNormalBtn = (ImageButton) v.findViewById(R.id.textSizeNormalBtn);
    	textSizeLargeBtn = (ImageButton) v.findViewById(R.id.textSizeLargeBtn);

    	setting02View = v.findViewById(R.id.setting02View);
    	setting06View = v.findViewById(R.id.setting06View);
    	setting07View = v.findViewById(R.id.setting07View);
    	setting09View = v.findViewById(R.id.setting09View);
    	setting10View = v.findViewById(R.id.setting10View);
    	setting11View = v.findViewById(R.id.setting11View);
    	setting12View = v.findViewById(R.id.setting12View);
    	setting13View = v.findViewById(R.id.setting13View);
    	
    	// Fills the version labels. For example, versionName "2.1" with versionCode 15 gives the
    	// about-title string plus " v2.1", and "2.1(15)". If the package lookup fails, both labels
    	// keep their layout text.
    	try 
    	{
			PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = pinfo.versionName;
			int versionCode = pinfo.versionCode;

			String titleName = getString(R.string.about_finTV) + " v" + versionName;
			setting11_Label.setText(titleName);
			setting14_Label_2.setText(versionName+"("+versionCode+")");
		} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
			e.printStackTrace();
		}

    	// Requests the suggested-app list; the tag lets the two callbacks recognise this reply. A
    	// new request is queued each time the view is created.
    	NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.APP_SUGGESTION();
		job.networkInterface = this;
		job.tag = NetworkAddress.APP_SUGGESTION_TAG;

		NetworkManager nm = NetworkManager.getInstance(getActivity());
		nm.addJob(job);
		
		// Every control shares the single onClick below, which dispatches by view identity.
		settingBackBtn.setOnClickListener(this);
		settingDoneBtn.setOnClickListener(this);
		langTCBtn.setOnClickListener(this);
		langSCBtn.setOnClickListener(this);
		onlyWifiSwitch.setOnClickListener(this);
		textSizeNormalBtn.setOnClickListener(this);
		textSizeLargeBtn.setOnClickListener(this);
		setting02View.setOnClickListener(this);
		setting06View.setOnClickListener(this);
		setting07View.setOnClickListener(this);
		setting09View.setOnClickListener(this);
		setting10View.setOnClickListener(this);
		setting11View.setOnClickListener(this);
		setting12View.setOnClickListener(this);
		setting13View.setOnClickListener(this);

		// A stored language matching neither constant leaves both buttons with their layout
		// backgrounds.
		if(tempLanguage == LANGUAGE.TRADITIONAL_CHINESE.ordinal())
		{
			langTCBtn.setBackgroundResource(R.drawable.setting_lang_tw_hightlight);
			langSCBtn.setBackgroundResource(R.drawable.setting_lang_cn);
		}
		else if(tempLanguage == LANGUAGE.SIMPLIFIED_CHINESE.ordinal())
		{
			langTCBtn.setBackgroundResource(R.drawable.setting_lang_tw);
			langSCBtn.setBackgroundResource(R.drawable.setting_lang_cn_hightlight);
		}

		if(tempOnlyWorkOnWifi)
			onlyWifiSwitch.setBackgroundResource(R.drawable.switch_on);
		else
			onlyWifiSwitch.setBackgroundResource(R.drawable.switch_off);

		// Must run after the label lookups above, because initTextSize sets the size on those
		// fields.
		initTextSize();

        return v;
    }


	/**
	 * Highlights the button for tempTextSize and sets sixteen labels to the matching pixel size. A
	 * value matching neither constant changes nothing.
	 */
	private void initTextSize()
	{
		if(tempTextSize == TEXTSIZE.NORMAL.ordinal())
		{
			textSizeNormalBtn.setBackgroundResource(R.drawable.setting_textsize_normal_hightlight);
			textSizeLargeBtn.setBackgroundResource(R.drawable.setting_textsize_large);

			setting02ViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting03ViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting02_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting03_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting04_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting05_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting06_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting07_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting08ViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting09_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting10_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting11_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting12_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting13_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting14_Label_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			setting14_Label_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		}
		else if(tempTextSize == TEXTSIZE.LARGE.ordinal())
		{
			textSizeNormalBtn.setBackgroundResource(R.drawable.setting_textsize_normal);
			textSizeLargeBtn.setBackgroundResource(R.drawable.setting_textsize_large_hightlight);

			setting02ViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting03ViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting02_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting03_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting04_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting05_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting06_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting07_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting08ViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting09_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting10_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting11_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting12_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting13_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting14_Label_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			setting14_Label_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}
	}

	/**
	 * Rebuilds the suggestion rows from appList. It empties the container first, so a second reply
	 * replaces the rows instead of adding to them. It needs appList and the activity to be
	 * non-null, and its caller checks the activity.
	 */
	private void initAppList()
	{
		appSuggestionView.removeAllViews();

		for(int i=0;i<appList.size();i++)
		{
			HashMap<String, Object> app = appList.get(i);

			// Inflated without a parent; addView at the end of the loop gives the row its layout
			// params.
			View view = getActivity().getLayoutInflater().inflate(R.layout.setting_suggestion_listitem, null);

			ImageView suggestionImageView = (ImageView) view.findViewById(R.id.suggestionImageView);
			TextView suggestionLabel = (TextView) view.findViewById(R.id.suggestionLabel);

			suggestionLabel.setText((String)app.get("name"));

			DownloadBitmap downloadBitmap01 = new DownloadBitmap();
			downloadBitmap01.Url = app.get("icon").toString().trim();
			downloadBitmap01.imageview = suggestionImageView;
			downloadBitmap01.imageSize = imageViewPX;

			// Hands the image loader the URL, the target view and the pixel size computed in
			// onCreate.
			imageLoader.DisplayImage(downloadBitmap01);

			// The tag carries the row's map, so the listener reads the location of whichever row
			// was tapped.
			view.setTag(app);
			view.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The stored location is parsed as a URI and opened with ACTION_VIEW.
					Uri uri = Uri.parse(((HashMap<String, Object>)v.getTag()).get("location").toString());
					// If no installed app handles the location URI, the tap does nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			appSuggestionView.addView(view);
		}
	}

	/**
	 * Reapplies the background for the currently stored skin, for example after the skin screen
	 * changed it.
	 */
	public void settingChange()
	{
		mainBG.setBackgroundResource(appSetting.getSkinRes());
	}

	/**
	 * Reads the language from AppSetting, not from tempLanguage, so callers must store the new
	 * language first. Any value other than traditional Chinese gets the simplified strings.
	 */
	public void changeLanguage()
	{
		if(appSetting.getLanguage() == LANGUAGE.TRADITIONAL_CHINESE.ordinal())
		{
			settingTitleLabel.setText(R.string.Setting_chi);
			setting02ViewLabel.setText(R.string.personAccount_chi);
	    	setting03ViewLabel.setText(R.string.systemSetting_chi);
	    	setting02_Label.setText(R.string.manageAccount_chi);
	    	setting03_Label.setText(R.string.language_chi);
	    	setting04_Label.setText(R.string.only_wifi_chi);
	    	setting05_Label.setText(R.string.text_size_chi);
	    	setting06_Label.setText(R.string.choose_skin_chi);
	    	setting07_Label.setText(R.string.clear_cache_chi);
	    	setting08ViewLabel.setText(R.string.app_recommend_chi);
	    	setting09_Label.setText(R.string.advertising_inquiry_chi);
	    	setting10_Label.setText(R.string.submit_comments_chi);
	    	setting11_Label.setText(R.string.about_finTV_chi);
	    	setting12_Label.setText(R.string.whats_news_chi);
	    	setting13_Label.setText(R.string.disclaimer_chi);
		}
		else
		{
			settingTitleLabel.setText(R.string.Setting_cn);
			setting02ViewLabel.setText(R.string.personAccount_cn);
			setting03ViewLabel.setText(R.string.systemSetting_cn);
			setting02_Label.setText(R.string.manageAccount_cn);
			setting03_Label.setText(R.string.language_cn);
			setting04_Label.setText(R.string.only_wifi_cn);
			setting05_Label.setText(R.string.text_size_cn);
			setting06_Label.setText(R.string.choose_skin_cn);
			setting07_Label.setText(R.string.clear_cache_cn);
			setting08ViewLabel.setText(R.string.app_recommend_cn);
			setting09_Label.setText(R.string.advertising_inquiry_cn);
			setting10_Label.setText(R.string.submit_comments_cn);
			setting11_Label.setText(R.string.about_finTV_cn);
			setting12_Label.setText(R.string.whats_news_cn);
			setting13_Label.setText(R.string.disclaimer_cn);
		}
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) 
	{
		// A detached fragment has no activity, and both initAppList and the dialog need one, so
		// late replies are dropped.
		if(getActivity() == null)
			return;

		if(networkJob.tag.equals(NetworkAddress.APP_SUGGESTION_TAG))
		{
			// Replaces the previous list and then redraws the rows from it.
			appList = JSONParser.parserAppSuggestion(new String(networkJob.receiveData));

			initAppList();
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) 
	{
		if(getActivity() == null)
			return;

		if(networkJob.tag.equals(NetworkAddress.APP_SUGGESTION_TAG))
		{
			// Only a failed suggestion request shows the no-connection dialog; it is attached to
			// the child fragment manager with an empty tag.
			NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
			dialog.show(getChildFragmentManager(), "");
		}
	}

	/**
	 * Writes all four snapshot values back, commits them and broadcasts the change. The locale is
	 * reset only when the language was changed on this screen.
	 */
	private void restoreSetting()
	{
		appSetting.setLanguage(orgLanguage);
		appSetting.setIsOnlyWorkOnWifi(orgOnlyWorkOnWifi);
		appSetting.setTextSize(orgTextSize);
		appSetting.setSkin(orgSkin);

		// For example, if the screen opened in traditional Chinese and the user picked simplified,
		// this branch sets the zh_TW locale and LANG "Zhtw" again.
		if(orgLanguage != tempLanguage)
		{
			if(orgLanguage == LANGUAGE.TRADITIONAL_CHINESE.ordinal())
			{
				String selectLanguage = "zh";
				String country = "TW";
				Locale locale = new Locale(selectLanguage, country);
				Locale.setDefault(locale);
				// Updates the base context's resources so later string lookups use the restored
				// locale; Locale.setDefault also changes the process-wide default.
				Configuration config = getActivity().getBaseContext().getResources().getConfiguration();
				config.locale = locale;
				getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

				NetworkAddress.LANG = "Zhtw";
			}
			else
			{
				String selectLanguage = "zh";
				String country = "CN";
				Locale locale = new Locale(selectLanguage, country);
				Locale.setDefault(locale);
				Configuration config = getActivity().getBaseContext().getResources().getConfiguration();
				config.locale = locale;
				getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

				NetworkAddress.LANG = "Zhcn";
			}
		}

		appSetting.commit();

		// Sent after commit, so receivers of "APP_SETTING" see the restored stored values.
		getActivity().sendBroadcast(new Intent("APP_SETTING"));
	}

	boolean pressedBack = false;

	
	/**
	 * Only closes the host activity. Changes were already committed on each tap, so nothing is
	 * rolled back here.
	 */
	public void back()
	{
		getActivity().finish();
	}

	@Override
	public void onClick(View v) 
	{
		// Views are compared by reference, so only the exact stored instances match.
		if(v == settingBackBtn)
		{
			back();
		}
		else if(v == settingDoneBtn)
		{
			// Behaves the same as the back button: the activity finishes with the changes already
			// committed.
			getActivity().finish();
		}
		else if(v == langTCBtn)
		{
			tempLanguage = LANGUAGE.TRADITIONAL_CHINESE.ordinal();
			langTCBtn.setBackgroundResource(R.drawable.setting_lang_tw_hightlight);
			langSCBtn.setBackgroundResource(R.drawable.setting_lang_cn);

			// All three working values are written so that one commit stores the full state. The
			// language must be stored before changeLanguage runs, because changeLanguage reads it
			// from AppSetting.
			appSetting.setLanguage(tempLanguage);
			appSetting.setIsOnlyWorkOnWifi(tempOnlyWorkOnWifi);
			appSetting.setTextSize(tempTextSize);
			appSetting.commit();

			// Switches the process default locale and the base context's resource configuration to
			// zh_TW, so localized resources resolve in traditional Chinese.
			String selectLanguage = "zh";
			String country = "TW";
			Locale locale = new Locale(selectLanguage, country);
			Locale.setDefault(locale);
			Configuration config = getActivity().getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

			// LANG is a static field, so every later reader in the process sees the new code.
			NetworkAddress.LANG = "Zhtw";

			// The broadcast tells other components the settings changed; the labels on this screen
			// are then rewritten by changeLanguage.
			getActivity().sendBroadcast(new Intent("APP_SETTING"));
			changeLanguage();
		}
		else if(v == langSCBtn)
		{
			tempLanguage = LANGUAGE.SIMPLIFIED_CHINESE.ordinal();
			langTCBtn.setBackgroundResource(R.drawable.setting_lang_tw);
			langSCBtn.setBackgroundResource(R.drawable.setting_lang_cn_hightlight);

			appSetting.setLanguage(tempLanguage);
			appSetting.setIsOnlyWorkOnWifi(tempOnlyWorkOnWifi);
			appSetting.setTextSize(tempTextSize);
			appSetting.commit();

			// Same locale switch as the traditional button, but with country CN.
			String selectLanguage = "zh";
			String country = "CN";
			Locale locale = new Locale(selectLanguage, country);
			Locale.setDefault(locale);
			Configuration config = getActivity().getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

			NetworkAddress.LANG = "Zhcn";

			getActivity().sendBroadcast(new Intent("APP_SETTING"));

			changeLanguage();

		}
		else if(v == onlyWifiSwitch)
		{
			// Flips the working flag and swaps the switch image to match.
			if(tempOnlyWorkOnWifi)
			{
				tempOnlyWorkOnWifi = false;
				onlyWifiSwitch.setBackgroundResource(R.drawable.switch_off);
			}
			else
			{
				tempOnlyWorkOnWifi = true;
				onlyWifiSwitch.setBackgroundResource(R.drawable.switch_on);
			}

			// Stored and committed at once, like the other toggles.
			appSetting.setLanguage(tempLanguage);
			appSetting.setIsOnlyWorkOnWifi(tempOnlyWorkOnWifi);
			appSetting.setTextSize(tempTextSize);
			appSetting.commit();
		}
		else if(v == textSizeNormalBtn)
		{
			// initTextSize also resets these two backgrounds; its main job here is resizing the
			// labels.
			tempTextSize = TEXTSIZE.NORMAL.ordinal();
			textSizeNormalBtn.setBackgroundResource(R.drawable.setting_textsize_normal_hightlight);
			textSizeLargeBtn.setBackgroundResource(R.drawable.setting_textsize_large);

			appSetting.setLanguage(tempLanguage);
			appSetting.setIsOnlyWorkOnWifi(tempOnlyWorkOnWifi);
			appSetting.setTextSize(tempTextSize);
			appSetting.commit();

			initTextSize();
		}
		else if(v == textSizeLargeBtn)
		{
			tempTextSize = TEXTSIZE.LARGE.ordinal();
			textSizeNormalBtn.setBackgroundResource(R.drawable.setting_textsize_normal);
			textSizeLargeBtn.setBackgroundResource(R.drawable.setting_textsize_large_hightlight);

			appSetting.setLanguage(tempLanguage);
			appSetting.setIsOnlyWorkOnWifi(tempOnlyWorkOnWifi);
			appSetting.setTextSize(tempTextSize);
			appSetting.commit();

			initTextSize();
		}
		else if(v == setting02View)
		{
			// Sub-screens are started on top of this one, and this activity is not finished.
			Intent intent = new Intent();
			intent.setClass(getActivity(),SettingAccountActivity.class);
			startActivity(intent);
		}
		else if(v == setting06View)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(),SettingSkinActivity.class);
			startActivity(intent);
		}
		else if(v == setting07View)
		{
	    	// Clears the file cache and the news and video history without asking for
	    	// confirmation, then shows a short toast.
	    	FileCache fc = new FileCache(getActivity());
			fc.clear();

			NewsHistoryManager.getInstance().clear();
			VideoHistoryManager.getInstance().clear();

			Toast.makeText(getActivity(), getString(R.string.clear_cache_success), Toast.LENGTH_SHORT).show();
		}
		else if(v == setting09View)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(),SettingAdvActivity.class);
			startActivity(intent);

		}
		else if(v == setting10View)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(),SettingOpinionActivity.class);
			startActivity(intent);
		}
		else if(v == setting11View)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(),SettingAboutActivity.class);
			startActivity(intent);
		}
		else if(v == setting12View)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(),SettingTutorialActivity.class);
			startActivity(intent);
		}
		else if(v == setting13View)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(),SettingDisclaimerActivity.class);
			startActivity(intent);
		}
	}

}
