/*
 * Tests LandingFragment after the full open() path of LandingTestBase. Most tests then hand the
 * fragment a programme list directly through didCompleteNetworkJob, as if the server had replied,
 * and read the adapter's data as id:type strings. The rest change the network or the domain before
 * the screen opens to reach the failure paths, touch the hint overlay, or hold a tile at the
 * bottom edge.
 */
package com.calrevio.fintv.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.R;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkJob;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The landing fragment's rules: order of the tiles, the add tile, the hint, turning with a tile. */
@RunWith(RobolectricTestRunner.class)
public class LandingFragmentTest extends LandingTestBase {

	/** A programme list as the server would send it, handled as its reply. */
	private void reply(String... programmes) {
		NetworkJob job = new NetworkJob();
		// The default-programme tag makes the fragment treat the bytes as the programme list. The
		// body is a JSON array built from the given objects.
		job.tag = NetworkAddress.DEFAULT_PROGRAMME_TAG;
		job.receiveData = ("[" + String.join(",", programmes) + "]").getBytes();
		fragment.didCompleteNetworkJob(job);
	}

	/**
	 * Position 1 marks a fixed programme; order sorts programmes within their group.
	 */
	private static String programme(int id, String type, int position, int order) {
		return "{\"id\":" + id + ",\"categoryId\":1,\"title\":\"P" + id + "\",\"type\":\"" + type
				+ "\",\"position\":" + position + ",\"order\":" + order + "}";
	}

	/** id:type of each tile's programme, in the order of the tiles. */
	private ArrayList<String> tiles() {
		ArrayList<String> tiles = new ArrayList<String>();
		for (Program program : data()) {
			tiles.add(program.getID() + ":" + program.getType());
		}
		return tiles;
	}

	@Test
	public void fixedFirstThenByOrderWithBreakingNewsFirstAmongTheSmallTiles() {
		open();
		// Fixed 5 (order 4) comes before fixed 3 (order 5), and 5 fills the third slot again.
		// Among the movable programmes, breaking news 4 (order 3) goes ahead of 2 (order 1) and 1
		// (order 2). The add tile ends the list with ID 0.
		reply(programme(1, "news", 0, 2), programme(2, "video", 0, 1), programme(3, "news", 1, 5),
				programme(4, "breaking_news", 0, 3), programme(5, "news", 1, 4));
		assertEquals(Arrays.asList("5:news", "3:news", "5:news", "4:breaking_news", "2:video", "1:news", "0:add"),
				tiles());
	}

	@Test
	public void aFixedBreakingNewsKeepsItsPlace() {
		open();
		// Breaking news that is fixed stays in the second fixed slot rather than moving ahead
		// among the small tiles.
		reply(programme(1, "news", 1, 1), programme(4, "breaking_news", 1, 2), programme(2, "video", 0, 1));
		assertEquals(Arrays.asList("1:news", "4:breaking_news", "1:news", "2:video", "0:add"), tiles());
	}

	@Test
	public void blankFixedTilesMakeUpForMissingFixedProgrammes() {
		open();
		// With only one fixed programme, the slots around it hold blank programmes: ID 0 and an
		// empty type.
		reply(programme(2, "video", 0, 1), programme(1, "news", 1, 2));
		assertEquals(Arrays.asList("0:", "1:news", "0:", "2:video", "0:add"), tiles());
	}

	@Test
	public void whenFavouritesFailTheAddTileIsNoFavourite() {
		// The programme list's address was fixed at start; the favourites are asked where the
		// domain is now, where nothing answers.
		String domain = NetworkAddress.DOMAIN;
		NetworkAddress.DOMAIN = "http://127.0.0.1:1/";
		try {
			open("105");
		} finally {
			NetworkAddress.DOMAIN = domain;
		}
		closeAd();
		// Only the fixed defaults and the add tile are shown; no movable programme fills in for
		// the favourite that failed to load.
		assertEquals(Arrays.asList("101:news", "201:video", "101:news", "0:add"), tiles());
		controller.pause();
		// After the pause the saved list is empty, so 105 was not kept.
		assertEquals(Arrays.asList(), favourites());
	}

	@Test
	public void withNoNetworkTheNoConnectionDialogClosesTheScreen() {
		Application app = RuntimeEnvironment.getApplication();
		AppSetting.getSetting(app).setIsOnlyWorkOnWifi(true);
		// Robolectric's network has mobile data and no Wi-Fi; here there is neither.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Built directly instead of through open(), because the screen is expected to stop at the
		// dialog.
		landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		fragment = (LandingFragment) landing.getSupportFragmentManager().findFragmentById(R.id.landingFragment);
		Screen.waitUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("") instanceof NoConnectionDialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks already due on the main looper, so the finish caused by the button goes
		// through.
		idle(0);
		assertTrue(landing.isFinishing());
	}

	@Test
	public void theHintHidesOnATouch() {
		open();
		tap(adCloseButton());
		// The hint shows half a second after the ad closes.
		idle(600);
		View hint = landing.findViewById(R.id.tutorialLayout);
		assertEquals(View.VISIBLE, hint.getVisibility());
		tap(hint);
		// The tap hides the hint well before its three seconds are up.
		idle(600);
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void aTileHeldAtTheBottomTurnsNoPageWhenTheNextHoldsOnlyTheAddTile() {
		// The two fixed programmes and these five favourites fill page 1, so page 2 holds only the
		// add tile.
		open("104", "103", "202", "102", "105");
		closeAd();
		int[] from = press(tile("理財錦囊"));
		dragTo(from, from[0], 460);
		touch(MotionEvent.ACTION_UP, from[0], 460);
		assertEquals("1", pageNumber().getText().toString());
		// The page stays 1 and the saved order is unchanged.
		assertEquals(Arrays.asList("104", "103", "202", "102", "105"), favourites());
	}
}
