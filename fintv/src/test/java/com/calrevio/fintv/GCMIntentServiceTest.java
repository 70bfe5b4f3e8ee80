/*
 * Drives push registration and push messages end to end. Building MainActivity or LandingActivity
 * starts the app; runStartedService hands the Intent the GCM receiver started to GCMIntentService,
 * and the requests recorded by StandIns.content are then checked. push broadcasts a message, runs
 * the service and returns the Intent of the notification it posted. A test either starts
 * LandingActivity with that Intent or delivers it to a running one. opened waits for the detail
 * screen the landing starts and checks it. Each case relies on AppTestBase having cleared the
 * singletons and NetworkAddress beforehand.
 */
package com.calrevio.fintv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.fintv.landing.LandingFragment;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.video.detail.VideoDetailActivity;
import com.calrevio.stubs.StandInServer;
import com.calrevio.stubs.StandIns;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push registration and messages, through the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationKeepsTheUidAndAPushOpensItsNewsItem() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Building MainActivity starts registration, but the service Intent is only run here,
		// after the main looper has been idled so the receiver has started it.
		runStartedService();
		String token = GCMRegistrar.getRegistrationId(app);
		// The registration id the registrar keeps must be the very token sent in the device
		// request.
		assertEquals(token, sent(StandIns.content, "/device/android/", 1).get(0).params.get("token"));
		Screen.waitUntil(() -> NetworkAddress.accesstoken != null);
		// The expected uid is 1001 plus the token's index among the tokens StandIns.content has
		// seen, so a first token, at index 0, gives "1001".
		assertEquals(String.valueOf(1001 + StandIns.content.tokens().indexOf(token)), NetworkAddress.uid);

		Intent tap = push("opennewsdetail", "10103");
		// Starting the landing with the notification's Intent, as a tap would, makes it fetch the
		// item: id[0] carries the pushed id, and uid and accessToken are the values set at
		// registration.
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, tap).setup().get();
		StandInServer.Request request = sent(StandIns.content, "/getProgrammeItem/", 1).get(0);
		assertEquals("10103", request.params.get("id[0]"));
		assertEquals("news", request.params.get("type"));
		assertEquals(NetworkAddress.uid, request.params.get("uid"));
		assertEquals(NetworkAddress.accesstoken, request.params.get("accessToken"));
		assertEquals(10103, opened(landing, NewsDetailActivity.class).getIntExtra("programID", 0));
	}

	@Test
	public void pushToTheRunningLandingOpensItsVideoOnce() throws Exception {
		// With one favourite category the landing's first load sends a programme request, and the
		// test waits for it before the push arrives.
		BookmarkManager.getInstance(app).addFavouritCategory("105");
		ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
		sent(StandIns.content, "/getProgramme/", 1);

		// newIntent delivers the push to the landing that is already running, as a tap while it is
		// open would.
		controller.newIntent(push("openvideodetail", "20102"));
		assertEquals("video", sent(StandIns.content, "/getProgrammeItem/", 1).get(0).params.get("type"));
		String json = opened(controller.get(), VideoDetailActivity.class).getStringExtra("json");
		assertEquals(20102, new JSONArray(json).getJSONObject(0).getInt("id"));

		// a reload (as after adding a programme) gets the favourites again and opens nothing
		((LandingFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.landingFragment)).reloadLandingData();
		sent(StandIns.content, "/getProgramme/", 2);
		// The pause leaves time for a second item fetch to appear. Exactly one getProgrammeItem
		// request and no started activity show that the reload did not act on the old push.
		Screen.settle(500);
		assertEquals(1, requests(StandIns.content, "/getProgrammeItem/").size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A push from the server, as the GCM stand-in delivers it; gives the notification's Intent. */
	private Intent push(String key, String id) {
		// setPackage limits the broadcast to the app's own receiver. The message extra becomes the
		// notification text, and key names the kind of item and carries its id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "Markets close higher").putExtra(key, id));
		runStartedService();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
		// The last notification posted is the one this push made.
		Notification notification = posted.get(posted.size() - 1);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Markets close higher", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The PendingIntent's saved Intent is what a tap on the notification would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LandingActivity.class.getName(), tap.getComponent().getClassName());
		return tap;
	}

	/** Runs GCMIntentService with the Intent the GCM receiver started it with. */
	private void runStartedService() {
		shadowOf(Looper.getMainLooper()).idle();
		// Started services are taken off the queue until GCMIntentService's is found, and others
		// are passed over. handleIntent runs the service's work on the test thread.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
				return;
			}
		}
		throw new AssertionError("GCMIntentService not started");
	}

	private static Intent opened(LandingActivity landing, Class<?> detail) {
		// The detail screen starts only once the item's reply has been handled, hence the wait.
		// Its json extra holds that item.
		Screen.waitUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
		Intent intent = shadowOf(landing).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		assertNotNull(intent.getStringExtra("json"));
		return intent;
	}
}
