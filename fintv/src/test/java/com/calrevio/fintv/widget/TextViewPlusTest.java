package com.calrevio.fintv.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the reader's split rests on beyond a plain text article: an HTML body, a page too short for a line. */
@RunWith(RobolectricTestRunner.class)
public class TextViewPlusTest {

	/** The listener's position, page one and the rest, for text laid out in a view lines high. */
	private static String[] split(String text, float lines) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextViewPlus view = new TextViewPlus(activity, null);
		final String[] told = new String[3];
		view.setTextViewPlusWrapListener(new TextViewPlusWrapListener() {
			@Override
			public void onTextFillTextView(int position, String pageOne, String pageTwo) {
				told[0] = "" + position;
				told[1] = pageOne;
				told[2] = pageTwo;
			}
		});
		view.setPagePosition(7);
		view.setText(text);
		int height = (int) (view.getLineHeight() * lines) + view.getTotalPaddingTop() + view.getTotalPaddingBottom();
		FrameLayout page = new FrameLayout(activity);
		page.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		activity.setContentView(page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return told;
	}

	@Test
	public void cutsHtmlBeforeATagAndPutsAtLeastOneLineOnAPage() {
		// The line that fits ends inside the tag <a href>: the tag goes whole to the next page.
		assertArrayEquals(new String[] { "7", "<p>one</p>", "<a\nhref=\"x\">two</a>" },
				split("<p>one</p><a\nhref=\"x\">two</a>", 1.5f));
		assertArrayEquals(new String[] { "7", "one\n", "two" }, split("one\ntwo", 0.1f));
	}
}
