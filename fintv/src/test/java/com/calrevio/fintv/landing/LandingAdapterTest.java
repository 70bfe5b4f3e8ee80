package com.calrevio.fintv.landing;

import static org.junit.Assert.assertEquals;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.model.Program;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The landing adapter's rules for the page a dragged tile goes to. */
@RunWith(RobolectricTestRunner.class)
public class LandingAdapterTest extends AppTestBase {

	@Test
	public void aTileDraggedToAMiddlePageTakesItsLastSlot() {
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
		LandingAdapter adapter = new LandingAdapter(activity,
				(LandingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.landingFragment));
		ArrayList<Program> programmes = new ArrayList<Program>();
		for (int id = 1; id <= 20; id++) {
			Program programme = new Program();
			programme.setID(id);
			programme.setType("news");
			programmes.add(programme);
		}
		adapter.setData(programmes);
		adapter.dragToNextPage(0, 3);
		assertEquals(4, adapter.getItem(15).getID());
		assertEquals(9, adapter.getItem(7).getID());
	}
}
