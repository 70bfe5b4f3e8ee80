package com.calrevio.fintv.tools.draggableGridView;

/**
 * Told by SpecialDraggableGridView when a long press enters edit mode and when a tap leaves it.
 */
public interface OnEditModeListener {

	public void onEditMode(boolean editMode);
}
