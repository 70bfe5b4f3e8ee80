/*
 * Tests that video and news read histories live through a restart and are emptied by the
 * cache-clearing setting. Ids are added through the managers' singletons. Leaving the app by back
 * press writes files to the cache folder, and startStandIns with a new LandingActivity plays a new
 * process start. read returns a history file's raw text for checks.
 */
package com.calrevio.fintv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.setting.SettingActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The read histories of videos (VideoHistoryManager) and news (NewsHistoryManager) across starts. */
@RunWith(RobolectricTestRunner.class)
public class VideoHistoryManagerTest extends AppTestBase {

	@Test
	public void keptAcrossStartsUntilTheCacheIsCleared() throws Exception {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		VideoHistoryManager.getInstance().add(20101);
		NewsHistoryManager.getInstance().add(10101);
		NewsHistoryManager.getInstance().add(10102);
		landing.onBackPressed(); // leaving the app
		// The news file holds the ids in the order added, separated by commas.
		assertEquals("10101,10102", read(landing, "newsHistory.txt"));

		startStandIns(); // a new process
		landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		assertTrue(VideoHistoryManager.getInstance().contains(20101));
		assertTrue(NewsHistoryManager.getInstance().contains(10102));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// After this setting is clicked, the video history file is left empty.
		settings.findViewById(R.id.setting07View).performClick();
		assertEquals("", read(landing, "videoHistory.txt"));
		startStandIns();
		Robolectric.buildActivity(LandingActivity.class).setup();
		// After the next start, neither history has its old ids.
		assertFalse(VideoHistoryManager.getInstance().contains(20101));
		assertFalse(NewsHistoryManager.getInstance().contains(10101));
	}

	/**
	 * The history files are read from the activity's cache folder.
	 */
	static String read(LandingActivity activity, String name) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getCacheDir(), name).toPath()));
	}
}
