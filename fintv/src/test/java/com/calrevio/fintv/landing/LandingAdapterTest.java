package com.calrevio.fintv.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.tools.draggableGridView.SpecialDraggableGridView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

	/** The grid keeps its cell sizes from the first layout of any grid; the next test's screen sets them anew. */
	@After
	public void forgetTheGridSizes() {
		SpecialDraggableGridView.padding = 0;
	}

	/** Page 2 (eight tiles) on a 600 dp wide screen: three columns, so no tile in the fourth row. */
	@Test
	@Config(qualifiers = "w600dp-h800dp-xhdpi")
	public void aWideGridPageHasTitlesInPixelsAndNoTileUnderItsLastRow() {
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
		LandingAdapter adapter = new LandingAdapter(activity,
				(LandingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.landingFragment));
		ArrayList<Program> programmes = new ArrayList<Program>();
		while (programmes.size() < 16) {
			programmes.add(new Program());
			programmes.get(programmes.size() - 1).setType("news");
		}
		adapter.setData(programmes);
		View page = adapter.getView(1, null, null);
		page.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 1200, 1600);
		SpecialDraggableGridView grid = (SpecialDraggableGridView) page.findViewById(R.id.draggableGridView);
		TextView title = (TextView) grid.getChildAt(0).findViewById(R.id.mainItemLabel);
		assertEquals(activity.getResources().getDimension(R.dimen.video_list_textsize_title_small), title.getTextSize(), 0.01);
		int x = SpecialDraggableGridView.padding + SpecialDraggableGridView.childSize / 2;
		int rowHeight = SpecialDraggableGridView.heightChildSize + SpecialDraggableGridView.padding;
		assertEquals(6, grid.getIndexFromCoor(x, SpecialDraggableGridView.padding + 2 * rowHeight + 1));
		assertEquals(-1, grid.getIndexFromCoor(x, SpecialDraggableGridView.padding + 3 * rowHeight + 1));
	}

	@Test
	public void aGridRunsItsLayoutLoopOnlyWhileOnTheScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SpecialDraggableGridView grid = new SpecialDraggableGridView(activity, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		activity.setContentView(new View(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
