/*
 * Tests LandingAdapter on its own rather than through the springboard. Each test builds a
 * LandingActivity, makes a new adapter tied to that activity's landing fragment, and feeds it
 * made-up programmes. The tests then call the methods that move a tile between pages, bind pages
 * with getView, or lay out a page at a chosen size so its SpecialDraggableGridView can be
 * hit-tested and its slide task run. The last test uses a bare Activity to watch the grid's update
 * loop start when the grid is attached and stop when it is detached.
 */
package com.calrevio.fintv.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.tools.draggableGridView.SpecialDraggableGridView;
import com.calrevio.fintv.tools.draggableGridView.ZoomableRelativeLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The landing adapter's rules for the page a dragged tile goes to, and its first page's big tiles. */
@RunWith(RobolectricTestRunner.class)
public class LandingAdapterTest extends AppTestBase {
	private LandingActivity activity;
	private LandingAdapter adapter;

	@Before
	public void build() {
		activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// A new adapter object, so the setData calls below change only this adapter's list and not
		// the one the fragment's flip view already shows.
		adapter = new LandingAdapter(activity,
				(LandingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.landingFragment));
	}

	/** News programmes 1 to count, titled P1 and on. */
	private static ArrayList<Program> programmes(int count) {
		ArrayList<Program> programmes = new ArrayList<Program>();
		// IDs start at 1, so an untouched programme's ID is its index plus one; the assertions
		// read moves from that.
		for (int id = 1; id <= count; id++) {
			Program programme = new Program();
			programme.setID(id);
			programme.setTitle("P" + id);
			// Only the type and title are set; position keeps the Program default unless a test
			// sets it.
			programme.setType("news");
			programmes.add(programme);
		}
		return programmes;
	}

	/** Page 2 of sixteen programmes laid out at the given size; gives its grid. */
	private SpecialDraggableGridView secondPageGrid(int width, int height) {
		adapter.setData(programmes(16));
		View page = adapter.getView(1, null, null);
		// Exact measure and layout give the grid's children real positions and sizes, which
		// getIndexFromCoor and the slide task read.
		page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, width, height);
		return (SpecialDraggableGridView) page.findViewById(R.id.draggableGridView);
	}

	@Test
	public void aTileDraggedToAMiddlePageTakesItsLastSlot() {
		adapter.setData(programmes(20));
		// The programme at index 3 (ID 4) is dragged from page 0. It is expected at index 15. ID
		// 9, which was at index 8, shifts back one to index 7.
		adapter.dragToNextPage(0, 3);
		assertEquals(4, adapter.getItem(15).getID());
		assertEquals(9, adapter.getItem(7).getID());
	}

	@Test
	public void aTileDraggedToAPreviousPageOfFixedTilesStaysOnItsOwn() {
		ArrayList<Program> programmes = programmes(12);
		// Position 1 is what these tests treat as fixed, so the first eight programmes all count
		// as fixed tiles.
		for (int i = 0; i < 8; i++) {
			programmes.get(i).setPosition(1);
		}
		adapter.setData(programmes);
		// Index 9 (ID 10) is dragged back from page 1. The count stays 12 and ID 10 stays at index
		// 9, so nothing moved.
		adapter.dragToPreviousPage(1, 9);
		assertEquals(12, adapter.getItemCount());
		assertEquals(10, adapter.getItem(9).getID());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theFirstPageBoundAgainWithMoreProgrammesGetsItsSecondBigTile() {
		FrameLayout parent = new FrameLayout(activity);
		adapter.setData(programmes(2));
		View page = adapter.getView(0, null, parent);
		adapter.setData(programmes(3));
		// The page view from the two-programme bind is passed back as the recycled view, so the
		// second bind must update it in place.
		adapter.getView(0, page, parent);
		// Tile titles are shown followed by an ideographic space (U+3000), so that is the text to
		// search for.
		TextView label = (TextView) Screen.withText(page, "P2\u3000");
		assertEquals(activity.getResources().getDimension(R.dimen.video_list_textsize_title_small), label.getTextSize(), 0);
	}

	/** Page 2 (eight tiles) on a 600 dp wide screen: three columns, so no tile in the fourth row. */
	@Test
	@Config(qualifiers = "w600dp-h800dp-xhdpi")
	public void aWideGridPageHasTitlesInPixelsAndNoTileUnderItsLastRow() {
		// At xhdpi (2 px per dp), 1200 × 1600 px is the 600 × 800 dp screen of the qualifier.
		SpecialDraggableGridView grid = secondPageGrid(1200, 1600);
		TextView title = (TextView) grid.getChildAt(0).findViewById(R.id.mainItemLabel);
		assertEquals(activity.getResources().getDimension(R.dimen.video_list_textsize_title_small), title.getTextSize(), 0.01);
		// The horizontal centre of the first column.
		int x = SpecialDraggableGridView.padding + SpecialDraggableGridView.childSize / 2;
		int rowHeight = SpecialDraggableGridView.heightChildSize + SpecialDraggableGridView.padding;
		// One pixel into the third row. With three columns that is slot 2 × 3 = 6.
		assertEquals(6, grid.getIndexFromCoor(x, SpecialDraggableGridView.padding + 2 * rowHeight + 1));
		// One pixel into the fourth row. The eight tiles fill slots 0 to 7, which end in the third
		// row, so no index is found.
		assertEquals(-1, grid.getIndexFromCoor(x, SpecialDraggableGridView.padding + 3 * rowHeight + 1));
	}

	/** A swapped tile whose slide comes to exactly its cell stops there, not at the grid's corner. */
	@Test
	public void aSlideThatReachesItsCellExactlyEndsThere() {
		SpecialDraggableGridView grid = secondPageGrid(320, 480);
		ZoomableRelativeLayout tile = (ZoomableRelativeLayout) grid.getChildAt(3);
		// A target equal to the current position makes the slide's remaining distance zero.
		tile.targetX = tile.posX;
		tile.targetY = tile.posY;
		tile.moving = true;
		grid.gridMoving = true;
		// The move task is run once by hand rather than waiting for the handler to post it.
		grid.moveGridTask.run();
		assertFalse(tile.moving);
		assertEquals(tile.targetY, tile.posY, 0);
	}

	@Test
	public void aGridRunsItsLayoutLoopOnlyWhileOnTheScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An anonymous subclass is used because handler and updateTask can be reached from a
		// subclass.
		var grid = new SpecialDraggableGridView(activity, null) {
			boolean looping() {
				return handler.hasCallbacks(updateTask);
			}
		};
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Not yet attached to a window, so a second of idling leaves no update task queued.
		assertFalse(grid.looping());
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(grid.looping());
		// Replacing the content view detaches the grid.
		activity.setContentView(new View(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(grid.looping());
	}
}
