/*
 * Tests MainActivity, the springboard. Its image starts as the bundled drawable and is replaced by
 * the downloaded bytes. The download button asks before setting the image as wallpaper, which
 * ShadowSdk35WallpaperManager records. A tap moves on to the tutorial, and a failed request or a
 * Wi-Fi-only setting on a mobile connection shows a dialog fragment. The helpers read the shown
 * bitmap, press a dialog button and check that a dialog fragment is showing.
 */
package com.calrevio.fintv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.landing.LandingTutorialFragmentActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.setting.NoWifiDialog;
import com.calrevio.fintv.tools.Network.NetworkAddress;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The springboard, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdk35WallpaperManager.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void showsDownloadedImageSetsItAsWallpaperAndOpensTutorial() throws Exception {
		// only onCreate: the download can't be in yet
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		ImageView image = activity.findViewById(R.id.springboardImageView);
		// Before the reply is in, the image shows the bundled springboard drawable.
		assertEquals(R.drawable.springboard, shadowOf(shown(image)).getCreatedFromResId());

		// The path is relative to the directory the tests run in. The downloaded bitmap must have
		// been made from exactly these bytes.
		byte[] served = Files.readAllBytes(new File("../stubs/data/content/springboard.jpg").toPath());
		Screen.waitUntil(() -> shadowOf(shown(image)).getCreatedFromBytes() != null);
		assertArrayEquals(served, shadowOf(shown(image)).getCreatedFromBytes());

		// Cleared so that the negative answer can be told apart from a wallpaper left by an
		// earlier case.
		ShadowSdk35WallpaperManager.wallpaper = null;
		activity.findViewById(R.id.springboardDownBtn).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(ShadowSdk35WallpaperManager.wallpaper);
		activity.findViewById(R.id.springboardDownBtn).performClick();
		assertEquals(activity.getString(R.string.setting_Wallpaper),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The bitmap handed to the wallpaper manager must be the very one on screen.
		assertSame(shown(image), ShadowSdk35WallpaperManager.wallpaper);

		activity.findViewById(R.id.springboardView).performClick();
		assertEquals(LandingTutorialFragmentActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A new springboard shows the downloaded bytes at onCreate, with no wait, so the image
		// from the first run must have been kept.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
		assertArrayEquals(served, shadowOf(shown((ImageView) next.findViewById(R.id.springboardImageView))).getCreatedFromBytes());
	}

	@Test
	public void failedRequestShowsNoConnectionOrWifiOnlyDialog() throws Exception {
		String springboard = NetworkAddress.SPRINGBOARD;
		// Binding to port 0 and then closing the socket yields a local port with nothing
		// listening, so the springboard request fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		NetworkAddress.SPRINGBOARD = "http://127.0.0.1:" + closed.getLocalPort() + "/app/springboard.json";
		try {
			MainActivity unreachable = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The no-connection dialog is added under an empty tag and only after the failed
			// reply, hence the wait.
			Screen.waitUntil(() -> unreachable.getSupportFragmentManager().findFragmentByTag("") != null);
			assertShowing(unreachable.getSupportFragmentManager().findFragmentByTag(""), NoConnectionDialog.class);
		} finally {
			// Restored in finally because NetworkAddress.SPRINGBOARD is static and AppTestBase
			// does not reset it.
			NetworkAddress.SPRINGBOARD = springboard;
		}

		// Robolectric's network: mobile connected, no Wi-Fi
		AppSetting.getSetting(RuntimeEnvironment.getApplication()).setIsOnlyWorkOnWifi(true);
		MainActivity wifiOnly = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Here the dialog is found under the tag "Main" and is already showing after setup, with
		// no wait.
		assertShowing(wifiOnly.getSupportFragmentManager().findFragmentByTag("Main"), NoWifiDialog.class);
	}

	private static Bitmap shown(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Idling runs the work the click posted, after which the dialog must be closed.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private static void assertShowing(Object fragment, Class<?> type) {
		assertTrue(type.isInstance(fragment));
		assertTrue(((DialogFragment) fragment).getDialog().isShowing());
	}
}
