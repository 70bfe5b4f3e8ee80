package com.calrevio.fintv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.MainActivity;
import com.calrevio.fintv.R;
import com.calrevio.fintv.category.AddCategoryActivity;
import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.stubs.StandIns;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The settings screen from the landing's bottom bar, and the language kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

	@Test
	@Config(qualifiers = "xhdpi")
	public void settingsWorkAndTheLanguageHoldsAfterANewStart() throws Exception {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// The landing's first load asks for the Zhtw list; that request is checked here so that
		// the Zhcn checks later count only what the language change brings.
		sent(StandIns.content, "list/Zhtw/programme.json", 1);
		Screen.waitUntil(() -> landing.findViewById(R.id.bottomBarSettingBtn) != null);
		landing.findViewById(R.id.bottomBarSettingBtn).performClick();
		// Under Robolectric the click only records the intent, so the settings screen is built
		// from it by hand and gets the same extras.
		Intent started = shadowOf(landing).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();

		// the stand-in's app suggestions, a tap opens the app's location
		LinearLayout apps = settings.findViewById(R.id.appSuggestionView);
		// The suggestions are not there at once, so the test waits for both rows before tapping
		// the second.
		Screen.waitUntil(() -> apps.getChildCount() == 2);
		apps.getChildAt(1).performClick();
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.calrevio.calculator", view.getDataString());
		// one that no installed app opens is let be
		shadowOf(settings.getApplication()).checkActivities(true);
		apps.getChildAt(1).performClick();
		shadowOf(settings.getApplication()).checkActivities(false);
		assertEquals("1.0(1)", text(settings, R.id.setting14_Label_2));

		// Wi-Fi only, off Wi-Fi (Robolectric's network is mobile): the landing's request for the new
		// language is refused with the Wi-Fi-only message
		settings.findViewById(R.id.onlyWifiSwitch).performClick();
		// The switch is turned on before the language button, so the landing's reload for Zhcn
		// meets the Wi-Fi-only rule while the emulated network is mobile.
		settings.findViewById(R.id.langSCBtn).performClick();
		assertEquals(settings.getString(R.string.Setting_cn), text(settings, R.id.settingTitleLabel));
		assertEquals(settings.getString(R.string.disclaimer_cn), text(settings, R.id.setting13_Label));
		// The language applies at once, without a restart: the labels, NetworkAddress.LANG and the
		// default Locale all change here.
		assertEquals("Zhcn", NetworkAddress.LANG);
		assertEquals(new Locale("zh", "CN"), Locale.getDefault());
		Screen.waitUntil(() -> landing.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof NoWifiDialog));
		// No request was made for the Zhcn list; the NoWifiDialog took its place.
		assertTrue(requests(StandIns.content, "list/Zhcn/programme.json").isEmpty());
		// The switch is turned back off before the new start, where the landing is expected to
		// fetch the Zhcn list.
		settings.findViewById(R.id.onlyWifiSwitch).performClick();

		// large text, in pixels (at xhdpi, scaled points would be twice as large): these labels and
		// the screens opened afterwards
		settings.findViewById(R.id.textSizeLargeBtn).performClick();
		// getDimension and getTextSize both give pixels; at xhdpi a size set in sp from the same
		// number would come out at twice this, so the 0.01 tolerance tells the two apart.
		float large = settings.getResources().getDimension(R.dimen.setting_textsize_large);
		assertEquals(large, ((TextView) settings.findViewById(R.id.setting05_Label)).getTextSize(), 0.01);
		settings.findViewById(R.id.setting13View).performClick();
		Activity disclaimer = Robolectric.buildActivity(SettingDisclaimerActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// The disclaimer screen, opened after the change, uses the about-screen large dimension,
		// not the settings one.
		float aboutLarge = settings.getResources().getDimension(R.dimen.setting_about_textsize_large);
		assertEquals(aboutLarge, ((TextView) disclaimer.findViewById(R.id.textView1)).getTextSize(), 0.01);

		// clear cache
		File cached = new File(settings.getCacheDir(), "cover.jpg");
		// A file made in the cache directory must be gone after the clear-cache row is tapped, and
		// the success toast must be the latest one.
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.setting07View).performClick();
		assertFalse(cached.exists());
		assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

		// a new start: the launcher loads the kept language, the landing and the categories follow it
		startStandIns();
		// As in AppSettingTest, startStandIns stands for a new process; MainActivity is built
		// first because the launcher is what must load the kept language.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Zhcn", NetworkAddress.LANG);
		Robolectric.buildActivity(LandingActivity.class).setup();
		sent(StandIns.content, "list/Zhcn/programme.json", 1);
		Robolectric.buildActivity(AddCategoryActivity.class).setup();
		assertNotNull(sent(StandIns.content, "list/Zhcn/category.json", 1));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
