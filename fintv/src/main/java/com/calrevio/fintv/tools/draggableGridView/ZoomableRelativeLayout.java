package com.calrevio.fintv.tools.draggableGridView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A tile of SpecialDraggableGridView. The grid keeps the tile's place in the public fields and
 * shrinks it in edit mode through scale; the tile's bounds stay as laid out.
 */
public class ZoomableRelativeLayout extends RelativeLayout {
	/**
	 * False until the grid has placed the tile at its cell; then posX/posY are where it is laid
	 * out.
	 */
	public boolean inited;
	/**
	 * True while the tile slides from posX/posY to targetX/targetY.
	 */
	public boolean moving;
	/**
	 * Set while the drag snapshot is taken, so the snapshot shows the tile at full size.
	 */
	public boolean ignoreScale;
	public float posX, posY, targetX, targetY;

	private float scale = 1f;
	private float scalePivotX, scalePivotY;

	public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws the children scaled about the pivot, in the tile's own pixels.
	 */
	public void scale(float scale, float pivotX, float pivotY) {
		this.scale = scale;
		this.scalePivotX = pivotX;
		this.scalePivotY = pivotY;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (ignoreScale || scale == 1f) {
			super.dispatchDraw(canvas);
			return;
		}
		canvas.save();
		canvas.scale(scale, scale, scalePivotX, scalePivotY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
