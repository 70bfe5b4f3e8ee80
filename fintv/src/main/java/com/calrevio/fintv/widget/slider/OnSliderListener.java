package com.calrevio.fintv.widget.slider;

/**
 * Told by SliderBar when the finger leaves it, with the page picked (0 to max - 1).
 */
public interface OnSliderListener {

	public void onSliderChanged(int value);
}
