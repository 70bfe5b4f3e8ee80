/*
 * Robolectric tests of VideoFragment's paging on programme 201, driven through the helpers of
 * VideoActivityTest. The first test pages through 8, 16 and 22 videos, checks that the 404 for
 * page 4 stops further requests, and then pulls to refresh back to page 1. The second test points
 * the static NetworkAddress.DOMAIN at a closed port to make a page and a refresh fail. It checks
 * that each is requested again once the address works, and restores DOMAIN at the end.
 */
package com.calrevio.fintv.video;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.stubs.StandIns;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VideoFragment's paging rules on programme 201 (22 videos: pages 1 to 3, then 404). */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest extends AppTestBase {

	@Test
	public void pagingEndsPastTheLastPageAndPullToRefreshStartsOver() {
		VideoActivity activity = VideoActivityTest.start(201).get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		Screen.waitUntil(() -> list.getCount() == 1 + 8 + 1);
		VideoActivityTest.scrollToEnd(activity);
		Screen.waitUntil(() -> list.getCount() == 1 + 16 + 1);
		VideoActivityTest.scrollToEnd(activity);
		// The third page holds the last 6 videos: 8 + 8 + 6 = 22.
		Screen.waitUntil(() -> list.getCount() == 1 + 22 + 1);
		VideoActivityTest.scrollToEnd(activity);
		// Scrolling past the third page asks for page 4 once; that request fails with 404.
		sent(StandIns.content, "/list/4.json", 1);
		VideoActivityTest.scrollToEnd(activity);
		Screen.settle(500);
		// A second scroll after the 404 must not ask for page 4 again, or go on to page 5.
		assertEquals(1, requests(StandIns.content, "/list/4.json").size());
		assertEquals(0, requests(StandIns.content, "/list/5.json").size());
		assertEquals(1 + 22 + 1, list.getCount());
		// The loading row goes once the last page is passed.
		assertEquals(View.GONE, VideoActivityTest.row(list, 21).findViewById(R.id.videoListitemFooter).getVisibility());

		activity.findViewById(R.id.videoTitleLabel).performClick();
		Screen.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		View pull = activity.findViewById(R.id.videoListView);
		// Dragging down from the top of the list is a pull to refresh, which asks for page 1
		// again.
		VideoActivityTest.drag(pull, 100, 10, 100, pull.getHeight() - 10);
		sent(StandIns.content, "/list/1.json", 2);
		Screen.waitUntil(() -> list.getCount() == 1 + 8 + 1);
		VideoActivityTest.scrollToEnd(activity);
		// After the refresh, paging starts over at page 2, which is now requested for the second
		// time.
		sent(StandIns.content, "/list/2.json", 2);
		Screen.waitUntil(() -> list.getCount() == 1 + 16 + 1);
	}

	@Test
	public void failedPageAndRefreshAreAskedForAgain() throws Exception {
		VideoActivity activity = VideoActivityTest.start(201).get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		FragmentManager dialogs = activity.getSupportFragmentManager().findFragmentById(R.id.videoFragment).getChildFragmentManager();
		View pull = activity.findViewById(R.id.videoListView);
		Screen.waitUntil(() -> list.getCount() == 1 + 8 + 1);
		String domain = NetworkAddress.DOMAIN;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so requests to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		try {
			NetworkAddress.DOMAIN = "http://127.0.0.1:" + closed.getLocalPort() + "/";
			VideoActivityTest.scrollToEnd(activity);
			// A failed request adds a dialog with the empty tag to the fragment's child manager.
			Screen.waitUntil(() -> dialogs.findFragmentByTag("") != null);
			((DialogFragment) dialogs.findFragmentByTag("")).dismiss();
			// The dismissal is run now, so the dialog is gone before the next scroll.
			dialogs.executePendingTransactions();
			NetworkAddress.DOMAIN = domain;
			// The failed page 2 is asked for again, at the working address, so the failure did not
			// count the page as loaded.
			VideoActivityTest.scrollToEnd(activity);
			sent(StandIns.content, "/list/2.json", 1);
			Screen.waitUntil(() -> list.getCount() == 1 + 16 + 1);

			NetworkAddress.DOMAIN = "http://127.0.0.1:" + closed.getLocalPort() + "/";
			activity.findViewById(R.id.videoTitleLabel).performClick();
			Screen.waitUntil(() -> list.getFirstVisiblePosition() == 0);
			VideoActivityTest.drag(pull, 100, 10, 100, pull.getHeight() - 10);
			Screen.waitUntil(() -> dialogs.findFragmentByTag("") != null);
			NetworkAddress.DOMAIN = domain;
			// The second pull refreshes at the working address, so page 1 has now been requested
			// twice: once at start and once now.
			VideoActivityTest.drag(pull, 100, 10, 100, pull.getHeight() - 10);
			sent(StandIns.content, "/list/1.json", 2);
			Screen.waitUntil(() -> list.getCount() == 1 + 8 + 1);
		} finally {
			// DOMAIN is static and lives for the rest of the run, so it is put back even when an
			// assertion fails.
			NetworkAddress.DOMAIN = domain;
		}
	}
}
