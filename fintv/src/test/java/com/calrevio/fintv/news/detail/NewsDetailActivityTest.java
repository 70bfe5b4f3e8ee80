/*
 * Tests NewsDetailActivity, opened with the intent the daily list starts when its second item is
 * tapped (readerIntent). The reader first measures each article in newsDetailTestingLayout and
 * shows its flip pages once that view is GONE. A long article is split over several consecutive
 * pages, each a News with the same id, whose getNewsDesc pieces join back into
 * getOriginalNewsDesc. The tests walk pages with swipes, check bookmark, share and video taps, and
 * check how a later list page is appended. The second test also alters the intent's "json" extra
 * and feeds the activity its network replies directly.
 */
package com.calrevio.fintv.news.detail;

import static com.calrevio.fintv.news.Touch.await;
import static com.calrevio.fintv.news.Touch.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.news.NewsActivity;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.share.ShareFragment;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.flipAnimation.regularFlip.RegularFlipViewController;
import com.calrevio.stubs.StandIns;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The article reader, opened from an item of the daily news list. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest extends AppTestBase {

	/**
	 * Assigned in each test after the activity is built. item and flipToArticle read it, so they
	 * can only be used after that.
	 */
	private RegularFlipViewController pages;

	private News item(int position) {
		return (News) pages.getAdapter().getItem(position);
	}

	/** Swipes on to the first page of the article with this id. */
	private View flipToArticle(int id) {
		// Only swipes forward, so the article must appear at or after the current page.
		while (item(pages.getSelectedItemPosition()).getNewsID() != id) {
			swipe(pages, true);
		}
		return pages.getSelectedView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** What the daily news list starts the reader with when its item 10103 is tapped. */
	private static Intent readerIntent() {
		Intent intent = new Intent().putExtra("categoryID", 101).putExtra("title", "Daily").putExtra("type", "news");
		NewsActivity list = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		RegularFlipViewController book = (RegularFlipViewController) list.findViewById(R.id.flipViewController);
		// A page must exist before the click. Per the overview, newsListItem_02 on the first flip
		// page is article 10103.
		await(() -> book.getSelectedView() != null);
		book.getSelectedView().findViewById(R.id.newsListItem_02).performClick();
		// Robolectric records the intent the click started. Its "json" extra is what the second
		// test edits.
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void readsSplitsBookmarksSharesPlaysAndPagesOn() {
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, readerIntent()).setup().get();
		pages = (RegularFlipViewController) activity.findViewById(R.id.newsDetailFlipViewController);
		// The pages come once every article has been measured, at the one chosen: the long 10103.
		await(() -> activity.findViewById(R.id.newsDetailTestingLayout).getVisibility() == View.GONE);
		View page = pages.getSelectedView();
		// The reader opens on 10103's first page. Earlier articles of the list can come before it,
		// so the position need not be 0.
		int first = pages.getSelectedItemPosition();
		assertEquals("人民幣表現反覆", text(page, R.id.newsDetailContentTitleLabel));
		assertTrue(NewsHistoryManager.getInstance().contains(10103));
		assertEquals(item(first).getNewsDesc(), text(page, R.id.newsDetailContentLabel));
		String whole = "";
		int last = first;
		// Stops at the first page of another article or at the end of the adapter. The pieces must
		// number more than one and join exactly into the original text, so the split neither drops
		// nor repeats any characters.
		for (; last < pages.getAdapter().getCount() && item(last).getNewsID() == 10103; last++) {
			whole += item(last).getNewsDesc();
		}
		assertTrue(last - first > 1);
		assertEquals(item(first).getOriginalNewsDesc(), whole);

		View bookmark = page.findViewById(R.id.newsDetailBookmarkBtn);
		// The bookmark button toggles: the first click adds the id, given as the string "10103",
		// and the second removes it.
		bookmark.performClick();
		assertTrue(BookmarkManager.getInstance(activity).isNewsBookmark("10103"));
		bookmark.performClick();
		assertFalse(BookmarkManager.getInstance(activity).isNewsBookmark("10103"));

		// A continuation page has the text only.
		swipe(pages, true);
		assertEquals(View.GONE, pages.getSelectedView().findViewById(R.id.newsDetailContentTitleLabel).getVisibility());
		assertEquals(item(first + 1).getNewsDesc(), text(pages.getSelectedView(), R.id.newsDetailContentLabel));

		// ReflectionHelpers reads ShareFragment's private fields, filled from article 10104 when
		// its share button is pressed.
		flipToArticle(10104).findViewById(R.id.shareBtn).performClick();
		ShareFragment share = (ShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.shareFragment);
		assertEquals(View.VISIBLE, share.getShareVisibility());
		assertEquals("金價回落", ReflectionHelpers.getField(share, "shareTitle"));
		assertTrue(((String) ReflectionHelpers.getField(share, "shareContent")).startsWith("金價今日回落"));
		assertEquals(StandIns.content.base() + "share/10104.html", ReflectionHelpers.getField(share, "shareUrl"));
		assertEquals(StandIns.content.base() + "content/chart.jpg", ReflectionHelpers.getField(share, "imageUrl"));
		// Back leaves the share panel before the following swipes.
		activity.onBackPressed();

		flipToArticle(10105).findViewById(R.id.newsDetailImageView).performClick();
		// Tapping a video article's image starts PlayVideoActivity with the clip's address in
		// "videoLink".
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(StandIns.content.base() + "content/clip.mp4", play.getStringExtra("videoLink"));

		// An HTML body is shown rendered.
		assertEquals("樓市今日跌至低位，市場人士認為短期內仍有變數。分析師表示，投資者應留意銀行股的走勢，並注意風險管理。Market watch: Property Market.",
				text(flipToArticle(10106), R.id.newsDetailContentLabel).replace("\n", ""));

		// The last page asks for the list's next page; its articles follow, measured in their turn.
		int end = pages.getAdapter().getCount() - 1;
		// Kept so the check after the next page arrives can show that the page already shown was
		// neither re-split nor replaced.
		String endText = item(end).getNewsDesc();
		while (pages.getSelectedItemPosition() < end) {
			swipe(pages, true);
		}
		// Reaching the last page is what triggers the request for list page 2.
		sent(StandIns.content, "category/101/Zhtw/list/2.json", 1);
		// Both conditions are needed: the new articles must be measured, and at least 8 new pages
		// added, before the selection and content are checked.
		await(() -> activity.findViewById(R.id.newsDetailTestingLayout).getVisibility() == View.GONE
				&& pages.getAdapter().getCount() > end + 8);
		// Appending keeps the reader on the same page.
		assertEquals(end, pages.getSelectedItemPosition());
		assertEquals(endText, item(end).getNewsDesc());
		swipe(pages, true);
		assertEquals("銀行股上升", text(pages.getSelectedView(), R.id.newsDetailContentTitleLabel));
		// The next page is the first page of the first new article, so its text is a prefix of
		// that article's original text.
		assertTrue(item(end + 1).getOriginalNewsDesc().startsWith(text(pages.getSelectedView(), R.id.newsDetailContentLabel)));
		// Opening the new article's page records it in the history as well.
		assertTrue(NewsHistoryManager.getInstance().contains(10109));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textInPixelsAVideoWithoutClipsAPageAskedAgainAfterAFailureANotFoundPageEnds() throws Exception {
		Intent intent = readerIntent();
		// Item 4 of the list, article 10105, gets an empty videoList, so it is still a video with
		// no clip to play.
		JSONArray items = new JSONArray(intent.getStringExtra("json"));
		items.getJSONObject(4).put("videoList", new JSONArray());
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent.putExtra("json", items.toString())).setup().get();
		pages = (RegularFlipViewController) activity.findViewById(R.id.newsDetailFlipViewController);
		View measuring = activity.findViewById(R.id.newsDetailTestingLayout);
		await(() -> measuring.getVisibility() == View.GONE);
		// Under xhdpi the content label's size in pixels must equal the dimension resource
		// exactly.
		assertEquals(activity.getResources().getDimension(R.dimen.news_detail_textsize_small),
				((TextView) pages.getSelectedView().findViewById(R.id.newsDetailContentLabel)).getTextSize(), 0);

		// 10105 is a video with no clip: a tap on its image does nothing.
		flipToArticle(10105).findViewById(R.id.newsDetailImageView).performClick();
		// Nothing was started, so the tap on an empty videoList did nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Set to Wi-Fi only, off Wi-Fi, the request for page 2 fails; the next asks for page 2 again.
		AppSetting.getSetting(activity).onlyWorkOnWifi = true;
		// Both calls pass the last page's position. The setting is reset before the second call so
		// that its request for page 2 can go out.
		activity.requstNewsJson(pages.getAdapter().getCount() - 1);
		AppSetting.getSetting(activity).onlyWorkOnWifi = false;
		activity.requstNewsJson(pages.getAdapter().getCount() - 1);
		sent(StandIns.content, "category/101/Zhtw/list/2.json", 1);
		await(() -> measuring.getVisibility() == View.GONE);

		// A not-found page in place of page 3 ends the list, and the measuring view goes.
		activity.requstNewsJson(pages.getAdapter().getCount() - 1);
		// The reply is an HTML error body, not JSON. It is handed straight to the activity under
		// the list tag.
		NetworkJob notFound = new NetworkJob();
		notFound.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;
		notFound.receiveData = "<h1>404 Not Found</h1>".getBytes();
		activity.didCompleteNetworkJob(notFound);
		// Checked right after the call, with no wait, so ending the list hides the measuring view
		// at once.
		assertEquals(View.GONE, measuring.getVisibility());
	}
}
