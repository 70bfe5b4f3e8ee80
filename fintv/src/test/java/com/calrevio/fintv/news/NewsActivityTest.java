package com.calrevio.fintv.news;

import static com.calrevio.fintv.news.Touch.await;
import static com.calrevio.fintv.news.Touch.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.tools.flipAnimation.regularFlip.RegularFlipViewController;
import com.calrevio.stubs.StandIns;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A news tile's list as a flip book, started as the landing starts it, paging on as it is read. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends AppTestBase {

	static NewsActivity start(int programme, String title, String type) {
		Intent intent = new Intent().putExtra("categoryID", programme).putExtra("title", title).putExtra("type", type);
		return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Flips the book to position (each page must exist), as a reader does, one swipe a page. */
	private static void flipTo(RegularFlipViewController flip, int position) {
		while (flip.getSelectedItemPosition() != position) {
			swipe(flip, flip.getSelectedItemPosition() < position);
		}
	}

	/** Waits until the list has asked for its page n and shows the reply, as the given number of flip pages. */
	private static void repliedTo(RegularFlipViewController flip, int programme, int n, int pages) {
		sent(StandIns.content, "category/" + programme + "/Zhtw/list/" + n + ".json", 1);
		await(() -> flip.getAdapter().getCount() == pages);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void dailyNewsFlipBook() throws Exception {
		NewsHistoryManager.getInstance().add(10102);
		NewsActivity activity = start(101, "Daily", "news");
		RegularFlipViewController flip = (RegularFlipViewController) activity.findViewById(R.id.flipViewController);
		repliedTo(flip, 101, 1, 2);
		View page = flip.getSelectedView();
		assertEquals("Daily", text(page, R.id.newsListTitleLabel));
		assertEquals("恒生指數上升", text(page, R.id.newsListMainItemTitleLabel));
		long days = (System.currentTimeMillis()
				- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-11-30 18:00:00").getTime()) / 86400000;
		assertEquals(days + activity.getString(R.string.before_days), text(page, R.id.newsListMainItemDateLabel));
		await(() -> ((ImageView) page.findViewById(R.id.newsListMainItemBGView)).getDrawable() != null);
		int grey = activity.getResources().getColor(R.color.Grey), black = activity.getResources().getColor(R.color.Black);
		assertEquals(grey, ((TextView) page.findViewById(R.id.newsListItemTitleLabel_01)).getCurrentTextColor());
		assertEquals(black, ((TextView) page.findViewById(R.id.newsListItemTitleLabel_02)).getCurrentTextColor());

		// The slider to its end jumps to the last page, which asks for the next page of the list.
		View slider = page.findViewById(R.id.newsSliderBar);
		Touch.drag(slider, 0, slider.getWidth());
		assertEquals(1, flip.getSelectedItemPosition());
		repliedTo(flip, 101, 2, 3);
		// Flipping to the next-to-last page asks for the next one.
		flipTo(flip, 2);
		flipTo(flip, 1);
		repliedTo(flip, 101, 3, 4);
		flipTo(flip, 2);
		sent(StandIns.content, "list/4.json", 1);
		Screen.settle(500);
		// Page 4 is past the list's last: the 20 items stay, on 4 pages, with no dialog.
		assertEquals(4, flip.getAdapter().getCount());
		NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.newsFragment);
		assertNull(fragment.getChildFragmentManager().findFragmentByTag(""));
		Set<View> templates = new HashSet<View>();
		for (int position = 0; position < 4; position++) {
			flipTo(flip, position);
			templates.add(flip.getSelectedView());
		}
		assertEquals(4, templates.size());
		View last = flip.getSelectedView();
		assertEquals(View.VISIBLE, last.findViewById(R.id.newsListItem_01).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.newsListItem_02).getVisibility());
	}

	@Test
	public void featureNewsTwoCardsAPage() {
		NewsActivity activity = start(103, "Feature", "feature_news");
		RegularFlipViewController flip = (RegularFlipViewController) activity.findViewById(R.id.flipViewController);
		repliedTo(flip, 103, 1, 4);
		flipTo(flip, 1);
		View page = flip.getSelectedView();
		assertEquals("Feature", text(page, R.id.newsListTitleLabel));
		// Item 4 has no image: its card shows its colour without the photo's overlay.
		assertEquals(View.VISIBLE, page.findViewById(R.id.overlayImageView_1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.overlayImageView_2).getVisibility());
		assertEquals("樓市回落", text(page, R.id.featureNewTitleLabel_1));
		assertEquals("油價波動加劇", text(page, R.id.featureNewTitleLabel_2));
		flipTo(flip, 2);
		repliedTo(flip, 103, 2, 5);
		flipTo(flip, 3);
		sent(StandIns.content, "list/3.json", 1);
		Screen.settle(500);
		assertEquals(5, flip.getAdapter().getCount());
		flipTo(flip, 4);
		assertEquals("恒生指數表現反覆", text(flip.getSelectedView(), R.id.featureNewTitleLabel_2));
	}
}
