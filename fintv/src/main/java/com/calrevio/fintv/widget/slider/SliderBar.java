package com.calrevio.fintv.widget.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrevio.fintv.tools.flipAnimation.regularFlip.RegularFlipViewController;

/**
 * A horizontal page picker under a news page: the thumb shows the page, a drag moves it over the
 * pages and the page under the finger is reported when the finger leaves.
 */
public class SliderBar extends View {
	private int max;
	private int position;
	/**
	 * The page under the finger while dragging, -1 otherwise.
	 */
	private int dragPosition = -1;
	private RegularFlipViewController flipView;
	private OnSliderListener onSliderListener;
	private Paint trackPaint;
	private Paint thumbPaint;
	private float thumbRadius;

	public SliderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 8 * density;
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(Color.GRAY);
		trackPaint.setStrokeWidth(2 * density);
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(Color.DKGRAY);
	}

	/**
	 * The number of pages.
	 */
	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * The page this slider stands on; no drag starts while flipView turns a page.
	 */
	public void setPosition(int position, RegularFlipViewController flipView) {
		this.position = position;
		this.flipView = flipView;
		invalidate();
	}

	public void setOnSliderListener(OnSliderListener listener) {
		onSliderListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (max <= 1 || (flipView != null && flipView.getInFlipAnimation())) {
				return false;
			}
			// A slightly slanted drag must not turn the page under the slider.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			dragPosition = positionAt(event.getX());
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragPosition != -1) {
				dragPosition = positionAt(event.getX());
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragPosition != -1) {
				int picked = positionAt(event.getX());
				dragPosition = -1;
				invalidate();
				if (onSliderListener != null) {
					onSliderListener.onSliderChanged(picked);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragPosition = -1;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * The page whose mark on the track is nearest to x: the first page at the track's left end,
	 * the last at its right end.
	 */
	private int positionAt(float x) {
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		if (max <= 1 || right <= left) {
			return 0;
		}
		float fraction = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
		return Math.round(fraction * (max - 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(left, centerY, right, centerY, trackPaint);
		int shown = dragPosition != -1 ? dragPosition : position;
		float fraction = max <= 1 ? 0f : Math.max(0f, Math.min(1f, shown / (float) (max - 1)));
		canvas.drawCircle(left + (right - left) * fraction, centerY, thumbRadius, thumbPaint);
	}
}
