/*
 * Exercises BookmarkActivity with bookmarks written straight into the BOOKMARK shared preferences.
 * On the video tab, three rows are listed and a delete removes the first and rewrites the saved
 * JSON array. A row then opens its detail screen, and a row's image starts video play. The news
 * tab repeats this for news. A second case checks, at xhdpi, that tab and row labels use the pixel
 * sizes of the dimension resources. kept reads a stored array back, and title reads a row's label.
 */
package com.calrevio.fintv.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.video.detail.VideoDetailActivity;
import com.calrevio.fintv.video.detail.VideoDetailActivityTest;
import com.calrevio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bookmarks kept by an earlier run, three videos and two news items. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest extends AppTestBase {

	@Test
	public void tabsListDeleteOpenAndPlay() {
		// commit writes synchronously, so the activity finds these ids when it is created. Each
		// value is a JSON array of id strings, the same form the later assertions read back.
		RuntimeEnvironment.getApplication().getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).edit()
				.putString("videoBookmark", "[\"20101\",\"20102\",\"20103\"]")
				.putString("newsBookmark", "[\"10101\",\"10102\"]").commit();
		AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN); // as the landing screen does at the start
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.bookmarkListView);
		// Rows arrive asynchronously, so the test waits until all three are listed.
		Screen.waitUntil(() -> list.getChildCount() == 3);

		activity.findViewById(R.id.bookmarkEditBtn).performClick();
		// Edit reveals a delete button on each row, but not at once, so the test waits until the
		// first one is shown.
		Screen.waitUntil(() -> list.getChildAt(0).findViewById(R.id.bookmarkDeleteBtn).isShown());
		list.getChildAt(0).findViewById(R.id.bookmarkDeleteBtn).performClick();
		Screen.waitUntil(() -> list.getChildCount() == 2);
		// Deleting row 0 drops 20101, and the stored array keeps the other two in order.
		assertEquals("[\"20102\",\"20103\"]", kept(activity, "videoBookmark"));
		String title = title(list, 0, R.id.bookmarkListitemTitleLabel);
		// performItemClick goes through the list's item click listener as a tap would. The Intent
		// it starts builds VideoDetailActivity, whose current page must show the same title.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(Screen.withText(VideoDetailActivityTest.page((ViewPager) video.findViewById(R.id.videoDetailPager)), title) != null);
		// After the delete, row 1 is 20103. Its image starts PlayVideoActivity with a link ending
		// in the served clip.
		list.getChildAt(1).findViewById(R.id.bookmarkListitemImageView).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("videoLink").endsWith("content/clip.mp4"));

		activity.findViewById(R.id.bookmarkTabNewsBtn).performClick();
		// Edit is not pressed again, so the news rows must come up with their delete buttons
		// already shown.
		Screen.waitUntil(() -> list.getChildCount() == 2 && list.getChildAt(0).findViewById(R.id.bookmarkNewsDeleteBtn).isShown());
		list.getChildAt(0).findViewById(R.id.bookmarkNewsDeleteBtn).performClick();
		Screen.waitUntil(() -> list.getChildCount() == 1);
		// Deleting the first news row leaves only 10102 stored.
		assertEquals("[\"10102\"]", kept(activity, "newsBookmark"));
		title = title(list, 0, R.id.bookmarkNewsListitemTitleLabel);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(Screen.withText(news.findViewById(R.id.newsDetailFragment), title) != null);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void tabsAndRowsTakeTheirTextSizeInPixels() {
		RuntimeEnvironment.getApplication().getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).edit()
				.putString("videoBookmark", "[\"20101\"]").putString("newsBookmark", "[\"10101\"]").commit();
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		// getDimension gives pixels for xhdpi, and the delta of 0 demands exactly that size. A
		// label that applied this value as sp would be scaled by the density again and fail.
		float title = activity.getResources().getDimension(R.dimen.video_list_textsize_title_small);
		float date = activity.getResources().getDimension(R.dimen.video_list_textsize_date_small);
		ListView list = (ListView) activity.findViewById(R.id.bookmarkListView);
		Screen.waitUntil(() -> list.getChildCount() == 1);
		// The tab button, outside the list, is found from the root view and uses the date size.
		assertEquals(date, size(list.getRootView(), R.id.bookmarkTabVideoBtn), 0);
		assertEquals(title, size(list.getChildAt(0), R.id.bookmarkListitemTitleLabel), 0);
		assertEquals(date, size(list.getChildAt(0), R.id.bookmarkListitemDateLabel), 0);
		activity.findViewById(R.id.bookmarkTabNewsBtn).performClick();
		// The wait also needs the news title label, so the check runs only once the news row
		// layout has replaced the video one.
		Screen.waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.bookmarkNewsListitemTitleLabel) != null);
		assertEquals(title, size(list.getChildAt(0), R.id.bookmarkNewsListitemTitleLabel), 0);
		assertEquals(date, size(list.getChildAt(0), R.id.bookmarkNewsListitemDateLabel), 0);
	}

	private static float size(View parent, int label) {
		return ((TextView) parent.findViewById(label)).getTextSize();
	}

	/**
	 * Returns the stored JSON array for a key, or null when none is stored.
	 */
	static String kept(Activity activity, String key) {
		return activity.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).getString(key, null);
	}

	static String title(ListView list, int row, int label) {
		return ((TextView) list.getChildAt(row).findViewById(label)).getText().toString();
	}
}
