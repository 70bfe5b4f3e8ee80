package com.calrevio.fintv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.tools.Network.NetworkAddress;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest extends AppTestBase {

	@Test
	public void settingsOutliveTheProcessAndTheLanguageIsAppliedAtLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppSetting setting = AppSetting.getSetting(context);
		setting.setLanguage(AppSetting.LANGUAGE.SIMPLIFIED_CHINESE.ordinal());
		setting.setTextSize(AppSetting.TEXTSIZE.LARGE.ordinal());
		setting.setSkin(AppSetting.SKIN.COLOR_3.ordinal());
		setting.setIsOnlyWorkOnWifi(true);
		// The values are committed before the restart, so the checks below read what was kept
		// rather than what the old instance holds in memory.
		setting.commit();

		startStandIns(); // a new process: the singletons cleared, NetworkAddress.LANG back to Zhtw
		AppSetting loaded = AppSetting.getSetting(context);
		// A different instance shows the values come from storage and not from the singleton built
		// before the restart.
		assertNotSame(setting, loaded);
		assertEquals(AppSetting.LANGUAGE.SIMPLIFIED_CHINESE.ordinal(), loaded.getLanguage());
		assertEquals(AppSetting.TEXTSIZE.LARGE.ordinal(), loaded.getTextSize());
		assertEquals(AppSetting.SKIN.COLOR_3.ordinal(), loaded.getSkin());
		assertTrue(loaded.getIsOnlyWorkOnWifi());
		// Between the restart and here, only getSetting and the getters run, so these three checks
		// show that loading the setting applied the language.
		assertEquals("Zhcn", NetworkAddress.LANG);
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
		assertEquals(Locale.SIMPLIFIED_CHINESE, context.getResources().getConfiguration().locale);
	}
}
