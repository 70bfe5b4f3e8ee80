/*
 * Tests the search overlay of VideoActivity, opened for category 201 from the bottom bar. search()
 * types a word and fires the keyboard's search action. Results fill searchListView, and the video
 * and news tabs switch what it lists: for the first word, 7 video rows and 10 news rows. Tapping a
 * row starts a detail activity, which is built from the recorded intent and searched for the
 * tapped row's title. The overlay is closed by back, by a touch on dismissTouchView or by the
 * close button. Each close is checked only after two VideoDetailActivityTest.draw calls.
 * Reopening, it lists the video tab again.
 */
package com.calrevio.fintv.news.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.video.detail.VideoDetailActivity;
import com.calrevio.fintv.video.detail.VideoDetailActivityTest;
import com.calrevio.fintv.video.VideoActivity;
import com.calrevio.fintv.video.VideoActivityTest;
import com.calrevio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search overlay of the video list screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends AppTestBase {

	@Test
	public void wordsFindVideosAndNewsThatOpenTheirDetail() {
		// start returns a controller already set up; get() takes its activity.
		VideoActivity activity = VideoActivityTest.start(201).get();
		activity.findViewById(R.id.bottomBarSearchBtn).performClick();
		View overlay = activity.findViewById(R.id.searchView);
		ListView results = (ListView) activity.findViewById(R.id.searchListView);
		search(activity, "恒生指數");
		// The request to the search path carries the typed word as its "word" parameter.
		assertEquals("恒生指數", sent(StandIns.content, "/search/Zhtw/", 1).get(0).params.get("word"));
		Screen.waitUntil(() -> results.getCount() == 7);
		String video = title(results, 2);
		// getChildAt indexes visible rows only, so row 2's view is child 2 while the list is still
		// at its top.
		results.performItemClick(results.getChildAt(2), 2, results.getItemIdAtPosition(2));
		VideoDetailActivity videoDetail = Robolectric.buildActivity(VideoDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The video detail built from the recorded intent must show the tapped title on its
		// pager's current page.
		assertTrue(Screen.withText(VideoDetailActivityTest.page((ViewPager) videoDetail.findViewById(R.id.videoDetailPager)), video) != null);

		activity.findViewById(R.id.searchTabNewsBtn).performClick();
		Screen.waitUntil(() -> results.getCount() == 10);
		String news = title(results, 1);
		results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
		NewsDetailActivity newsDetail = Robolectric.buildActivity(NewsDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Likewise for news, the reader's fragment must contain the tapped news title.
		assertTrue(Screen.withText(newsDetail.findViewById(R.id.newsDetailFragment), news) != null);
		results.setSelection(8);
		Screen.waitUntil(() -> results.getLastVisiblePosition() >= 8);
		// Row 8 holds a banner. Its child index is the row minus the first visible position,
		// because the list has scrolled.
		assertTrue(results.getChildAt(8 - results.getFirstVisiblePosition()).findViewById(R.id.aMSBannerView).isShown());
		assertTrue(StandIns.ads.requests().toString().contains("mobile_banner_videolist"));

		// The news tab stays selected across a new search, so 6 is the news count for this word
		// and 4 the video count after switching tabs.
		search(activity, "Hang Seng");
		Screen.waitUntil(() -> results.getCount() == 6);
		activity.findViewById(R.id.searchTabVideoBtn).performClick();
		Screen.waitUntil(() -> results.getCount() == 4);
		search(activity, "比特幣");
		// A word with no results shows noResultLabel instead of rows.
		Screen.waitUntil(() -> activity.findViewById(R.id.noResultLabel).isShown());

		activity.onBackPressed();
		VideoDetailActivityTest.draw(activity);
		VideoDetailActivityTest.draw(activity);
		assertEquals(View.GONE, overlay.getVisibility());
		activity.findViewById(R.id.bottomBarSearchBtn).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		View outside = activity.findViewById(R.id.dismissTouchView);
		// Only ACTION_DOWN at (10, 10) is sent, with no ACTION_UP, so the down alone must close
		// the overlay.
		outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		VideoDetailActivityTest.draw(activity);
		VideoDetailActivityTest.draw(activity);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textInPixelsAndEachOpeningStartsOnTheVideoTab() {
		VideoActivity activity = VideoActivityTest.start(201).get();
		activity.findViewById(R.id.bottomBarSearchBtn).performClick();
		ListView results = (ListView) activity.findViewById(R.id.searchListView);
		search(activity, "恒生指數");
		Screen.waitUntil(() -> results.getCount() == 7);
		// Under xhdpi the title's size in pixels must equal the video list's small title dimension
		// exactly.
		assertEquals(activity.getResources().getDimension(R.dimen.video_list_textsize_title_small),
				((TextView) results.getChildAt(0).findViewById(R.id.searchListitemTitleLabel)).getTextSize(), 0);

		// Closed on the news tab with the close button, then opened again, it shows the videos found.
		activity.findViewById(R.id.searchTabNewsBtn).performClick();
		Screen.waitUntil(() -> results.getCount() == 10);
		activity.findViewById(R.id.searchCloseBtn).performClick();
		VideoDetailActivityTest.draw(activity);
		VideoDetailActivityTest.draw(activity);
		activity.findViewById(R.id.bottomBarSearchBtn).performClick();
		search(activity, "恒生指數");
		// 7 is the video count, not the news count of 10, so the reopened overlay lists the video
		// tab even though it was closed on news.
		Screen.waitUntil(() -> results.getCount() == 7);
	}

	static String title(ListView results, int row) {
		// The row is a visible child index, so it is valid only while the row is on screen.
		return ((TextView) results.getChildAt(row).findViewById(R.id.searchListitemTitleLabel)).getText().toString();
	}

	/** Types the word and presses the keyboard's search key. */
	static void search(VideoActivity activity, String word) {
		EditText text = (EditText) activity.findViewById(R.id.searchEditText);
		text.setText(word);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
