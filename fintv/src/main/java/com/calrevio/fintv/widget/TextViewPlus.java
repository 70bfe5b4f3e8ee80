package com.calrevio.fintv.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Measures how much of its text fits: after each setText is laid out, it tells its listener once,
 * with the page position, the text that fits the view's height and the rest. The article reader
 * uses it, hidden, to cut long articles into pages.
 */
public class TextViewPlus extends TextView {
	private TextViewPlusWrapListener textViewPlusWrapListener;
	private int pagePosition;
	/**
	 * Set by setText, cleared by the layout that measures the new text.
	 */
	private boolean needWrap;

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextViewPlusWrapListener(TextViewPlusWrapListener listener) {
		textViewPlusWrapListener = listener;
	}

	public void setPagePosition(int position) {
		pagePosition = position;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// TextView's constructor sets its text too, before any listener can be there.
		if (textViewPlusWrapListener != null) {
			needWrap = true;
			// A view of fixed size is only redrawn for a new text; the split needs a layout.
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Layout layout = getLayout();
		if (!needWrap || layout == null) {
			return;
		}
		needWrap = false;

		String text = getText().toString();
		int height = getHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
		int lineCount = layout.getLineCount();
		int fitLines = 0;
		while (fitLines < lineCount && layout.getLineBottom(fitLines) <= height) {
			fitLines++;
		}
		// At least one line goes on the page, so that the reader's chain of pages always ends.
		if (fitLines == 0 && lineCount > 0) {
			fitLines = 1;
		}
		int end = fitLines == 0 ? 0 : Math.min(layout.getLineEnd(fitLines - 1), text.length());
		// An HTML body is cut before a tag rather than inside it, so both pages still render.
		int tagStart = text.lastIndexOf('<', end - 1);
		if (tagStart > 0 && tagStart > text.lastIndexOf('>', end - 1)) {
			end = tagStart;
		}

		final int position = pagePosition;
		final String pageOne = text.substring(0, end);
		final String pageTwo = text.substring(end);
		// Told after the layout pass, because the listener goes on with the next setText.
		post(new Runnable() {
			@Override
			public void run() {
				if (textViewPlusWrapListener != null) {
					textViewPlusWrapListener.onTextFillTextView(position, pageOne, pageTwo);
				}
			}
		});
	}
}
