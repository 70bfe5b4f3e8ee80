/*
 * Robolectric tests of VideoActivity's list: paging by dragging, the banner in the footer, playing
 * a video, opening detail pages, the bottom bar, and recycled rows that mix news and videos. The
 * static helpers start, row, scrollToEnd and drag are shared with the fragment and detail tests.
 * row maps an item index to its on-screen child, allowing for the loading header. scrollToEnd
 * repeats drag until the last item is visible; this is what makes the list ask for its next page.
 */
package com.calrevio.fintv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.video.detail.VideoDetailActivity;
import com.calrevio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

/** The video list of programme 201 (22 videos, 8 a page), started as a landing tile starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends AppTestBase {

	@Test
	public void listPagesPlaysAndOpensDetail() {
		ActivityController<VideoActivity> controller = start(201);
		VideoActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// After the first page, the count is 1 + 8 + 1 = 10 rows.
		Screen.waitUntil(() -> list.getCount() == 1 + 8 + 1); // the loading header, a page, the footer
		assertEquals("Videos", ((TextView) activity.findViewById(R.id.videoTitleLabel)).getText().toString());

		scrollToEnd(activity);
		// The test expects page 2 to have been requested once by this point.
		sent(StandIns.content, "/category/201/Zhtw/list/2.json", 1);
		Screen.waitUntil(() -> list.getCount() == 1 + 16 + 1);
		scrollToEnd(activity);
		// There are 16 videos, at indexes 0 to 15, so index 16 lands on the footer row. The banner
		// shows there, and not in the last video's row.
		assertEquals(View.VISIBLE, row(list, 16).findViewById(R.id.aMSBannerView).getVisibility());
		assertEquals(View.GONE, row(list, 15).findViewById(R.id.aMSBannerView).getVisibility());
		sent(StandIns.ads, "GetAdsInfo.php", 1);
		assertTrue(StandIns.ads.requests().toString().contains("mobile_banner_videolist"));

		// Item 15 is the sixteenth video, 20116; the ids here run from 20101 upward.
		row(list, 15).findViewById(R.id.videoListitemImageView).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("videoLink").endsWith("content/clip.mp4"));
		assertTrue(VideoHistoryManager.getInstance().contains(20116));
		// Pausing and resuming redraws the rows, so the played video's title turns grey once it is
		// in the history.
		controller.pause().resume();
		Screen.settle(100);
		TextView title = (TextView) row(list, 15).findViewById(R.id.videoListitemTitleLabel);
		assertEquals(activity.getResources().getColor(R.color.Grey), title.getCurrentTextColor());

		activity.findViewById(R.id.videoTitleLabel).performClick();
		Screen.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		// The list position is 3 because of the header, but the detail page receives index 2,
		// which counts items only.
		list.performItemClick(row(list, 2), 1 + 2, 20103);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("currentIndex", -1));

		activity.findViewById(R.id.bottomBarBookmarkBtn).performClick();
		assertEquals(BookmarkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.bottomBarSearchBtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchView).getVisibility());
		activity.findViewById(R.id.bottomBarBackBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	/** A list that holds news items too (programme 102), on a screen of density 2. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void rowsOfNewsAndVideos() {
		VideoActivity activity = start(102).get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		Screen.waitUntil(() -> list.getCount() == 1 + 8 + 1);
		TextView title = (TextView) row(list, 0).findViewById(R.id.videoListitemTitleLabel);
		assertEquals(activity.getResources().getDimension(R.dimen.video_list_textsize_title_small), title.getTextSize(), 0);

		// the row of 10203, a news item with no image, taken again for the video 10205
		VideoAdapter adapter = (VideoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// getView(2) builds the row of a news item with no image. That row is then passed back as
		// convertView for a video. The video must show its image again, or recycled rows would
		// keep the hidden state.
		View recycled = adapter.getView(4, adapter.getView(2, null, list), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.videoListitemImageView).getVisibility());
	}

	/** VideoActivity as LandingFragment's tile starts it, on a touch screen. */
	public static ActivityController<VideoActivity> start(int programme) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(VideoActivity.class, new Intent()
				.putExtra("categoryID", programme).putExtra("title", "Videos").putExtra("type", "video")).setup();
	}

	/** The view of the row showing the item at index (the list's first row is its loading header). */
	public static View row(ListView list, int index) {
		// Example: with first visible position 5, index 10 is child 1 + 10 − 5 = 6. If the row is
		// scrolled off, getChildAt returns null.
		return list.getChildAt(1 + index - list.getFirstVisiblePosition());
	}

	/** Drags the list up until the last item it has shows. */
	public static void scrollToEnd(VideoActivity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		View pull = activity.findViewById(R.id.videoListView);
		// With 1 header and 1 footer, the last item sits at position count − 2. For 1 + 16 + 1
		// rows, that is position 16.
		int last = list.getCount() - 2;
		do {
			// Each pass drags from near the bottom of the pull view to near its top, at x = 100.
			drag(pull, 100, pull.getHeight() - 10, 100, 10);
		} while (list.getLastVisiblePosition() < last);
	}

	/** A finger drags across the view, slowly enough to let go without a fling. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// There are ten moves, each covering a tenth of the distance and 1000 ms apart. The
			// finger's speed stays low, so letting go does not fling the list past the point
			// reached.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 1000, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		// ACTION_UP comes 11000 ms after ACTION_DOWN, 1000 ms after the last move, at the end
		// point.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 11000, MotionEvent.ACTION_UP, toX, toY, 0));
		Screen.settle(100);
	}
}
