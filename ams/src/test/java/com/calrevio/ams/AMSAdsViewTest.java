/*
 * Robolectric tests drive the layout's banner view through load, which sets size and tag, installs
 * a listener counting didClosed, and calls loadAd, then find results among the view's direct
 * children by type. Asynchronous work is awaited with Screen.waitUntil, and the recorded requests
 * returned by sent are checked. Further tests exercise ImageLoader's POST and background paths,
 * NetworkManager saving a POST reply to a file, and FileZip skipping hidden entries and deleting
 * files.
 */
package com.calrevio.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.calrevio.ams.ImageLoader.DownloadBitmap;
import com.calrevio.ams.ImageLoader.ImageLoader;
import com.calrevio.ams.file_loader.FileZip;
import com.calrevio.ams.network.NetworkJob;
import com.calrevio.ams.network.NetworkManager;

import com.calrevio.stubs.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** Banner and full-screen ads shown, counted, rotated and closed, and the loaders they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AMSAdsViewTest extends AdsTestBase {
	/**
	 * JUnit builds a new instance for each test, so this count starts at zero every time.
	 */
	private int closed;

	private AMSAdsView load(int size, String tag) {
		AMSAdsView view = (AMSAdsView) activity.findViewById(R.id.aMSBannerView);
		view.setAdsSize(size);
		view.setTag(tag);
		view.setAMSAdsListener(new AMSAdsListener() {
			public void didReceivedSuccessAds() {
			}

			public void didReceivedFailAds() {
			}

			public void didReceivedURL(int position, int index) {
			}

			public void didClosed() {
				closed++;
			}
		});
		view.loadAd();
		return view;
	}

	/**
	 * Only direct children are searched; the first match is returned, or null when none has the
	 * type.
	 */
	private static <T extends View> T child(AMSAdsView view, Class<T> type) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (type.isInstance(view.getChildAt(i))) {
				return type.cast(view.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void fullScreenAdIsShownCountedAndClosed() {
		AMSAdsView view = load(AMSAdsSize.FULL_SCREEN, "sample_png");
		assertEquals("201", sent("AddImpression.php", 1).get(0).params.get("adID"));
		ImageView image = child(view, ImageView.class);
		// A BitmapDrawable alone could be an earlier image, so the height of 800 is what marks the
		// awaited one.
		Screen.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 800);
		ImageButton close = child(view, ImageButton.class);
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		// Closing hides the whole view as GONE, not INVISIBLE.
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(1, closed);
	}

	@Test
	public void bannersRotateWhenThereAreSeveral() {
		((AMSAdsView) activity.findViewById(R.id.aMSBannerView)).setEnableAutoChange(true);
		AMSAdsView view = load(AMSAdsSize.BANNER, "mobile_banner_videolist");
		sent("AddImpression.php", 1);
		// Advancing the main looper five seconds lets the rotation run, which the second
		// impression then confirms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		sent("AddImpression.php", 2);
		// The next ad replaces the one before.
		assertEquals(1, view.getChildCount());
	}

	@Test
	public void gifAdsShowTheirFramesAndCloseButton() {
		AMSAdsView view = load(AMSAdsSize.FULL_SCREEN, "sample_gif");
		ImageButton close = visibleCloseButton(view);
		// ShadowCanvas records draw calls rather than pixels, so a 1x1 target still reports the
		// 600 x 100 frame.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		child(view, GifView.class).draw(canvas);
		assertTrue(ShadowCanvas.visualize(canvas).contains("Bitmap (600 x 100)"));
		close.performClick();
		assertEquals(1, closed);

		// Reuses the same view so a banner also shows the close button once it is enabled.
		view.setAddCloseBtn(true);
		load(AMSAdsSize.BANNER, "sample_gif");
		visibleCloseButton(view);
	}

	private static ImageButton visibleCloseButton(AMSAdsView view) {
		Screen.waitUntil(() -> child(view, ImageButton.class) != null
				&& child(view, ImageButton.class).getVisibility() == View.VISIBLE);
		return child(view, ImageButton.class);
	}

	@Test
	public void imagesArePostedAndSetAsBackgrounds() {
		ImageLoader loader = ImageLoader.getInstance(activity);
		// The loader is a singleton, so without clearing, bitmaps from earlier tests would hit
		// memory and skip the requests.
		loader.getImageCache().clearCaches();
		// POST results are cached under postStoreFileName, so one shared name would turn the
		// second load into a hit with no request.
		for (String adID : new String[] { "101", "102" }) { // each post gets its own file
			DownloadBitmap posted = new DownloadBitmap();
			posted.imageview = new ImageView(activity);
			posted.Url = StandIns.ads.base() + "ads/banner1.png";
			posted.isPost = true;
			posted.postStoreFileName = "posted_" + adID + ".png";
			posted.postParams = new ArrayList<NameValuePair>(List.of(new BasicNameValuePair("adID", adID)));
			loader.DisplayImage(posted);
			Screen.waitUntil(() -> posted.bitmap != null);
		}
		// Index 1 is the second of the two expected POSTs.
		assertEquals("POST", sent("banner1.png", 2).get(1).method);
		assertEquals("102", sent("banner1.png", 2).get(1).params.get("adID"));

		// The second pass has the same Url but a new view, so memory hits and the background is
		// set at once.
		for (int load = 0; load < 2; load++) { // a download, then a memory hit
			DownloadBitmap background = new DownloadBitmap();
			background.imageview = new ImageView(activity);
			background.Url = StandIns.ads.base() + "ads/full1.png";
			background.isBackground = true;
			loader.DisplayImage(background);
			Screen.waitUntil(() -> background.imageview.getBackground() instanceof BitmapDrawable
					&& ((BitmapDrawable) background.imageview.getBackground()).getBitmap() != null);
			// setBackgroundBitmap clears the foreground on both the download and the hit path.
			assertNull(background.imageview.getDrawable());
		}
	}

	@Test
	public void savedRepliesReplaceOldFilesAndZipsUnpackOrDelete() throws Exception {
		File saved = new File(activity.getCacheDir(), "play_time.json");
		// Stale content proves the reply overwrites the file rather than appending.
		Files.write(saved.toPath(), "old reply".getBytes());
		NetworkJob job = new NetworkJob();
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.url = AMSAddress.getAddPlayTimelink();
		job.isSaveFile = true;
		job.saveFile = saved;
		NetworkManager.getInstance(activity).addJob(job);
		// progress is set only inside the save loop, so a value above zero means at least one
		// chunk was written.
		Screen.waitUntil(() -> job.progress > 0);
		assertEquals("{\"success\":true}", new String(Files.readAllBytes(saved.toPath())));

		FileZip fileZip = new FileZip(activity);
		File hiddenOnly = new File(activity.getCacheDir(), "hidden.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(hiddenOnly))) {
			// The sole entry starts with '_', so UnZip skips it, extracts nothing, and returns
			// null.
			out.putNextEntry(new ZipEntry("__MACOSX/._ad.png"));
		}
		assertNull(fileZip.UnZip(hiddenOnly));
		fileZip.deleteFile(saved.getPath());
		assertFalse(saved.exists());
	}

	@Test
	public void noAdLeavesTheViewHidden() {
		AMSAdsView view = load(AMSAdsSize.BANNER, "no_such_slot");
		Screen.waitUntil(() -> view.getVisibility() == View.GONE);
		// No impression is recorded when no ad is shown.
		assertEquals(0, StandIns.ads.requests("AddImpression.php").size());
	}
}
