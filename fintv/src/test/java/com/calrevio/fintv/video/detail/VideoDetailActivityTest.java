/*
 * Robolectric tests of VideoDetailActivity's pager. Each test opens the activity from the Intent
 * that a tapped list row started, or from a hand-built Intent carrying json and currentIndex. The
 * tests move through pages by button and swipe, share, bookmark and play. They check that reaching
 * the last loaded item fetches the next list page, and that paging stops at the last page. Every
 * page move is followed by draw, so the pager's scroll finishes before page or getCurrentItem is
 * read. page finds the shown page by comparing each child's left edge with the pager's scroll.
 */
package com.calrevio.fintv.video.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.video.VideoActivity;
import com.calrevio.fintv.video.VideoActivityTest;
import com.calrevio.fintv.video.VideoHistoryManager;
import com.calrevio.stubs.StandIns;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The detail pages of programme 201's videos (8 a page), opened from a row of its list. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends AppTestBase {

	@Test
	public void pagesMoveShareBookmarkPlayAndLoadMore() {
		VideoActivity list = VideoActivityTest.start(201).get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		Screen.waitUntil(() -> rows.getCount() == 1 + 8 + 1);
		View row = VideoActivityTest.row(rows, 3);
		String title = ((TextView) row.findViewById(R.id.videoListitemTitleLabel)).getText().toString();
		// The click starts the detail activity through an Intent, which is then used to build
		// VideoDetailActivity.
		rows.performItemClick(row, 1 + 3, 20104);
		VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.videoDetailPager);
		assertEquals(title, ((TextView) page(pager).findViewById(R.id.videoDetailTitleLabel)).getText().toString());
		assertEquals("財經直播室", ((TextView) activity.findViewById(R.id.newsDetailTitleLabel)).getText().toString());
		// Opening a detail page adds its video to the history.
		assertTrue(VideoHistoryManager.getInstance().contains(20104));

		// 20104 has no snsURL: the panel shares its video's link
		activity.findViewById(R.id.shareBtn).performClick();
		assertTrue(activity.findViewById(R.id.shareEmail).isShown());
		activity.findViewById(R.id.shareEmail).performClick();
		// The started activity is a chooser, and the email Intent is wrapped inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + StandIns.content.base() + "content/clip.mp4"));
		activity.onBackPressed();

		page(pager).findViewById(R.id.videoDetailBookmarkBtn).performClick();
		// Bookmarks are stored under videoBookmark in the BOOKMARK preferences, with the id in
		// quotes.
		assertTrue(activity.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).getString("videoBookmark", "").contains("\"20104\""));
		page(pager).findViewById(R.id.videoDetailPlayIcon).performClick();
		assertEquals(PlayVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// From index 3, four presses reach indexes 4 to 7, the videos 20105 to 20108. Index 7 is
		// the last of page 1.
		for (int item = 4; item <= 7; item++) {
			activity.findViewById(R.id.videoDetailNextBtn).performClick();
			draw(activity);
			assertTrue(VideoHistoryManager.getInstance().contains(20101 + item));
		}
		// Reaching the last loaded item asks for page 2, which brings the pager to 16 pages.
		sent(StandIns.content, "/category/201/Zhtw/list/2.json", 1);
		Screen.waitUntil(() -> pager.getAdapter().getCount() == 16);
		activity.findViewById(R.id.videoDetailPreviousBtn).performClick();
		draw(activity);
		assertEquals(6, pager.getCurrentItem());
		// A drag from x = 300 to x = 20 swipes to the next page.
		VideoActivityTest.drag(pager, 300, 100, 20, 100);
		draw(activity);
		assertEquals(7, pager.getCurrentItem());
		VideoActivityTest.drag(pager, 300, 100, 20, 100);
		draw(activity);
		// Swiping past index 7 moves onto index 8, the first video of page 2, and adds 20109 to
		// the history.
		assertEquals(8, pager.getCurrentItem()); // the first of the page loaded
		assertTrue(VideoHistoryManager.getInstance().contains(20109));
	}

	@Test
	public void pagingEndsPastTheLastPage() {
		VideoActivity list = VideoActivityTest.start(202).get(); // 12 videos: pages 1 and 2, then 404
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		Screen.waitUntil(() -> rows.getCount() == 1 + 8 + 1);
		VideoActivityTest.scrollToEnd(list);
		Screen.waitUntil(() -> rows.getCount() == 1 + 12 + 1);
		// Requests are cleared here, so the last assertion counts only the detail screen's
		// requests.
		StandIns.content.clearRequests();
		rows.performItemClick(VideoActivityTest.row(rows, 7), 1 + 7, 20208);
		VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.videoDetailPager);
		for (int i = 0; i < 5; i++) {
			activity.findViewById(R.id.videoDetailNextBtn).performClick();
			draw(activity);
			Screen.settle(200);
		}
		// From index 7, four presses reach 11, the last of the 12 videos; the fifth press leaves
		// the pager there.
		assertEquals(11, pager.getCurrentItem());
		assertEquals(12, pager.getAdapter().getCount());
		// Page 3 is requested exactly once, and its 404 stops the extra presses from asking again.
		assertEquals("[GET /category/202/Zhtw/list/3.json {}]", requests(StandIns.content, "/category/").toString());
	}

	/** Rotated, on a screen of density 2: a tap on the programme's name scrolls the page shown back up. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void titleScrollsThePageUpAfterRecreation() {
		VideoActivity list = VideoActivityTest.start(201).get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		Screen.waitUntil(() -> rows.getCount() == 1 + 8 + 1);
		rows.performItemClick(VideoActivityTest.row(rows, 3), 1 + 3, 20104);
		VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().recreate().get();
		draw(activity);
		View page = page((ViewPager) activity.findViewById(R.id.videoDetailPager));
		TextView title = (TextView) page.findViewById(R.id.videoDetailTitleLabel);
		assertEquals(activity.getResources().getDimension(R.dimen.news_detail_title_textsize_small), title.getTextSize(), 0);
		ScrollView scroll = (ScrollView) page.findViewById(R.id.videoDetailScrollView);
		scroll.scrollTo(0, 100);
		activity.findViewById(R.id.newsDetailTitleLabel).performClick();
		assertEquals(0, scroll.getScrollY());
	}

	/** The list given stops at its first item that can't be read (here the second one, tapped). */
	@Test
	public void listCutShortByAnItemThatCantBeRead() {
		// The detail screen is started directly here, without the list screen, so the AMS domain
		// is set by hand.
		AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN); // as the list screen does
		String item = "{\"id\":1,\"title\":\"A\",\"date\":\"\",\"contentType\":\"text\",\"type\":\"video\",\"snsURL\":\"\",\"content\":\"\"}";
		VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
				new Intent().putExtra("json", "[" + item + ", {}]").putExtra("currentIndex", 1)).setup().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.videoDetailPager)).getAdapter().getCount());

		VideoDetailActivity empty = Robolectric.buildActivity(VideoDetailActivity.class,
				new Intent().putExtra("json", "[{}]")).setup().get();
		// With no item read, the share tap must not show the panel, and the title tap must not
		// throw.
		empty.findViewById(R.id.shareBtn).performClick();
		empty.findViewById(R.id.newsDetailTitleLabel).performClick();
		assertFalse(empty.findViewById(R.id.shareEmail).isShown());
	}

	/** The page the pager shows. */
	public static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A settled ViewPager has the shown page's left edge at its scroll position. In the
			// middle of a scroll, no child matches and the method returns null.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The next frames: the clock moves on and the window draws, which ends a running scroll. */
	public static void draw(Activity activity) {
		// One second of the clock is run first, so posted tasks and animations have their time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		// The decor view is drawn into a bitmap of its own size.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
