/*
 * Replacement for Android-PullToRefresh's PullToRefreshBase (not served by any registry), built in
 * code (a library module here has no resources): a layout holding a refreshable view and a loading
 * header. A pull down while the view shows its top opens the header; let go past refreshHeight, it
 * stays open, showing "Loading...", and the OnRefreshListener is called until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header grows by one pixel for every two pulled. */
	private static final float FRICTION = 2f;

	protected final LoadingLayout loadingLayout;
	private final T refreshableView;
	private final int touchSlop;
	private final int refreshHeight;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		loadingLayout = new LoadingLayout(context);
		this.refreshableView = refreshableView;
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** True when the refreshable view shows its top, so that a pull down opens the header. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		loadingLayout.show(0, "");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
				&& event.getY() - startY > touchSlop) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		int pull = (int) Math.max(0, (event.getY() - startY) / FRICTION);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			loadingLayout.show(pull, pull >= refreshHeight ? "Release to refresh" : "Pull down to refresh");
			break;
		case MotionEvent.ACTION_UP:
			pulling = false;
			if (pull >= refreshHeight) {
				refreshing = true;
				loadingLayout.show(refreshHeight, "Loading...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				loadingLayout.show(0, "");
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			loadingLayout.show(0, "");
			break;
		}
		return true;
	}

	/** The loading header: its state and the last-updated label, shown at the height pulled. */
	public static class LoadingLayout extends FrameLayout {
		private final LinearLayout content;
		private final TextView stateLabel;
		private final TextView lastUpdatedLabel;

		LoadingLayout(Context context) {
			super(context);
			content = new LinearLayout(context);
			content.setOrientation(VERTICAL);
			content.setGravity(Gravity.CENTER);
			stateLabel = new TextView(context);
			lastUpdatedLabel = new TextView(context);
			lastUpdatedLabel.setVisibility(GONE);
			content.addView(stateLabel);
			content.addView(lastUpdatedLabel);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel.setText(label);
			lastUpdatedLabel.setVisibility(label == null ? GONE : VISIBLE);
		}

		void show(int height, String state) {
			stateLabel.setText(state);
			content.getLayoutParams().height = height;
			content.requestLayout();
		}
	}
}
