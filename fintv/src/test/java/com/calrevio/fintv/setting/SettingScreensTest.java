/*
 * Opens each row of the settings screen in turn. For each row, open builds the started activity
 * from its recorded intent, the test checks what that screen shows or sends, and back taps the
 * screen's back button and expects it to be finishing. The landing is built first and kept running
 * so that a skin chosen in the skin screen can be seen to reach it. The settings controller is
 * paused during the skin screen and resumed after, so its own background is checked on return.
 * Label sizes are compared with the small dimensions, taken as the default.
 */
package com.calrevio.fintv.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Each row of the settings screen opens its screen, which does its part; back closes each. At
 * xhdpi, so that a text size drawn as scaled points would be twice its pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends AppTestBase {

	@Test
	@Config(qualifiers = "xhdpi")
	public void eachRowOpensItsScreen() throws Exception {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// The landing has made its first request, so its mainBG can be polled during the skin
		// loop.
		sent(StandIns.content, "list/Zhtw/programme.json", 1);
		// The controller is kept, not only the activity, so that pause and resume can be driven
		// around the skin screen.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		// The default sizes are read in pixels; the labels checked below must match these, not
		// sp-scaled values.
		float normal = settings.getResources().getDimension(R.dimen.setting_textsize_small);
		float aboutNormal = settings.getResources().getDimension(R.dimen.setting_about_textsize_small);

		// accounts: one row a share service, each logged out
		Activity accounts = open(settings, R.id.setting02View);
		LinearLayout rows = accounts.findViewById(R.id.accountListView);
		// There are five rows, one for each share service, each shown logged out.
		assertEquals(5, rows.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(accounts.getString(R.string.account_logged_out), text(rows.getChildAt(i), R.id.accountStateLabel));
		}
		assertEquals(normal, size(rows.getChildAt(0), R.id.accountStateLabel), 0.01);
		back(accounts);

		// skin: three choices, kept, shown here, in settings on return and on the landing
		controller.pause();
		// The settings screen was paused just before this, as it would be under another screen, so
		// that resume later runs its return path.
		Activity skin = open(settings, R.id.setting06View);
		assertEquals(normal, size(skin.getWindow().getDecorView(), R.id.textView1), 0.01);
		int[] buttons = { R.id.skinColorBtn1, R.id.skinColorBtn2, R.id.skinColorBtn3 };
		int[] backgrounds = { R.drawable.bg_purple, R.drawable.bg_blue, R.drawable.bg_green };
		// The loop chooses green (index 2), then blue (index 1), so the final choice differs from
		// an earlier one and a stale background or mark would fail.
		for (int chosen : new int[] { 2, 1 }) {
			skin.findViewById(buttons[chosen]).performClick();
			assertEquals(backgrounds[chosen], background(skin.findViewById(R.id.mainBG)));
			for (int i = 0; i < 3; i++) {
				// image gives 0 for a button whose mark was removed, so this checks that the
				// chosen button alone holds the confirm mark.
				assertEquals(i == chosen, image(skin.findViewById(buttons[i])) == R.drawable.topbar_confirm_btn);
			}
			// The choice is stored as its index under "skin" in the SETTING preferences; -1 would
			// mean it was never written.
			assertEquals(chosen, settings.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getInt("skin", -1));
			// The landing changes its background without being rebuilt, so the test polls until
			// the change shows.
			Screen.waitUntil(() -> landing.findViewById(R.id.mainBG) != null
					&& background(landing.findViewById(R.id.mainBG)) == backgrounds[chosen]);
		}
		back(skin);
		controller.resume();
		// After resume, settings shows bg_blue, the last choice (index 1).
		assertEquals(R.drawable.bg_blue, background(settings.findViewById(R.id.mainBG)));

		// feedback: an e-mail with the text typed
		Activity opinion = open(settings, R.id.setting10View);
		// The send button wraps an ACTION_SEND mail in a chooser; the typed text goes unchanged
		// into EXTRA_TEXT, with one fixed recipient.
		assertEquals(normal, size(opinion.getWindow().getDecorView(), R.id.textView2), 0.01);
		((EditText) opinion.findViewById(R.id.opinionContentEditText)).setText("More charts, please");
		opinion.findViewById(R.id.opinionSendBtn).performClick();
		Intent chooser = shadowOf(opinion).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "info@company.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("More charts, please", mail.getStringExtra(Intent.EXTRA_TEXT));
		back(opinion);

		// ad inquiry: its text; only the hardware Back closes it
		Activity adv = open(settings, R.id.setting09View);
		// Screen.withText searches the whole decor view for a view that shows the advertising
		// text.
		assertNotNull(Screen.withText(adv.getWindow().getDecorView(), adv.getString(R.string.advertising_text)));
		adv.onBackPressed();
		assertTrue(adv.isFinishing());

		// about: name and version
		Activity about = open(settings, R.id.setting11View);
		assertEquals("FinTV", text(about.getWindow().getDecorView(), R.id.textView1));
		assertEquals(aboutNormal, size(about.getWindow().getDecorView(), R.id.textView1), 0.01);
		// The version is formatted into about_version with the same "1.0(1)" the settings screen
		// shows.
		assertEquals(about.getString(R.string.about_version, "1.0(1)"), text(about.getWindow().getDecorView(), R.id.textView2));
		back(about);

		// tutorial: seven pages, the last without the welcome button
		Activity tutorial = open(settings, R.id.setting12View);
		// setCurrentItem(6, false) jumps to the seventh page without animation. A ViewPager keeps
		// views only for pages near the current one, so lastPage is polled until that page is
		// attached. On the last page, the welcome button is gone, dot seven is black and dot one
		// is plain.
		ViewPager pager = tutorial.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		pager.setCurrentItem(6, false);
		Screen.waitUntil(() -> lastPage(pager) != null);
		assertEquals(View.GONE, lastPage(pager).findViewById(R.id.tutorialWelcomeBtn).getVisibility());
		assertEquals(R.drawable.bottombar_dot_black, image(tutorial.findViewById(R.id.dotImageView7)));
		assertEquals(R.drawable.bottombar_dot, image(tutorial.findViewById(R.id.dotImageView1)));
		back(tutorial);

		// disclaimer
		Activity disclaimer = open(settings, R.id.setting13View);
		// The disclaimer only needs to show some text.
		assertTrue(text(disclaimer.getWindow().getDecorView(), R.id.textView2).length() > 0);
		back(disclaimer);
	}

	/**
	 * Reads the class named by the started intent and builds it with that intent, so each screen
	 * gets its real extras. The cast is unchecked because Class.forName returns Class<?>, and the
	 * helper fails if the row started nothing.
	 */
	private static Activity open(Activity settings, int row) throws Exception {
		settings.findViewById(row).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * isFinishing turns true as soon as finish is called, which is what the back button is
	 * expected to do.
	 */
	private static void back(Activity screen) {
		screen.findViewById(R.id.settingBackBtn).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Searches the attached children for the page whose image came from tutorial_07, because child
	 * order in a ViewPager need not follow page order; it returns null while that page is not laid
	 * out.
	 */
	private static View lastPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (image(pager.getChildAt(i).findViewById(R.id.tutorialImageView)) == R.drawable.tutorial_07) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static float size(View root, int id) {
		return ((TextView) root.findViewById(id)).getTextSize();
	}

	/**
	 * A background is compared by the resource it was inflated from, not by its pixels.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Returns 0 when a button shows no mark and the drawable's resource id otherwise, so callers
	 * can compare the result with R.drawable ids.
	 */
	private static int image(View view) {
		// a button whose mark was taken off holds a drawable without a bitmap
		Drawable drawable = ((ImageView) view).getDrawable();
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null ? 0
				: shadowOf(drawable).getCreatedFromResId();
	}
}
