package com.calrevio.fintv.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.MainActivity;
import com.calrevio.fintv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run tutorial, as the springboard opens it on the first run. */
@RunWith(RobolectricTestRunner.class)
public class LandingTutorialFragmentActivityTest extends AppTestBase {
	/**
	 * Indexed by page, as is DOTS below.
	 */
	private static final int[] IMAGES = { R.drawable.tutorial_01, R.drawable.tutorial_02, R.drawable.tutorial_03,
			R.drawable.tutorial_04, R.drawable.tutorial_05, R.drawable.tutorial_06, R.drawable.tutorial_07 };
	private static final int[] DOTS = { R.id.dotImageView1, R.id.dotImageView2, R.id.dotImageView3,
			R.id.dotImageView4, R.id.dotImageView5, R.id.dotImageView6, R.id.dotImageView7 };

	@Test
	public void sevenPagesWithDotsAndTheWelcomeButtonEndsTheFirstRun() throws Exception {
		LandingTutorialFragmentActivity tutorial = Robolectric.buildActivity(LandingTutorialFragmentActivity.class)
				.setup().get();
		ViewPager pager = tutorial.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		View page = null;
		for (int index = 0; index < 7; index++) {
			pager.setCurrentItem(index, false);
			// Idling lets the pager's adapter create the fragment for the new page.
			shadowOf(Looper.getMainLooper()).idle();
			// For a position whose fragment already exists, the adapter returns that fragment
			// rather than making another.
			page = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, index)).getView();
			assertEquals(IMAGES[index], resourceOf(page.findViewById(R.id.tutorialImageView)));
			assertEquals(index == 6, page.findViewById(R.id.tutorialWelcomeBtn).getVisibility() == View.VISIBLE);
			for (int dot = 0; dot < 7; dot++) {
				View dotView = tutorial.findViewById(DOTS[dot]);
				assertEquals(index == 6 ? View.GONE : View.VISIBLE, dotView.getVisibility());
				// Dot drawables are checked only before the last page, where the dots are hidden.
				if (index < 6) {
					assertEquals(dot == index ? R.drawable.bottombar_dot_black : R.drawable.bottombar_dot, resourceOf(dotView));
				}
			}
		}

		// After the loop, page is the seventh page, the only one whose welcome button is visible.
		page.findViewById(R.id.tutorialWelcomeBtn).performClick();
		assertEquals(LandingActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());

		startStandIns(); // a new process
		MainActivity springboard = Robolectric.buildActivity(MainActivity.class).setup().get();
		springboard.findViewById(R.id.springboardView).performClick();
		// The tap now goes to the landing screen, not the tutorial.
		assertEquals(LandingActivity.class.getName(), shadowOf(springboard).getNextStartedActivity().getComponent().getClassName());
	}

	private static int resourceOf(View image) {
		// Robolectric's shadow bitmap records the resource it was decoded from.
		return shadowOf(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()).getCreatedFromResId();
	}
}
