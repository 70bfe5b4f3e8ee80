package com.calrevio.fintv.widget;

/**
 * Told by TextViewPlus once after each setText has been laid out.
 */
public interface TextViewPlusWrapListener {

	/**
	 * pageOne is the text that fits the view's height and pageTwo the rest (empty when all fits);
	 * position is the one last given to setPagePosition.
	 */
	public void onTextFillTextView(int position, String pageOne, String pageTwo);
}
