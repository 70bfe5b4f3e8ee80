/*
 * Drives AddCategoryActivity as the landing's bottom bar opens it for a result. The tutorial
 * overlay hides after a delay, and a four-row category list opens a programme list in which taps
 * toggle favourites saved to the BOOKMARK preferences. Back steps out, and Enter finishes with
 * result 1 so that the landing reloads. open records the Intent the activity was started with,
 * which is passed back when the result is delivered. Other cases check row text sizes at xhdpi and
 * that a network failure reported after the activity is destroyed is handled without throwing.
 */
package com.calrevio.fintv.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.stubs.StandIns;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Add category from the landing's bottom bar, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddCategoryActivityTest extends AppTestBase {

	@Test
	public void favouritesAreToggledAndEnterReloadsTheLanding() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Starting with one favourite makes the landing send a programme request, which the test
		// waits for before opening the screen.
		app.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).edit().putString("favouritCategory", "[\"102\"]").commit();
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		sent(StandIns.content, "getProgramme/Zhtw/", 1);

		// Back from a category returns to the categories, Back there leaves without a result
		Activity adding = open(landing);
		View overlay = adding.findViewById(R.id.tutorialLayout);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// idleFor advances the paused main looper's clock, and by 4000 ms the overlay must have
		// hidden itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(View.GONE, overlay.getVisibility());
		ListView categories = adding.findViewById(R.id.addcategoryListView);
		// The count and the child count both reach four once the rows are laid out. Rows 0 and 2
		// carry the headers of the news and video groups.
		Screen.waitUntil(() -> categories.getCount() == 4 && categories.getChildCount() == 4);
		assertEquals(adding.getString(R.string.News), header(categories, 0));
		assertEquals(adding.getString(R.string.video_1), header(categories, 2));
		ListView programmes = tapCategory(adding, categories, 0, "市場新聞");
		// Row 0 of the programme list has no add icon, and tapping it does not change that.
		assertEquals(View.INVISIBLE, programmes.getChildAt(0).findViewById(R.id.addcategoryListitemAddIcon).getVisibility());
		assertEquals(R.drawable.addcategory_done_btn, icon(programmes, 1));
		tap(programmes, 0);
		assertEquals(View.INVISIBLE, programmes.getChildAt(0).findViewById(R.id.addcategoryListitemAddIcon).getVisibility());
		// Row 1 starts marked done, as a favourite. The tap turns it back to the add icon and
		// drops it, which is why only "105" is stored later.
		tap(programmes, 1);
		assertEquals(R.drawable.category_add, icon(programmes, 1));
		// The first Back leaves the programme list: the title returns to the add-category text and
		// Enter shows again. The list itself is gone only after a further 300 ms.
		adding.onBackPressed();
		assertEquals(adding.getString(R.string.add_category), text(adding, R.id.addCategoryTitleLabel));
		assertEquals(View.VISIBLE, adding.findViewById(R.id.addCategoryEnterBtn).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, programmes.getVisibility());
		// The second Back finishes with RESULT_CANCELED, so the landing has nothing to reload.
		adding.onBackPressed();
		assertTrue(adding.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(adding).getResultCode());

		// a favourite added is kept, and Enter makes the landing reload with it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// A fresh bottom-bar click builds a new AddCategoryActivity, which reads the favourites
		// written in the first round.
		adding = open(landing);
		ListView categories2 = adding.findViewById(R.id.addcategoryListView);
		Screen.waitUntil(() -> categories2.getChildCount() == 4);
		programmes = tapCategory(adding, categories2, 1, "專題");
		// Row 2 of the second category starts with the add icon. The tap saves it at once, before
		// Enter is pressed.
		assertEquals(R.drawable.category_add, icon(programmes, 2));
		tap(programmes, 2);
		assertEquals(R.drawable.addcategory_done_btn, icon(programmes, 2));
		assertEquals("[\"105\"]", app.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).getString("favouritCategory", null));
		adding.findViewById(R.id.addCategoryEnterBtn).performClick();
		assertTrue(adding.isFinishing());
		// Enter finishes with result code 1, which the landing answers below by reloading.
		assertEquals(1, shadowOf(adding).getResultCode());
		// Cleared so that the waits below can match only the reload's requests.
		StandIns.content.clearRequests();
		// receiveResult delivers result 1 with the Intent the landing started. The landing must
		// then fetch the programme list and ask for the programmes of 105.
		shadowOf(landing).receiveResult(requested, 1, null);
		sent(StandIns.content, "list/Zhtw/programme.json", 1);
		assertEquals("105", sent(StandIns.content, "getProgramme/Zhtw/", 1).get(0).params.get("id[0]"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void rowsTakeTheirTextSizeInPixels() {
		Activity adding = Robolectric.buildActivity(AddCategoryActivity.class).setup().get();
		// This is the dimension in pixels at xhdpi. A category row's header and label, and a
		// programme row's label, must all use it exactly.
		float size = adding.getResources().getDimension(R.dimen.category_list_textsize_small);
		ListView categories = adding.findViewById(R.id.addcategoryListView);
		Screen.waitUntil(() -> categories.getChildCount() == 4);
		assertEquals(size, ((TextView) categories.getChildAt(0).findViewById(R.id.addcategoryHeader)).getTextSize(), 0);
		assertEquals(size, ((TextView) categories.getChildAt(0).findViewById(R.id.addcategoryListitemLabel)).getTextSize(), 0);
		ListView programmes = tapCategory(adding, categories, 0, "市場新聞");
		assertEquals(size, ((TextView) programmes.getChildAt(0).findViewById(R.id.addcategoryListitemLabel)).getTextSize(), 0);
	}

	@Test
	public void aFailureAfterLeavingIsDropped() {
		ActivityController<AddCategoryActivity> controller = Robolectric.buildActivity(AddCategoryActivity.class).setup();
		AddCategoryFragment fragment = (AddCategoryFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.addCategoryFragment);
		// The activity is destroyed before the failure arrives. The case passes if
		// didFailNetworkJob returns without throwing.
		controller.pause().stop().destroy();
		NetworkJob job = new NetworkJob();
		// The job carries the programme request's tag, as a failure of that request would.
		job.tag = NetworkAddress.PROGRAMME_TAG;
		fragment.didFailNetworkJob(job);
	}

	/**
	 * Set by open to the Intent the activity was last started with, and passed back to the landing
	 * with the result.
	 */
	private Intent requested;

	private Activity open(LandingActivity landing) {
		landing.findViewById(R.id.bottomBarAddBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(landing).getNextStartedActivityForResult();
		requested = started.intent;
		// The landing starts the screen for a result with request code 0.
		assertEquals(0, started.requestCode);
		assertEquals(AddCategoryActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddCategoryActivity.class, started.intent).setup().get();
	}

	private static ListView tapCategory(Activity adding, ListView categories, int position, String title) {
		tap(categories, position);
		assertEquals(title, text(adding, R.id.addCategoryTitleLabel));
		ListView programmes = adding.findViewById(R.id.addSubCategoryListView);
		// The programme list is filled asynchronously, so it counts as open only once it is
		// visible and has rows.
		Screen.waitUntil(() -> programmes.getVisibility() == View.VISIBLE && programmes.getChildCount() > 0);
		return programmes;
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// Idling runs what the click posted, so icons and titles are current before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(ListView list, int position) {
		ImageView icon = list.getChildAt(position).findViewById(R.id.addcategoryListitemAddIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Checks the icon is visible, then returns the drawable resource it was made from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static String header(ListView list, int position) {
		TextView header = list.getChildAt(position).findViewById(R.id.addcategoryHeader);
		assertNotNull(header);
		// Every row has a header view, but it is shown only at the start of a group; a hidden one
		// reads as null.
		return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
