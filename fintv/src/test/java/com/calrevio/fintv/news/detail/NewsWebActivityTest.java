/*
 * Tests NewsWebActivity with an HTML body and with a PDF link. The "type" extra chooses how
 * "webContent" reaches the WebView: for "html" it is loaded as data, and for "pdf" it is loaded as
 * the URL NetworkAddress.PDF makes from it. The HTML case also checks the title label, the search
 * overlay opened by its button and closed by back, the bookmark button and the back button.
 */
package com.calrevio.fintv.news.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.news.Touch;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.tools.Network.NetworkAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An HTML article or a PDF in the web page, with back, bookmarks and search. */
@RunWith(RobolectricTestRunner.class)
public class NewsWebActivityTest extends AppTestBase {

	/**
	 * Every start passes the title "Report", checked against the title label.
	 */
	private static NewsWebActivity start(String webContent, String type) {
		Intent intent = new Intent().putExtra("webContent", webContent).putExtra("type", type).putExtra("title", "Report");
		return Robolectric.buildActivity(NewsWebActivity.class, intent).setup().get();
	}

	@Test
	public void htmlOrPdfWithItsButtons() {
		NewsWebActivity activity = start("<p>Rates up</p>", "html");
		WebView web = (WebView) activity.findViewById(R.id.newsDetailWebView);
		// Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the body can
		// be compared as passed.
		assertEquals("<p>Rates up</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("Report", ((TextView) activity.findViewById(R.id.newsDetailTitleLabel)).getText().toString());

		SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.searchFragment);
		activity.findViewById(R.id.searchBtn).performClick();
		assertEquals(View.VISIBLE, search.getSearchVisibility());
		activity.onBackPressed();
		// The hide is awaited with the clock running instead of checked at once.
		Touch.await(() -> search.getSearchVisibility() == View.GONE);
		activity.findViewById(R.id.bookmarkBtn).performClick();
		assertEquals(BookmarkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.backBtn).performClick();
		assertTrue(activity.isFinishing());

		String pdf = "http://files.example/report.pdf";
		WebView pdfView = (WebView) start(pdf, "pdf").findViewById(R.id.newsDetailWebView);
		// The PDF's link is not loaded as given but as NetworkAddress.PDF's address for it.
		assertEquals(NetworkAddress.PDF(pdf), shadowOf(pdfView).getLastLoadedUrl());
	}
}
