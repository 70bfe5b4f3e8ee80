package com.calrevio.fintv.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calrevio.ams.AMSAdsView;
import com.calrevio.ams.Screen;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.category.AddCategoryActivity;
import com.calrevio.fintv.news.NewsActivity;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.SettingActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.video.VideoActivity;
import com.calrevio.fintv.widget.GabrielleViewFlipper;
import com.calrevio.stubs.StandInServer;
import com.calrevio.stubs.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The landing screen from the springboard's tap, against the content and ad stand-ins (six
 * default programmes, two of them fixed; 105 and 203 are the ones a user adds).
 */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest extends LandingTestBase {

	@Test
	public void tilesOfDefaultsAndFavouritesTurnPageBySwipe() {
		open(ALL_FAVOURITES);
		// The saved favourites are asked for in their order and left out of the defaults.
		assertEquals(Arrays.asList(ALL_FAVOURITES), ids(sent(StandIns.content, "/getProgramme/Zhtw/", 1).get(0)));
		closeAd();

		// Page 1: the two fixed programmes as tall tiles, then five of the favourites.
		View[] big = { tile("每日新聞"), tile("財經直播室") };
		assertTrue(big[0].getHeight() > tile("突發新聞").getHeight());
		assertTrue(big[1].getTop() > big[0].getTop());
		assertEquals(R.drawable.corner_news, typeCorner(big[0]));
		assertEquals(R.drawable.corner_video, typeCorner(big[1]));
		for (String title : new String[] { "突發新聞", "專題報導", "投資教室", "環球股市", "理財錦囊" }) {
			assertNotNull(title, tile(title));
		}
		assertNull(tile("名人專訪"));
		assertEquals("1", pageNumber().getText().toString());
		assertEquals(0xFF732C65, pageNumber().getCurrentTextColor());
		// The images rotate, and come from the stand-in.
		GabrielleViewFlipper images = images(big[0]);
		assertEquals(2, images.getChildCount());
		assertTrue(images.isFlipping());
		// photo.jpg (480x270) at the tile's width, in place of the 260x260 placeholder.
		Screen.waitUntil(() -> ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable())
				.getBitmap().getHeight() == 90);

		// An upward swipe turns to page 2: the last favourite and the add tile.
		touch(MotionEvent.ACTION_DOWN, 160, 380);
		touch(MotionEvent.ACTION_MOVE, 160, 360);
		touch(MotionEvent.ACTION_MOVE, 160, 100);
		touch(MotionEvent.ACTION_UP, 160, 100);
		assertEquals("2", pageNumber().getText().toString());
		assertNotNull(tile("名人專訪"));
		assertEquals(2, grid().getChildCount());
	}

	@Test
	public void tilesOpenTheirScreensAndTheAddResultReloads() {
		open();
		closeAd();
		ShadowActivity screen = shadowOf(landing);
		tap(tile("專題報導"));
		Intent news = screen.getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(103, news.getIntExtra("categoryID", 0));
		assertEquals("專題報導", news.getStringExtra("title"));
		assertEquals("feature_news", news.getStringExtra("type"));
		idle(1000);
		tap(tile("突發新聞"));
		Intent video = screen.getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(104, video.getIntExtra("categoryID", 0));
		assertEquals("breaking_news", video.getStringExtra("type"));
		idle(1000);

		// The add tile, last on the page; in that screen the user adds programme 105.
		tap(grid().getChildAt(7));
		ShadowActivity.IntentForResult add = screen.getNextStartedActivityForResult();
		assertEquals(AddCategoryActivity.class.getName(), add.intent.getComponent().getClassName());
		controller.pause();
		BookmarkManager.getInstance(landing).addFavouritCategory("105");
		screen.receiveResult(add.intent, 1, null);
		controller.resume();
		Screen.waitUntil(() -> data().size() == 9 && "add".equals(data().get(8).getType()));
		sent(StandIns.content, "/list/Zhtw/programme.json", 2);
		assertEquals(Arrays.asList("104", "103", "202", "102", "105"),
				ids(sent(StandIns.content, "/getProgramme/", 1).get(0)));
		// The reload shows the last page, where the add tile is.
		assertEquals("2", pageNumber().getText().toString());
	}

	@Test
	public void editModeReordersMovesBetweenPagesAndDeletes() {
		open(ALL_FAVOURITES);
		closeAd();
		int[] from = press(tile("理財錦囊"));
		assertTrue(grid().editMode);
		assertEquals(View.VISIBLE, tile("投資教室").getChildAt(1).getVisibility());
		assertFalse(images(tile("投資教室")).isFlipping());

		// Dropped on another movable tile, the two change places; the order is saved.
		int[] to = centre(tile("投資教室"));
		dragTo(from, to[0], to[1]);
		touch(MotionEvent.ACTION_UP, to[0], to[1]);
		assertEquals(Arrays.asList("104", "103", "105", "102", "202", "203"), favourites());
		assertEquals("[\"104\",\"103\",\"105\",\"102\",\"202\",\"203\"]",
				landing.getSharedPreferences("BOOKMARK", 0).getString("favouritCategory", null));
		assertEquals(from[1], centre(tile("投資教室"))[1]);

		// Held at the bottom edge, a tile goes to the next page; at the top edge, back.
		from = press(tile("投資教室"));
		dragTo(from, from[0], 460);
		touch(MotionEvent.ACTION_UP, from[0], 460);
		assertEquals("2", pageNumber().getText().toString());
		assertNotNull(tile("投資教室"));
		idle(1500);
		from = press(tile("投資教室"));
		dragTo(from, from[0], 30);
		touch(MotionEvent.ACTION_UP, from[0], 30);
		assertEquals("1", pageNumber().getText().toString());
		assertNotNull(tile("投資教室"));

		// The delete button removes a favourite; a tap leaves edit mode.
		tap(tile("專題報導").getChildAt(1));
		assertNull(tile("專題報導"));
		assertFalse(favourites().contains("103"));
		tap(tile("環球股市"));
		assertFalse(grid().editMode);
		assertEquals(View.INVISIBLE, tile("環球股市").getChildAt(1).getVisibility());
		assertTrue(images(tile("環球股市")).isFlipping());
		assertNull(shadowOf(landing).getNextStartedActivity());
		// Leaving the screen keeps the favourites in the order they now have.
		controller.pause();
		assertEquals(Arrays.asList("104", "202", "105", "102", "203"), favourites());
	}

	private static GabrielleViewFlipper images(View tile) {
		return (GabrielleViewFlipper) tile.findViewById(R.id.mainItemViewFlipper);
	}

	@Test
	public void bottomBarOpensSettingsAddSearchAndBookmarks() {
		open();
		closeAd();
		View page = fragment.flipView.getSelectedView();
		ShadowActivity screen = shadowOf(landing);
		tap(page.findViewById(R.id.bottomBarSettingBtn));
		assertEquals(SettingActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		idle(1000);
		tap(page.findViewById(R.id.bottomBarAddBtn));
		ShadowActivity.IntentForResult add = screen.getNextStartedActivityForResult();
		assertEquals(AddCategoryActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(0, add.requestCode);
		idle(1000);
		tap(page.findViewById(R.id.bottomBarBookmarkBtn));
		assertEquals(BookmarkActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		tap(page.findViewById(R.id.bottomBarSearchBtn));
		assertEquals(View.VISIBLE, search().getSearchVisibility());
	}

	private SearchFragment search() {
		return (SearchFragment) landing.getSupportFragmentManager().findFragmentById(R.id.searchFragment);
	}

	@Test
	public void fullScreenAdOnEntryThenTheHintForThreeSeconds() {
		open();
		AMSAdsView ad = (AMSAdsView) landing.findViewById(R.id.aMSBannerView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		StandInServer.Request asked = sent(StandIns.ads, "GetAdsInfo.php", 1).get(0);
		assertEquals("2", asked.params.get("type"));
		assertEquals("mobile_full_programlanding", asked.params.get("tags"));
		tap(adCloseButton());
		assertEquals(View.GONE, ad.getVisibility());
		View hint = landing.findViewById(R.id.tutorialLayout);
		// Half a second after the close; animation frames may take the clock a little further.
		idle(600);
		assertEquals(View.VISIBLE, hint.getVisibility());
		idle(1500);
		assertEquals(View.VISIBLE, hint.getVisibility());
		idle(2500);
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void reloadsAfterSettingsAndAbsenceBackClosesSearchThenLeaves() throws Exception {
		open();
		closeAd();
		// The settings screen stores Simplified Chinese and the blue skin, then tells the app.
		AppSetting setting = AppSetting.getSetting(landing);
		setting.setLanguage(AppSetting.LANGUAGE.SIMPLIFIED_CHINESE.ordinal());
		setting.setSkin(AppSetting.SKIN.COLOR_2.ordinal());
		setting.commit();
		NetworkAddress.LANG = "Zhcn";
		landing.sendBroadcast(new Intent("APP_SETTING"));
		Screen.waitUntil(() -> tile("每日新闻") != null);
		assertEquals(0xFF292D6E, pageNumber().getCurrentTextColor());
		assertEquals(R.drawable.bg_blue, shadowOf(fragment.flipView.getSelectedView().getBackground()).getCreatedFromResId());

		// Back after more than 3 s away: the tiles are asked for again.
		controller.pause();
		Thread.sleep(3100);
		controller.resume();
		sent(StandIns.content, "/list/Zhcn/programme.json", 2);

		NewsHistoryManager.getInstance().add(10101);
		tap(fragment.flipView.getSelectedView().findViewById(R.id.bottomBarSearchBtn));
		landing.onBackPressed();
		idle(1000);
		assertEquals(View.GONE, search().getSearchVisibility());
		assertFalse(landing.isFinishing());
		landing.onBackPressed();
		assertTrue(landing.isFinishing());
		assertEquals("10101", new String(Files.readAllBytes(new File(landing.getCacheDir(), "newsHistory.txt").toPath())));
	}

	private static int typeCorner(View tile) {
		return shadowOf(tile.findViewById(R.id.mainItemTypeImage).getBackground()).getCreatedFromResId();
	}

	/** The ids a request asked for (id[0], id[1], ...). */
	private static ArrayList<String> ids(StandInServer.Request request) {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; request.params.containsKey("id[" + i + "]"); i++) {
			ids.add(request.params.get("id[" + i + "]"));
		}
		return ids;
	}
}
