package com.calrevio.fintv.tools.flipAnimation.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.tools.draggableGridView.SpecialDraggableGridView;

import java.util.LinkedList;

/**
 * Shows its adapter's views as pages, one page per adapter position, and turns to the next or
 * previous page with a vertical swipe or moveForward/moveBackward. The views of the selected page
 * and of the pages beside it are children, the selected one visible. The 3-D flip is drawn by
 * FlipRenderer on a GLSurfaceView over the pages; the turn itself is timed on the UI thread, so
 * pages change and the listener is told whether or not GL draws. Until the GL surface exists, or
 * while paused, a turn completes at once.
 */
public class FlipViewController extends AdapterView<Adapter> {

	public static interface ViewFlipListener {
		/**
		 * Called when a turn has ended, with the page view now shown and its position.
		 */
		void onViewFlipped(FlipViewController controller, View view, int position);
	}

	/**
	 * Milliseconds for a whole turn of 180 degrees. It stays under the 500 ms after which
	 * SpecialDraggableGridView replays a drop made during the turn.
	 */
	private static final int FLIP_DURATION = 400;
	private static final int FRAME_DELAY = 16;
	private static final int MAX_RELEASED_VIEWS = 3;
	/**
	 * dp per second above which a released finger turns the page its way, or lets it fall back.
	 */
	private static final int FLING_VELOCITY = 400;

	private static final int STATE_IDLE = 0;
	private static final int STATE_TOUCH = 1;
	private static final int STATE_ANIMATE = 2;

