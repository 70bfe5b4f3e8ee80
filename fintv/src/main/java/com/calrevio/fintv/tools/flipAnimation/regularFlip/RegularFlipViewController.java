package com.calrevio.fintv.tools.flipAnimation.regularFlip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrevio.fintv.tools.flipAnimation.flip.FlipViewController;

/**
 * The flip view of the news lists and the article reader: the pages, turns and 3-D flip of
 * FlipViewController, with a listener told only the view and the position, and page refreshes
 * for images that arrive after a page was bound.
 */
public class RegularFlipViewController extends FlipViewController {

	public static interface ViewFlipListener {
		/**
		 * Called when a turn has ended, with the page view now shown and its position.
		 */
		void onViewFlipped(View view, int position);
	}

	public RegularFlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewFlipListener(final ViewFlipListener listener) {
		super.setOnViewFlipListener(listener == null ? null : new FlipViewController.ViewFlipListener() {
			@Override
			public void onViewFlipped(FlipViewController controller, View view, int position) {
				listener.onViewFlipped(view, position);
			}
		});
	}

	/**
	 * Redraws the page at index, for instance once its image has loaded; the adapter is not asked
	 * again.
	 */
	public void refreshPage(int index) {
		refreshPages(index);
	}

	public void refreshAllPages() {
		refreshPages(-1);
	}

	/**
	 * Whether a page is being turned; the news list waits for the end before it changes its data.
	 */
	public boolean getInFlipAnimation() {
		return isFlipInProgress();
	}
}
