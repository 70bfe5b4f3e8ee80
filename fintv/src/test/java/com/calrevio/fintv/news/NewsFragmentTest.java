/*
 * Tests NewsFragment's list rules that need items of chosen ages and photos. listThen opens the
 * daily news list for category 101, waits until its first reply has made two flip pages, then
 * hands the fragment a second reply built from item() entries by calling didCompleteNetworkJob
 * directly. No request goes out for that reply. Since the first reply holds 8 items, the injected
 * items start at adapter position 8. ago() gives dates a chosen number of minutes before now, so
 * the expected ages do not depend on when the test runs.
 */
package com.calrevio.fintv.news;

import static com.calrevio.fintv.news.Touch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.flipAnimation.regularFlip.RegularFlipViewController;
import com.calrevio.stubs.StandIns;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The list's rules past what the stand-in's pages show: the age of recent items, a page's template. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest extends AppTestBase {

	/**
	 * Set by listThen and read by the tests afterwards, so listThen must run first in each test.
	 */
	private NewsActivity activity;
	private RegularFlipViewController flip;

	/** The daily news list with its first page (8 items), then a page of the given items after it. */
	private NewsAdapter listThen(JSONArray items) {
		// Same extras as the daily list in NewsActivityTest: category 101, title "Daily", type
		// "news".
		activity = Robolectric.buildActivity(NewsActivity.class,
				new android.content.Intent().putExtra("categoryID", 101).putExtra("title", "Daily").putExtra("type", "news"))
				.setup().get();
		flip = (RegularFlipViewController) activity.findViewById(R.id.flipViewController);
		// Waiting for the first reply's two flip pages means the injected reply lands after those
		// 8 items, not before or among them.
		await(() -> flip.getAdapter().getCount() == 2);
		NetworkJob job = new NetworkJob();
		job.tag = NetworkAddress.PROGRAMME_DETAIL_TAG;
		// The body is the JSON array's text as bytes in the platform's default charset, as a
		// network reply would carry it.
		job.receiveData = items.toString().getBytes();
		((NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.newsFragment)).didCompleteNetworkJob(job);
		// The tests read this adapter without waiting further.
		return (NewsAdapter) flip.getAdapter();
	}

	/**
	 * Every item gets title "t" plus its id, background colour #123456 and content "c". With image
	 * false, imageList is an empty array rather than absent.
	 */
	private static JSONObject item(int id, String date, boolean image) throws Exception {
		JSONArray images = new JSONArray();
		if (image) {
			images.put(new JSONObject().put("image", StandIns.content.base() + "content/photo.jpg")
					.put("dimension", "480x270").put("thumbnail", ""));
		}
		return new JSONObject().put("id", id).put("title", "t" + id).put("bgcolor", "#123456").put("date", date)
				.put("content", "c").put("imageList", images);
	}

	private static String ago(int minutes) {
		// Uses the same date pattern the list's dates are parsed in. The 60000L keeps the product
		// a long; for example, 50 hours is 3000 minutes, or 180,000,000 ms.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	@Test
	public void ageInWholeMinutesHoursOrDays() throws Exception {
		// Ages truncate to whole units: 59 min gives 59 minutes, 60 gives 1 hour, 1439 (24*60-1)
		// gives 23 hours, and 3000 min (50 h) gives 2 days. A date that does not parse,
		// "yesterday", is shown as given.
		NewsAdapter adapter = listThen(new JSONArray().put(item(1, ago(59), true)).put(item(2, ago(60), true))
				.put(item(3, ago(24 * 60 - 1), true)).put(item(4, ago(50 * 60), true)).put(item(5, "yesterday", true)));
		String[] ages = { "59" + activity.getString(R.string.before_mins), "1" + activity.getString(R.string.before_hours),
				"23" + activity.getString(R.string.before_hours), "2" + activity.getString(R.string.before_days), "yesterday" };
		for (int i = 0; i < ages.length; i++) {
			assertEquals(ages[i], adapter.getItem(8 + i).getNewsDate());
		}
	}

	@Test
	public void eachPageLeadsWithAPhotoWhenItsSixHaveOne() throws Exception {
		JSONArray items = new JSONArray();
		for (int id = 1; id <= 16; id++) {
			items.put(item(id, ago(5), id == 7));
		}
		// After the 8 items of the first reply, ids 5 to 10 fill flip page 2 and ids 11 to 16 page 3; only id 7 has a photo.
		NewsAdapter adapter = listThen(items);
		// Before reordering, positions 12, 13 and 14 hold ids 5, 6 and 7. The photo item id 7
		// trades places with its page's first item, so 12 holds 7 and 14 holds 5.
		assertEquals(7, adapter.getItem(12).getNewsID());
		assertEquals(5, adapter.getItem(14).getNewsID());
		flip.setSelection(2);
		ImageView photo = (ImageView) flip.getSelectedView().findViewById(R.id.newsListMainItemBGView);
		await(() -> photo.getDrawable() != null);
		flip.setSelection(3);
		ImageView colour = (ImageView) flip.getSelectedView().findViewById(R.id.newsListMainItemBGView);
		// Position 18 starts flip page 3 (ids 11 to 16). None of them has a photo, so id 11 stays
		// first and its card gets the colour: no drawable, and a ColorDrawable of #123456 at full
		// alpha, 0xFF123456.
		assertEquals(11, adapter.getItem(18).getNewsID());
		assertNull(colour.getDrawable());
		assertEquals(0xFF123456, ((ColorDrawable) colour.getBackground()).getColor());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textSizesInPixels() throws Exception {
		listThen(new JSONArray().put(item(1, ago(5), true)));
		TextView date = (TextView) flip.getSelectedView().findViewById(R.id.newsListMainItemDateLabel);
		// Under xhdpi the label's size in pixels must equal the dimension resource exactly, with
		// delta 0.
		assertEquals(activity.getResources().getDimension(R.dimen.news_list_textsize_small), date.getTextSize(), 0);
	}
}
