package com.calrevio.fintv.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.calrevio.fintv.R;
import com.calrevio.fintv.tools.Network.NetworkAddress;

import java.util.Locale;

/**
 * Process-wide settings, kept in the "SETTING" preferences file (not in the cache directory, which
 * "clear cache" empties). Readers use the public fields directly, so every setter writes them. The
 * enum values are stored as their ordinals.
 */
public class AppSetting {

	public static enum LANGUAGE {
		TRADITIONAL_CHINESE, SIMPLIFIED_CHINESE
	}

	public static enum TEXTSIZE {
		NORMAL, LARGE
	}

	public static enum SKIN {
		COLOR_1, COLOR_2, COLOR_3
	}

	/**
	 * Ids of the share services. Placeholders: put the ids of the app's own accounts here.
	 */
	public static final String facebook_appid = "YOUR_FACEBOOK_APP_ID";
	public static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String twitter_Consumer_secret = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String twitter_callback_url = "YOUR_TWITTER_CALLBACK_URL";
	public static final String qq_redirect_url = "YOUR_QQ_WEIBO_REDIRECT_URL";
	public static final String qq_weibo_app_key = "YOUR_QQ_WEIBO_APP_KEY";
	public static final String qq_weibo_app_secret = "YOUR_QQ_WEIBO_APP_SECRET";
	public static final String linkedin_key = "YOUR_LINKEDIN_KEY";
	public static final String linkedin_secret = "YOUR_LINKEDIN_SECRET";
	public static final String linkedin_callback_url = "YOUR_LINKEDIN_CALLBACK_URL";
	public static final String wechat_appid = "YOUR_WECHAT_APP_ID";

	private static AppSetting appSetting;
	private static String SETTING = "SETTING";
	private SharedPreferences settings;

	/**
	 * True until the first-run tutorial has been left.
	 */
	public boolean firstInit = true;
	public int language = LANGUAGE.TRADITIONAL_CHINESE.ordinal();
	public int textSize = TEXTSIZE.NORMAL.ordinal();
	public int skin = SKIN.COLOR_1.ordinal();
	public boolean onlyWorkOnWifi = false;

	/**
	 * The first call loads the stored values and applies the stored language to the resources of
	 * the given context and to NetworkAddress.LANG. Later calls return the same instance.
	 */
	public static AppSetting getSetting(Context context) {
		if(appSetting == null) {
			appSetting = new AppSetting(context);
			appSetting.applyLanguage(context);
		}
		return appSetting;
	}

	private AppSetting(Context context) {
		settings = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		firstInit = settings.getBoolean("firstInit", firstInit);
		language = settings.getInt("language", language);
		textSize = settings.getInt("textSize", textSize);
		skin = settings.getInt("skin", skin);
		onlyWorkOnWifi = settings.getBoolean("onlyWorkOnWifi", onlyWorkOnWifi);
	}

	/**
	 * Same switch as SettingFragment makes when the language button is pressed.
	 */
	private void applyLanguage(Context context) {
		Locale locale;
		if(language == LANGUAGE.TRADITIONAL_CHINESE.ordinal()) {
			locale = new Locale("zh", "TW");
			NetworkAddress.LANG = "Zhtw";
		} else {
			locale = new Locale("zh", "CN");
			NetworkAddress.LANG = "Zhcn";
		}
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public void commit() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("firstInit", firstInit);
		editor.putInt("language", language);
		editor.putInt("textSize", textSize);
		editor.putInt("skin", skin);
		editor.putBoolean("onlyWorkOnWifi", onlyWorkOnWifi);
		editor.commit();
	}

	/**
	 * Saved at once: its caller commits nothing.
	 */
	public void setFirstInit(boolean firstInit) {
		this.firstInit = firstInit;
		settings.edit().putBoolean("firstInit", firstInit).commit();
	}

	public boolean getFirstInit() { return firstInit; }

	public void setLanguage(int language) { this.language = language; }

	public int getLanguage() { return language; }

	public void setTextSize(int textSize) { this.textSize = textSize; }

	public int getTextSize() { return textSize; }

	public void setSkin(int skin) { this.skin = skin; }

	public int getSkin() { return skin; }

	public void setIsOnlyWorkOnWifi(boolean onlyWorkOnWifi) { this.onlyWorkOnWifi = onlyWorkOnWifi; }

	public boolean getIsOnlyWorkOnWifi() { return onlyWorkOnWifi; }

	/**
	 * Full-screen background of the current skin.
	 */
	public int getSkinRes() {
		if(skin == SKIN.COLOR_2.ordinal())
			return R.drawable.bg_blue;
		else if(skin == SKIN.COLOR_3.ordinal())
			return R.drawable.bg_green;
		return R.drawable.bg_purple;
	}

	/**
	 * Search bar background of the current skin.
	 */
	public int getSearchSkinRes() {
		if(skin == SKIN.COLOR_2.ordinal())
			return R.drawable.search_bg_blue;
		else if(skin == SKIN.COLOR_3.ordinal())
			return R.drawable.search_bg_green;
		return R.drawable.search_bg_purple;
	}
}
