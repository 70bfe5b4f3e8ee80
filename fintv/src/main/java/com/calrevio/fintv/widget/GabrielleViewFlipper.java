package com.calrevio.fintv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The rotating images of a landing tile. A plain ViewFlipper auto-starts only when it is attached;
 * this one also starts again when auto-start is set on a flipper already on screen, so the tiles
 * stopped for a drag rotate again after the drop.
 */
public class GabrielleViewFlipper extends ViewFlipper {

	public GabrielleViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAutoStart(boolean autoStart) {
		super.setAutoStart(autoStart);
		if (autoStart && getWindowToken() != null) {
			startFlipping();
		}
	}
}
