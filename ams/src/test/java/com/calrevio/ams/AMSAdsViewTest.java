package com.calrevio.ams;

import static org.junit.Assert.assertEquals;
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

import com.calrevio.stubs.StandIns;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** A2: banner and full-screen ads shown, counted, rotated and closed. */
@RunWith(RobolectricTestRunner.class)
public class AMSAdsViewTest extends AdsTestBase {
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
		Screen.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 800);
		ImageButton close = child(view, ImageButton.class);
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(1, closed);
	}

	@Test
	public void bannersRotateWhenThereAreSeveral() {
		AMSAdsView view = load(AMSAdsSize.BANNER, "mobile_banner_videolist");
		view.setEnableAutoChange(true);
		view.loadAd();
		sent("AddImpression.php", 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		sent("AddImpression.php", 2);
	}

	@Test
	public void gifAdsShowTheirFramesAndCloseButton() {
		AMSAdsView view = load(AMSAdsSize.FULL_SCREEN, "sample_gif");
		ImageButton close = visibleCloseButton(view);
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		child(view, GifView.class).draw(canvas);
		assertTrue(ShadowCanvas.visualize(canvas).contains("Bitmap (600 x 100)"));
		close.performClick();
		assertEquals(1, closed);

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
	public void noAdLeavesTheViewHidden() {
		AMSAdsView view = load(AMSAdsSize.BANNER, "no_such_slot");
		Screen.waitUntil(() -> view.getVisibility() == View.GONE);
		assertEquals(0, StandIns.ads.requests("AddImpression.php").size());
	}
}
