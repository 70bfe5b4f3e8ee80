package com.calrevio.fintv.tools.draggableGridView;

import java.util.ArrayList;

/**
 * Told by SpecialDraggableGridView when a drag inside a page ends on another tile.
 */
public interface OnRearrangeListener {

	/**
	 * orders.get(i) is the old slot, within the page, of the tile now in slot i.
	 */
	public void onRearrange(ArrayList<Integer> orders, int pageIndex);
}