	private Adapter adapter;
	private int adapterIndex;
	/**
	 * The page views kept as children, by adapter position.
	 */
	private final SparseArray<View> pages = new SparseArray<View>();
	/**
	 * Views of pages no longer near the selection, handed back to the adapter as convertView.
	 */
	private final LinkedList<View> releasedViews = new LinkedList<View>();
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};
	private ViewFlipListener onViewFlipListener;

	private GLSurfaceView surfaceView;
	private FlipRenderer renderer;
	private FlipCards cards;
	private Handler handler;
	/**
	 * True once the renderer has a surface to draw on (it asks for textures then), false after
	 * onPause.
	 */
	private boolean glReady;
	/**
	 * Set on the GL thread once the running flip has covered the page.
	 */
	private volatile boolean viewHidden;

	private int flipState = STATE_IDLE;
	private boolean flipForward;
	private int flipTarget;
	private float flipAngle;
	private float animationFrom;
	private float animationTo;
	private long animationStart;
	private long animationDuration;

	private boolean touchable = true;
	private int touchSlop;
	private float flingVelocity;
	private float downX;
	private float downY;
	private VelocityTracker velocityTracker;

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		flingVelocity = FLING_VELOCITY * context.getResources().getDisplayMetrics().density;

		cards = new FlipCards();
		surfaceView = new GLSurfaceView(context);
		// Translucent and on top: clear where no flip or overlay is drawn.
		surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		surfaceView.setZOrderOnTop(true);
		renderer = new FlipRenderer(this, cards, context);
		surfaceView.setRenderer(renderer);
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		addViewInLayout(surfaceView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		onViewFlipListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		stopFlip();
		for (int i = pages.size() - 1; i >= 0; i--) {
			removeViewInLayout(pages.valueAt(i));
		}
		pages.clear();
		releasedViews.clear();
		this.adapter = adapter;
		adapterIndex = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		showPages();
	}

	@Override
	public View getSelectedView() {
		return pages.get(adapterIndex);
	}

	@Override
	public int getSelectedItemPosition() {
		return adapterIndex;
	}

	/**
	 * Shows the page at position at once, without a flip and without telling the listener.
	 */
	@Override
	public void setSelection(int position) {
		if (adapter == null) {
			return;
		}
		stopFlip();
		adapterIndex = Math.max(0, Math.min(position, adapter.getCount() - 1));
		showPages();
	}

	/**
	 * Whether a next page exists and no flip is running.
	 */
	public boolean canMoveForward() {
		return adapter != null && flipState == STATE_IDLE && adapterIndex < adapter.getCount() - 1;
	}

	public boolean canMoveBackward() {
		return adapter != null && flipState == STATE_IDLE && adapterIndex > 0;
	}

	/**
	 * Turns to the next page with the flip; nothing happens when canMoveForward is false.
	 */
	public void moveForward() {
		if (canMoveForward()) {
			moveTo(true);
		}
	}

	public void moveBackward() {
		if (canMoveBackward()) {
			moveTo(false);
		}
	}

	/**
	 * While false, touches turn no page (the landing sets it so while a tile is dragged).
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * The landing grid in the selected page, or null when there is no page.
	 */
	public SpecialDraggableGridView getCurrentGridView() {
		View page = getSelectedView();
		return page == null ? null : (SpecialDraggableGridView) page.findViewById(R.id.draggableGridView);
	}

	/**
	 * Shows bitmap over the pages once its corners are set (null hides it). The renderer gets a
	 * copy, which it recycles after the upload, so the caller keeps its own bitmap.
	 */
	public void setFlipOverlayerBitmap(Bitmap bitmap) {
		final Bitmap copy;
		if (bitmap == null || bitmap.isRecycled()) {
			copy = null;
		} else {
			copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.setOverlayerBitmap(copy);
			}
		});
		surfaceView.requestRender();
	}

	/**
	 * x, y, z of the overlay's bottomLeft, topLeft, bottomRight and topRight corners, in page
	 * pixels with y growing downwards.
	 */
	public void setFlipOverlayerVertices(final float[] vertices) {
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.setOverlayerBitmapVertices(vertices);
			}
		});
		surfaceView.requestRender();
	}

	public void onResume() {
		surfaceView.onResume();
	}

	/**
	 * Pauses GL drawing; turns from now on complete at once until the surface is back.
	 */
	public void onPause() {
		surfaceView.onPause();
		glReady = false;
	}

	/**
	 * Called by the renderer on the GL thread when its surface is new: the textures of a running
	 * flip are taken again.
	 */
	void reloadTexture() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				glReady = true;
				if (flipState != STATE_IDLE) {
					loadFlipTextures();
					cards.setFlip(flipForward, flipAngle);
					surfaceView.requestRender();
				}
			}
		});
	}

	/**
	 * Called by the renderer on the GL thread when the cards cover the page: the page view under
	 * them is hidden until the flip ends.
	 */
	void setViewInvisible() {
		if (viewHidden) {
			return;
		}
		viewHidden = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				View page = getSelectedView();
				if (flipState != STATE_IDLE && page != null) {
					page.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	GLSurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Whether a page is being turned, by the finger or by the animation.
	 */
	protected boolean isFlipInProgress() {
		return flipState != STATE_IDLE;
	}

	/**
	 * Redraws the page at index (-1: every page), and takes the running flip's textures again
	 * when they show it.
	 */
	protected void refreshPages(int index) {
		for (int i = 0; i < pages.size(); i++) {
			if (index < 0 || pages.keyAt(i) == index) {
				pages.valueAt(i).invalidate();
			}
		}
		if (flipState != STATE_IDLE && glReady && (index < 0 || cards.showsPage(index))) {
			loadFlipTextures();
			surfaceView.requestRender();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!touchable || adapter == null) {
			return false;
		}
		trackVelocity(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// A touch during the turn's animation goes to no page.
			return flipState == STATE_ANIMATE;
		case MotionEvent.ACTION_MOVE:
			return startTouchFlip(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || (!touchable && flipState != STATE_TOUCH)) {
			return false;
		}
		trackVelocity(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (flipState == STATE_IDLE) {
				startTouchFlip(event);
			}
			if (flipState == STATE_TOUCH) {
				float distance = flipForward ? downY - event.getY() : event.getY() - downY;
				setFlipAngle(Math.max(0f, Math.min(180f, 180f * distance / Math.max(1, getHeight() / 2))));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (flipState == STATE_TOUCH) {
				// Past half way the page turns, before it falls back; a fling decides either way.
				boolean turn = flipAngle >= 90f;
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > flingVelocity) {
					turn = (velocity < 0) == flipForward;
				}
				animateFlip(turn ? 180f : 0f);
			}
			clearVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (flipState == STATE_TOUCH) {
				animateFlip(0f);
			}
			clearVelocity();
			return true;
		}
		return true;
	}

	/**
	 * Starts a turn by the finger once it has moved more up or down than sideways, past the touch
	 * slop, towards a page that exists. Up turns forward.
	 */
	private boolean startTouchFlip(MotionEvent event) {
		if (flipState != STATE_IDLE) {
			return flipState == STATE_TOUCH;
		}
		float dy = event.getY() - downY;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(event.getX() - downX)) {
			return false;
		}
		boolean forward = dy < 0;
		if (forward ? !canMoveForward() : !canMoveBackward()) {
			return false;
		}
		flipState = STATE_TOUCH;
		beginFlip(forward);
		return true;
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(event);
	}

	private void clearVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void moveTo(boolean forward) {
		// A caller may have moved data to that page without notifying (the landing does so when a
		// tile is dragged to the edge), so the page is asked for again before it is shown.
		bindPage(adapterIndex + (forward ? 1 : -1));
		beginFlip(forward);
		animateFlip(180f);
	}

	private void beginFlip(boolean forward) {
		flipForward = forward;
		flipTarget = adapterIndex + (forward ? 1 : -1);
		flipAngle = 0f;
		viewHidden = false;
		if (glReady) {
			loadFlipTextures();
			cards.setFlip(forward, 0f);
			surfaceView.requestRender();
		}
	}

	private void setFlipAngle(float angle) {
		flipAngle = angle;
		if (glReady) {
			cards.setFlip(flipForward, angle);
			surfaceView.requestRender();
		}
	}

	/**
	 * Turns the flip on to toAngle (180: the page turns, 0: it falls back) over a time in
	 * proportion. Without GL there is nothing to see, so the flip ends at once.
	 */
	private void animateFlip(float toAngle) {
		if (!glReady) {
			endFlip(toAngle >= 180f);
			return;
		}
		flipState = STATE_ANIMATE;
		animationFrom = flipAngle;
		animationTo = toAngle;
		animationStart = SystemClock.uptimeMillis();
		animationDuration = (long) (FLIP_DURATION * Math.abs(toAngle - flipAngle) / 180f);
		handler.removeCallbacks(animationStep);
		handler.post(animationStep);
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (flipState != STATE_ANIMATE) {
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - animationStart;
			float fraction = animationDuration <= 0 ? 1f : Math.min(1f, elapsed / (float) animationDuration);
			setFlipAngle(animationFrom + (animationTo - animationFrom) * fraction);
			if (fraction < 1f) {
				handler.postDelayed(this, FRAME_DELAY);
			} else {
				endFlip(animationTo >= 180f);
			}
		}
	};

	/**
	 * Ends the flip: on a turn the target page is selected, the page left is asked for again and
	 * the listener is told.
	 */
	private void endFlip(boolean turned) {
		handler.removeCallbacks(animationStep);
		flipState = STATE_IDLE;
		if (turned) {
			int previous = adapterIndex;
			adapterIndex = flipTarget;
			if (pages.get(previous) != null) {
				bindPage(previous);
			}
		}
		// The real page is shown before the cards stop covering it.
		showPages();
		cards.hide();
		surfaceView.requestRender();
		if (turned && onViewFlipListener != null) {
			onViewFlipListener.onViewFlipped(this, getSelectedView(), adapterIndex);
		}
	}

	/**
	 * Ends a running flip at once: one that was animating to the next page turns, any other
	 * falls back.
	 */
	private void stopFlip() {
		if (flipState != STATE_IDLE) {
			endFlip(flipState == STATE_ANIMATE && animationTo >= 180f);
		}
	}

	private void dataChanged() {
		stopFlip();
		if (adapter == null) {
			return;
		}
		adapterIndex = Math.max(0, Math.min(adapterIndex, adapter.getCount() - 1));
		releaseFarPages();
		for (int i = pages.size() - 1; i >= 0; i--) {
			bindPage(pages.keyAt(i));
		}
		showPages();
	}

	/**
	 * Keeps as children the views of the selected page and of the pages beside it, asking the
	 * adapter for those missing, and shows the selected one only.
	 */
	private void showPages() {
		int count = adapter == null ? 0 : adapter.getCount();
		releaseFarPages();
		for (int position = adapterIndex - 1; position <= adapterIndex + 1; position++) {
			if (position >= 0 && position < count && pages.get(position) == null) {
				bindPage(position);
			}
		}
		for (int i = 0; i < pages.size(); i++) {
			pages.valueAt(i).setVisibility(pages.keyAt(i) == adapterIndex ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Lets go of the pages that are gone or not beside the selection. This comes before the
	 * adapter is asked for other pages: an adapter may give the same view to pages that are not
	 * neighbours (the news list does).
	 */
	private void releaseFarPages() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = pages.size() - 1; i >= 0; i--) {
			int position = pages.keyAt(i);
			if (position >= count || Math.abs(position - adapterIndex) > 1) {
				View view = pages.valueAt(i);
				pages.removeAt(i);
				removeViewInLayout(view);
				release(view);
			}
		}
	}

	/**
	 * Asks the adapter for the view of the page at position, giving it the page's current view or
	 * a released one, and puts the view it returns in place.
	 */
	private void bindPage(int position) {
		View old = pages.get(position);
		View convertView = old;
		if (convertView == null && !releasedViews.isEmpty()) {
			convertView = releasedViews.removeFirst();
		}
		View view = adapter.getView(position, convertView, this);
		releasedViews.remove(view);
		if (view == old) {
			return;
		}
		if (old != null) {
			removeViewInLayout(old);
		}
		if (convertView != null && convertView != view) {
			release(convertView);
		}
		pages.put(position, view);
		LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		view.setVisibility(position == adapterIndex ? View.VISIBLE : View.INVISIBLE);
		addViewInLayout(view, -1, params, true);
		requestLayout();
	}

	/**
	 * Keeps a view for reuse when the adapter has one kind of view, since a view's kind is not
	 * recorded.
	 */
	private void release(View view) {
		if (adapter != null && adapter.getViewTypeCount() == 1 && releasedViews.size() < MAX_RELEASED_VIEWS) {
			releasedViews.add(view);
		}
	}

	/**
	 * Gives the cards snapshots of the selected page and the flip's target, laid out first when
	 * the adapter has just bound them.
	 */
	private void loadFlipTextures() {
		View front = pages.get(adapterIndex);
		View back = pages.get(flipTarget);
		if (front == null || back == null) {
			return;
		}
		layoutPage(front);
		layoutPage(back);
		renderer.updateTexture(adapterIndex, front, flipTarget, back);
	}

	private void layoutPage(View page) {
		if (page.isLayoutRequested() || page.getWidth() != getWidth() || page.getHeight() != getHeight()) {
			page.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			page.layout(0, 0, getWidth(), getHeight());
		}
	}
}
