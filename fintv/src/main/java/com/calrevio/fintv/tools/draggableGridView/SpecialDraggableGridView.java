/*
 * A ViewGroup that lays out tile children in a padded grid and, after a long press, lets one tile
 * be lifted and dragged while its neighbours slide into the freed cell. Touch events are forwarded
 * to the hosting LandingActivity, and touchDown, touchMove and touchUp track the finger, swap
 * slots through animateGap and, on release, drop the tile and report the new order through
 * OnRearrangeListener. Runnables on mHandler step the zoom scale and each tile's posX/posY over
 * time and call requestLayout; onLayout then reads those values to place and scale every child.
 * With the special grid flag on, the last two children become tall tiles in column zero, and slot
 * indexes 1 to 4 are remapped between slot order and screen cells. Dragging into the top or bottom
 * band of the screen hands the tile to the previous or next page.
 */
package com.calrevio.fintv.tools.draggableGridView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.landing.LandingActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.flipAnimation.flip.GrabIt;
import com.calrevio.fintv.widget.GabrielleViewFlipper;

import java.util.ArrayList;
import java.util.Collections;

public class SpecialDraggableGridView extends ViewGroup implements View.OnTouchListener, View.OnClickListener,
        View.OnLongClickListener, Animation.AnimationListener {

    // ------------------------------------------
    public static float childRatio = 0.9f;
    /**
     * Tile width in pixels. Because padding and the tile sizes are static, the first onLayout of
     * any instance sets them for every grid.
     */
    public static int childSize;
    public static int heightChildSize = 0;
    public static int specialHeightChildSize = 0;
    /**
     * Zero means the shared tile sizes have not been computed yet; onLayout fills padding,
     * childSize, heightChildSize, specialHeightChildSize and btnDeleteSize only while this is
     * zero.
     */
    public static int padding = 0;
    public static int btnDeleteSize = 0;
    /**
     * Page the dragged tile is being carried to. touchMove sets it to pageIndex plus or minus one;
     * resetAllView and touchUp compare each page's pageIndex against it.
     */
    public static int dragToPageNumber = 0;
    /**
     * Set by touchUp when the finger lifts during a flip on a page other than the destination, so
     * that only one refreshTask is posted. refreshTask clears it.
     */
    public static boolean touchUpBeforeFlipCompleted = false;

    public static int animT = 150;
    /**
     * Floor of the zoom-in animation, and the scale onLayout applies in edit mode when no zoom is
     * running.
     */
    public static float minScale = 0.9f;
    /**
     * Scale change per elapsed millisecond per tick. For example, a tick taken 250 ms after
     * animationTime changes scale by 250 * 0.00004 = 0.01.
     */
    public static float zoomSpeed = 0.00004f;
    /**
     * Pixels moved per tick for each millisecond elapsed since animationTime, so tiles speed up as
     * an animation goes on.
     */
    public static float moveSpeed = 0.5f;

    // ------------------------------------------
    protected int scroll = 0;
    /**
     * onLayout recomputes colCount from the view width on every pass. Every index-to-cell
     * conversion divides by it.
     */
    protected int colCount, rowCount = 0;
    /**
     * Last vertical finger movement in pixels, positive when the finger moves up. updateTask
     * replays and decays it as a fling after release.
     */
    protected float lastDelta = 0;
    protected Handler handler = new Handler();
    /**
     * dragged is the child index being dragged, or -1 when none. lastX and lastY are the last
     * touch point in this view. lastTarget is the last cell animateGap ran for, or -1.
     */
    private int dragged = -1, lastX = -1, lastY = -1, lastTarget = -1;
    /**
     * enabled is set on touchDown and cleared once a scrolling move exceeds 2 px. touching is true
     * from touchDown until touchUp.
     */
    protected boolean enabled = true, touching = false;
    protected int pageIndex; // recording the page
    protected boolean specialGrid = false;
    protected int topMargin = 0;
    protected int buttomMargin = 0;
    /**
     * addView and removeViewAt keep this list the same length as the child list; animateGap writes
     * the swapped pair of slot indexes into it.
     */
    protected ArrayList<Integer> newPositions = new ArrayList<Integer>(); // for
                                                                          // position
                                                                          // animation
    private boolean isFlipping = false;

    /**
     * orders.get(slot) is the original item index now shown in that slot. initOrder and resetOrder
     * fill it as 0..n-1, and animateGap swaps entries.
     */
    protected ArrayList<Integer> orders = new ArrayList<Integer>();
    /**
     * Slot the dragged tile currently occupies during a drag. animateGap moves it to each new
     * target.
     */
    protected int previousIndex = -1;
    /**
     * Views by their current slot. It is swapped together with orders, so get(target) returns the
     * tile now drawn in that cell.
     */
    private ArrayList<View> newsPositionViewList = new ArrayList<View>();
    private Context context;
    public boolean editMode = false;
    public Animation showNarrowAnim;
    public Animation showZoomAnim;
    public Animation showTargetZoomAnim;
    public boolean showDelete = false;
    public int layoutCompleted = 0;
    protected Point point; // for position caching
    /**
     * Screen density. onLayout divides the width by dpi/160 to get it in dp.
     */
    protected int dpi; // for fit screen
    /**
     * Filled by the overridden setOnClickListener. The view itself stays registered as its own
     * click listener.
     */
    protected View.OnClickListener secondaryOnClickListener;
    protected OnRearrangeListener onRearrangeListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnEditModeListener onEditModeListener;
    /**
     * Each flag keeps its zoom runnable re-posting itself. While either is set, onLayout applies
     * the live scale instead of minScale.
     */
    public boolean isZoomingOut = false;
    public boolean isZoomingIn = false;
    /**
     * Start time shared by the zoom and move runnables. startZoomIn, startZoomOut and animateGap
     * each reset it.
     */
    public long animationTime = 0;
    public float scale = 1.0f;
    /**
     * True while a moveGridTask loop is scheduled, so animateGap does not post a second loop.
     */
    public boolean gridMoving = false;

    /**
     * Shrinks scale toward minScale and re-posts itself every millisecond. Because the step grows
     * with the time since animationTime, the shrink speeds up. At the floor it lays out once more
     * and stops.
     */
    public Runnable zoomInTask = new Runnable() {

        @Override
        public void run() {

            if (isZoomingIn) {
                long newTime = System.currentTimeMillis();
                // time elapsed since the animation started
                long timeDiff = newTime - animationTime;
                scale -= timeDiff * zoomSpeed;
                // Clamping to minScale before the final requestLayout keeps the tiles from
                // overshooting. Clearing isZoomingIn ends the loop.
                if (scale < minScale) {
                    scale = minScale;
                    requestLayout();
                    isZoomingIn = false;
                } else {
                    requestLayout();
                    mHandler.postDelayed(zoomInTask, 1);
                }

            }
        }
    };

    /**
     * Mirror of zoomInTask: grows scale toward 1.0 on mHandler, lays out one last time at exactly
     * 1.0, and clears isZoomingOut.
     */
    public Runnable zoomOutTask = new Runnable() {

        @Override
        public void run() {

            if (isZoomingOut) {
                long newTime = System.currentTimeMillis();
                // time elapsed since the animation started
                long timeDiff = newTime - animationTime;
                scale += timeDiff * zoomSpeed;
                if (scale > 1.0f) {
                    scale = 1.0f;
                    requestLayout();
                    isZoomingOut = false;
                } else {
                    requestLayout();
                    mHandler.postDelayed(zoomOutTask, 1);
                }

            }
        }
    };

    /**
     * Moves every child whose moving flag is set toward its targetX/targetY in a straight line,
     * then re-posts itself until no child is moving.
     */
    public Runnable moveGridTask = new Runnable() {

        @Override
        public void run() {
            if (gridMoving) {
                long newTime = System.currentTimeMillis();
                // time elapsed since the animation started
                long timeDiff = newTime - animationTime;
                float unitMovement = timeDiff * moveSpeed;
                // This local shadows the field. It records whether any tile moved on this tick, so
                // the field is written by its qualified name below.
                boolean gridMoving = false;
                for (int i = 0; i < getChildCount(); i++) {
                    ZoomableRelativeLayout zv = (ZoomableRelativeLayout) getChildAt(i);
                    if (zv.moving) {
                        gridMoving = true;
                        double movingXSlope = zv.targetX - zv.posX;
                        double movingYSlope = zv.targetY - zv.posY;
                        // The step is shared between the axes in proportion to |dx| + |dy|. With
                        // dx = 300, dy = -100 and unitMovement 50, a tile moves 37.5 in x and
                        // -12.5 in y. When the tile is already at its target the portions are NaN,
                        // but unitMovement >= 0 then takes the snap branch, so they are never
                        // applied.
                        double totalSlope = Math.abs(movingXSlope) + Math.abs(movingYSlope);
                        double x_portion = movingXSlope / totalSlope;
                        double y_portion = movingYSlope / totalSlope;
                        double moveX = x_portion * unitMovement;
                        double moveY = y_portion * unitMovement;
                        // snap to the target once the next step would reach or pass it
                        if (unitMovement >= totalSlope) {
                            zv.posX = zv.targetX;
                            zv.posY = zv.targetY;
                            zv.moving = false;
                        } else {
                            zv.posX += moveX;
                            zv.posY += moveY;
                        }
                    }
                }

                // Clearing the field when every tile has arrived lets the next animateGap start a
                // new loop.
                if (gridMoving) {
                    requestLayout();
                    mHandler.postDelayed(moveGridTask, 1);
                } else {
                    SpecialDraggableGridView.this.gridMoving = false;
                    requestLayout();
                }

            }
        }
    };

    /**
     * Posted by touchUp 500 ms after a lift during a flip. It passes a null event to the
     * activity's gridViewTouchUp and clears touchUpBeforeFlipCompleted so a later lift can post it
     * again.
     */
    public Runnable refreshTask = new Runnable() {

        @Override
        public void run() {

            ((LandingActivity) context).gridViewTouchUp(null);

            Log.i("refreshTask", "refreshTask");
            touchUpBeforeFlipCompleted = false;

        }
    };
    /**
     * Posted 600 ms after a drag triggers a page turn; it re-allows flipping on the activity.
     */
    public Runnable enableFlipAgainTask = new Runnable() {

        @Override
        public void run() {
            ((LandingActivity) context).setCanFilp(true);
        }
    };

    /**
     * Separate from handler, which runs only updateTask, so removing updateTask never cancels
     * animation or deferred tasks.
     */
    private Handler mHandler = new Handler();
    /**
     * Title sizes in pixels from dimension resources. onLayout applies one of them to each tile's
     * mainItemLabel according to appSetting.textSize.
     */
    private float normalTitleFontSize;
    private float largeTitleFontSize;

    /**
     * Records the page and resets orders to the identity order, for example size 3 gives [0, 1,
     * 2]. animateGap swaps orders by slot index, so orders needs one entry per slot before a drag.
     */
    public void initOrder(int pageIndex, int size) {
        this.pageIndex = pageIndex;
        orders = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            orders.add(i);
        }
    }

    /**
     * Runs every 25 ms while attached. During a drag, a finger within three paddings of the top or
     * bottom edge scrolls 20 px per tick. After release, lastDelta is applied and shrinks by 10%
     * per tick until it is below 0.25, so a delta of 10 stops after 36 ticks.
     */
    protected Runnable updateTask = new Runnable() {

        public void run() {

            if (dragged != -1) {
                if (lastY < padding * 3 && scroll > 0) {
                    scroll -= 20;
                } else if (lastY > SpecialDraggableGridView.this.getBottom() - SpecialDraggableGridView.this.getTop() - padding * 3
                        && scroll < getMaxScroll()) {
                    scroll += 20;
                }

            } else if (lastDelta != 0 && !touching) {
                scroll += lastDelta;
                lastDelta *= 0.9;
                if (Math.abs(lastDelta) < 0.25) {
                    lastDelta = 0;
                }
            }

            clampScroll();
            layout(getLeft(), getTop(), getRight(), getBottom());
            // The task re-posts itself unconditionally; only onDetachedFromWindow removes it.
            handler.postDelayed(this, 25);
        }
    };

    private AppSetting appSetting;

    /**
     * context is cast to Activity here and to LandingActivity elsewhere, so the grid must be
     * inflated in that activity.
     */
    public SpecialDraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setListeners();

        setChildrenDrawingOrderEnabled(true);
        this.context = context;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpi = metrics.densityDpi;
        // showTargetZoomAnim loads the same resource as a separate instance. Only showZoomAnim
        // gets this view as its listener, so onAnimationEnd reacts to it alone.
        showNarrowAnim =
                AnimationUtils.loadAnimation(context, R.anim.landing_narrow_anim);
        showZoomAnim =
                AnimationUtils.loadAnimation(context, R.anim.landing_zoom_anim);
        showTargetZoomAnim =
                AnimationUtils.loadAnimation(context, R.anim.landing_zoom_anim);
        showZoomAnim.setAnimationListener(this);
        Resources res = context.getResources();
        normalTitleFontSize =
                res.getDimension(R.dimen.video_list_textsize_title_small);
        largeTitleFontSize =
                res.getDimension(R.dimen.video_list_textsize_title_large);
        appSetting = AppSetting.getSetting(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single updateTask loop running; its first tick comes 500 ms after
        // the view is attached, and onDetachedFromWindow stops it.
        handler.removeCallbacks(updateTask);
        handler.postAtTime(updateTask, SystemClock.uptimeMillis() + 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(updateTask);
        super.onDetachedFromWindow();
    }

    /**
     * The click listener goes through super because this class overrides setOnClickListener to
     * only store an outside listener.
     */
    protected void setListeners() {
        setOnTouchListener(this);
        super.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    /**
     * Stores the listener without replacing the view's own click handling.
     */
    public void setOnClickListener(OnClickListener l) {
        secondaryOnClickListener = l;
    }

    public void setOnEditModeListener(OnEditModeListener l) {
        onEditModeListener = l;
    }

    /**
     * Every child must be a ZoomableRelativeLayout. Clearing inited makes the next onLayout snap
     * the child to its computed cell instead of a stale posX/posY. The two lists gain matching
     * entries so they index like the children.
     */
    public void addView(View child) {
        super.addView(child);
        ((ZoomableRelativeLayout) child).inited = false;
        ((ZoomableRelativeLayout) child).moving = false;
        newsPositionViewList.add(child);
        newPositions.add(-1);
    }

    public boolean addViewInLayout(View child, int index, LayoutParams params) {
        return super.addViewInLayout(child, index, params);
    }

    /**
     * Removes the matching newPositions entry so it stays aligned with the child indexes.
     */
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        newPositions.remove(index);
    }

    /**
     * Passes this view's own measure specs to each child unchanged. onLayout then assigns the real
     * tile sizes through layout params and layout bounds.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Derives the column count from the width, computes the shared sizes once, then places each
     * regular tile at its cell or at its animated posX/posY, scales it, shows delete buttons in
     * edit mode, and sets title text size. In special mode the last two children are placed
     * afterwards as tall tiles.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Edit mode with no running zoom uses minScale; during either zoom the live scale is used.
        float rescale = minScale;
        if (isZoomingIn || isZoomingOut) {
            rescale = scale;
        }

        int w = r - l;

        float unitWdith = 280;
        // Width in dp. The loop below allows a first column of 280 dp, then 240, 280, 320 dp more
        // for each further column. For example, 1080 px at 320 dpi is 540 dp: 540 - 280 = 260
        // gives 2 columns, 260 - 240 = 20 gives 3, and 20 - 280 stops, so colCount is 3.
        float scaleRatio = w / (dpi / 160.f);
        colCount = 1;
        rowCount = 8;
        int recaleUnitWidth = 240;
        for (scaleRatio -= unitWdith; scaleRatio > 0; recaleUnitWidth += 40) {
            colCount += 1;
            rowCount += 1;
            scaleRatio -= recaleUnitWidth;
        }

        Resources resources = context.getResources();
        // With r = 720 and padding 20, childSize is (720 - 60) / 2 = 330 for two columns. With a
        // height of 1200, heightChildSize is (1200 - 100) / 4 = 275, and specialHeightChildSize is
        // 275 + 137 + 10 = 422. Two tall tiles plus a gap, 864, span about three regular rows,
        // 865.
        if (padding == 0) {
            padding =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                            resources.getDisplayMetrics());
            childSize = r - padding - padding - padding;
            childSize /= colCount;

            topMargin =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                            resources.getDisplayMetrics());
            buttomMargin =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            resources.getDisplayMetrics());

            heightChildSize = b - t - padding - padding - padding - padding - padding;
            heightChildSize /= 4;

            specialHeightChildSize = heightChildSize + (heightChildSize / 2) + (padding / 2);
            btnDeleteSize =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                            resources.getDisplayMetrics());

        }
        // In special mode the last two children are the tall tiles, laid out separately after this
        // loop.
        int size = 0;
        if (getShowSpecialGrid()) {
            size = getChildCount() - 2;
        } else {
            size = getChildCount();
        }
        for (int i = 0; i < size; i++) {
            ZoomableRelativeLayout child = (ZoomableRelativeLayout) getChildAt(i);
            // A null or GONE child ends the whole layout pass, so later tiles and the tall tiles
            // are not placed on this pass.
            if (child == null) {
                return;
            }
            child.invalidate();
            if (child.getVisibility() == View.GONE) {
                return;
            }

            // The dragged tile keeps its current bounds, because the activity draws its bitmap
            // overlay instead. It still gets scaled and labelled below.
            if (i == dragged) {

            } else {

                // With two columns, getCoorFromIndex maps slots 0, 1 and 2 to cells 0, 2 and 4,
                // the left column that the two tall tiles cover.
                if (getShowSpecialGrid() && (i == 0 || i == 1 || i == 2)) {
                    if (getShowSpecialGrid()) {
                        child.setVisibility(View.INVISIBLE);
                    }

                } else {

                }
                // The size is applied to the tile's first child through its layout params, while
                // the tile itself is sized by layout() below.
                LayoutParams lp = child.getChildAt(0).getLayoutParams();

                lp.width = childSize;
                lp.height = heightChildSize;

                Point xy = getCoorFromIndex(i);

                int x = xy.x;
                int y = xy.y;

                if (getShowSpecialGrid() && size == 6 && i == 5) {
                    invalidate();
                }

                // Only the first layout after addView snaps posX/posY to the cell. Afterwards the
                // tile is drawn at posX/posY, so moveGridTask controls where it appears.
                if (!child.inited) {
                    child.inited = true;
                    child.posX = x;
                    child.posY = y;
                } else {
                    x = (int) child.posX;
                    y = (int) child.posY;
                }

                int v = x + childSize;
                int vv = y + heightChildSize;
                child.layout(x, y, v, vv);
            }

            if (!editMode && !isZoomingIn && !isZoomingOut) {
                child.scale(1.0f, childSize / 2, heightChildSize / 2);
            } else {
                child.scale(rescale, childSize / 2, heightChildSize / 2);
            }
            // Tiles tagged "UNFIX" are the movable ones. The delete button is their second child;
            // its right and bottom are set to btnDeleteSize, which gives a square of that size
            // when it sits at the tile's top-left corner.
            if (child.getTag() != null && editMode && child.getTag().equals("UNFIX")) {
                ImageButton im = (ImageButton) child.getChildAt(1);
                im.setVisibility(View.VISIBLE);
                im.layout(im.getLeft(), im.getTop(), btnDeleteSize, btnDeleteSize);
            }

            TextView mainItemLabel =
                    (TextView) child.findViewById(R.id.mainItemLabel);
            // Any other textSize value leaves the label at its current size.
            if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
                mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
            } else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
                mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
            }

        }

        // The second-to-last child goes to tall cell 0, which is column 0, row 0. The last child
        // goes to tall cell 2, which is column 0, row 1 with two columns. Both use
        // specialHeightChildSize.
        if (getShowSpecialGrid()) {
            View linearlayout = getChildAt(getChildCount() - 2);
            LayoutParams lp = ((ViewGroup) linearlayout).getChildAt(0).getLayoutParams();
            lp.width = childSize;
            lp.height = specialHeightChildSize;
            linearlayout.setVisibility(View.VISIBLE);
            Point xy = getCoorSpecialFromIndex(0);
            linearlayout.layout(xy.x, xy.y, xy.x + childSize, xy.y +
                    specialHeightChildSize);
            TextView mainItemLabel =
                    (TextView) linearlayout.findViewById(R.id.mainItemLabel);
            if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
                mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
            } else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
                mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
            }
            linearlayout = getChildAt(getChildCount() - 1);
            lp = ((ViewGroup) linearlayout).getChildAt(0).getLayoutParams();
            lp.width = childSize;
            lp.height = specialHeightChildSize;
            linearlayout.setVisibility(View.VISIBLE);
            xy = getCoorSpecialFromIndex(2);
            linearlayout.layout(xy.x, xy.y, xy.x + childSize, xy.y +
                    specialHeightChildSize);
            mainItemLabel =
                    (TextView) linearlayout.findViewById(R.id.mainItemLabel);
            if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
                mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
            } else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
                mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
            }

        }
    }

    /**
     * While dragging, the dragged child is drawn last so it sits on top, and the others shift down
     * by one. With 5 children and dragged 1, drawing positions 0 to 4 give children 0, 2, 3, 4, 1.
     */
    protected int getChildDrawingOrder(int childCount, int i) {
        if (dragged == -1) {
            return i;

        } else {
            if (i == childCount - 1) {
                return dragged;
            }

            if (i >= dragged) {
                return i + 1;
            }

            return i;
        }
    }

    /**
     * Maps a point to a slot index, or -1. In special mode, column 0 uses tall-row arithmetic, and
     * cells 1 to 4 are remapped as 1→3, 2→1, 3→4, 4→2, the inverse of the mapping in
     * getCoorFromIndex.
     */
    public int getIndexFromCoor(int x, int y) {
        int col = getColFromCoor(x), row = getRowFromCoor(y);
        int index;
        if (col != -1 && row != -1) {
            if (specialGrid && col == 0) {

                // Row 3 keeps its regular-row value; other rows in the tall column are recomputed
                // with specialHeightChildSize.
                if (row == 3) {
                    row = 3;
                } else {
                    row = getSpecialRowFromCoor(y);
                }
            }
            // Column 0, row 3 maps to index 3 * colCount (6 with two columns) whether or not the
            // special grid is on; every other cell is numbered row by row. An index at or beyond
            // the child count becomes -1.
            if (col == 0 && row == 3) {
                index = 3 * colCount;
            } else {
                index = col + (row * colCount);
            }
        } else {
            index = -1;
        }
        if (index >= getChildCount()) {
            index = -1;
        } else {
            if (getShowSpecialGrid()) {
                if (index == 1) {
                    index = 3;
                } else if (index == 2) {
                    index = 1;
                } else if (index == 3) {
                    index = 4;
                } else if (index == 4) {
                    index = 2;
                }
            }

        }

        return index;
    }

    /**
     * Walks cell by cell. A point inside a padding gap or left of the first padding returns -1.
     * With padding 20 and childSize 330, x = 400 gives column 1 and x = 360 falls in the gap.
     */
    protected int getColFromCoor(int coor) {
        coor -= padding;
        for (int col = 0; coor > 0; col++) {
            if (coor < childSize) {
                return col;
            }
            coor -= (childSize + padding);
        }
        return -1;
    }

    /**
     * Same walk as getColFromCoor using heightChildSize. There is no upper bound, so a point far
     * down yields a row past the last child.
     */
    protected int getRowFromCoor(int coor) {
        coor -= padding;
        for (int row = 0; coor > 0; row++) {
            if (coor < heightChildSize) {
                return row;
            }
            coor -= (heightChildSize + padding);
        }
        return -1;
    }

    /**
     * Same walk using the tall tile height, for the special column.
     */
    protected int getSpecialRowFromCoor(int coor) {
        coor -= padding;
        for (int row = 0; coor > 0; row++) {
            if (coor < specialHeightChildSize) {
                return row;
            }
            coor -= (specialHeightChildSize + padding);
        }
        return -1;
    }

    /**
     * Like getIndexFromCoor but without the tall-column rows or the child-count check. touchMove
     * clamps the result itself.
     */
    protected int getTargetFromCoor(int x, int y) {
        int target = -1;
        int col = getColFromCoor(x), row = getRowFromCoor(y);
        if (col != -1 && row != -1) {

            target = (row * colCount) + col;
            if (getShowSpecialGrid()) {
                if (target == 1) {
                    target = 3;
                } else if (target == 2) {
                    target = 1;
                } else if (target == 3) {
                    target = 4;
                } else if (target == 4) {
                    target = 2;
                }
            }
        }

        return target;
    }

    /**
     * Converts a slot to the cell's top-left corner, and also leaves the result in point. With 2
     * columns, padding 20, tile 330 x 275, slot 3 gives (370, 315). In special mode slot 3 is
     * remapped to cell 1 and gives (370, 20).
     */
    protected Point getCoorFromIndex(int index) {
        if (getShowSpecialGrid()) {

            if (index == 1) {
                index = 2;
            } else if (index == 2) {
                index = 4;
            } else if (index == 3) {
                index = 1;
            } else if (index == 4) {
                index = 3;
            }

        }

        int col = index % colCount, row = index / colCount;
        int mag = padding * col;
        int rowMag = padding * row;
        point = null;
        point = new Point(padding + childSize * col + mag, padding + heightChildSize * row + rowMag);
        return point;
    }

    /**
     * Same as getCoorFromIndex but uses the tall row height and no remapping.
     */
    protected Point getCoorSpecialFromIndex(int index) {
        int col = index % colCount, row = index / colCount;

        int mag = padding * col;
        int rowMag = padding * row;
        point = null;
        point =
                new Point(padding + childSize * col + mag, padding + specialHeightChildSize * row +
                        rowMag);
        return point;
    }

    /**
     * Linear search by identity; -1 if the view is not a child.
     */
    public int getIndexOf(View child) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public void setShowSpecialGrid(boolean specialGrid) {

        this.specialGrid = specialGrid;

    }

    public boolean getShowSpecialGrid() {

        return specialGrid;

    }

    /**
     * Outside edit mode, reports the tile under lastX/lastY with its slot as position and its row,
     * slot / colCount, as id. In edit mode a click leaves edit mode, hides delete buttons, zooms
     * tiles back out and notifies onEditModeListener, which must be set.
     */
    public void onClick(View view) {
        Log.i("FilpView", "Draggable onClick " + editMode);
        if (!editMode) {
            if (onItemClickListener != null) {
                if (pageIndex == 0) {
                    Log.i("FilpView", "getLastIndex() " + getLastIndex());
                    onItemClickListener.onItemClick(null,
                            getChildAt(getLastIndex()), getLastIndex(), getLastIndex() /
                                    colCount);
                } else {
                    onItemClickListener.onItemClick(null,
                            getChildAt(getLastIndex()), getLastIndex(), getLastIndex() /
                                    colCount);
                }
            }
        } else {
            editMode = false;
            showDelete = false;

            Log.i("LandingAdapter", "LandingAdapter onClick getChildCount: " + getChildCount());
            hideDeleteButton();
            startZoomOut();
            onEditModeListener.onEditMode(editMode);

        }
    }

    public void init() {
        setOnTouchListener(this);
    }

    /**
     * If a zoom-out is running, it continues from the current scale instead of jumping to 1.0. It
     * restarts the clock and posts zoomInTask.
     */
    public void startZoomIn() {

        if (!isZoomingOut) {
            scale = 1.0f;
        }
        isZoomingIn = true;
        animationTime = System.currentTimeMillis();
        mHandler.postDelayed(zoomInTask, 1);

    }

    /**
     * Mirror of startZoomIn: starts from minScale unless a zoom-in is running.
     */
    public void startZoomOut() {

        if (!isZoomingIn) {
            scale = minScale;
        }
        isZoomingOut = true;
        animationTime = System.currentTimeMillis();
        mHandler.postDelayed(zoomOutTask, 1);

    }

    /**
     * Only "UNFIX" tiles start a drag. Edit mode is entered, the slot list is snapshotted from the
     * current children, flippers stop, page flipping is disabled, and the tile becomes dragged at
     * its own slot. A zoom-in runs only when edit mode was not already on. A missing child or tag
     * throws inside the try, which leads to returning false.
     */
    public boolean onLongClick(View view) {
        Log.i("FilpView", "Draggable onLongClick " + editMode);

        try {

            int index = getLastIndex();
            if (getChildAt(index).getTag().equals("UNFIX")) {
                boolean needZoomIn = true;
                if (editMode) {
                    needZoomIn = false;
                }
                editMode = true;

                onEditModeListener.onEditMode(editMode);
                resetInitChildren();
                showDeleteButton();
                stopViewFlipper();
                ((LandingActivity) context).setEnableFlip(false);
                Log.i("FilpView", "Draggable onLongClick " + index);
                if (index != -1) {

                    lastTarget = -1;
                    previousIndex = index;
                    dragged = index;
                    if (needZoomIn) {
                        startZoomIn();

                    }
                    requestLayout();
                    invalidate();
                    iniAnimateDraggedPosition();
                    // The bitmap is grabbed 10 ms later through a new Handler, after this callback
                    // has returned.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            initAnimateDraggedBitmap();

                        }
                    }, 10);

                    return true;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Ignores events during a flip and any multi-touch, and forwards down, move and up to the
     * activity. A down that arrives while a drag is active is sent as a touch-up. It returns true
     * only while dragging, so otherwise click and long-click handling still see the event.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (isFlipping) {
            return false;
        }

        if (event.getPointerCount() > 1) {
            Log.i("onTouch", "multiTouch");
            return false;
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:

            if (dragged != -1) {
                ((LandingActivity) context).gridViewTouchUp(event);
            } else {
                ((LandingActivity) context).setEnableFlip(true);
                Log.i("View", "Draggable onTouch dragged " + dragged);
                ((LandingActivity) context).gridViewTouchDown(event);

            }
            break;

        case MotionEvent.ACTION_MOVE:

            ((LandingActivity) context).gridViewTouchMove(event);

            break;

        case MotionEvent.ACTION_UP:

            ((LandingActivity) context).gridViewTouchUp(event);

            break;

        }

        return dragged != -1;
    }

    protected void animateDragged() {
        View v = getChildAt(dragged);
        if (v != null) {
            Log.i("animateDragged", "start");

            Bitmap bitmap = GrabIt.takeScreenshot(v, Bitmap.Config.ARGB_4444);
            Log.i("animateDragged", "end");
            ((LandingActivity) context).setOverlayBitmap(bitmap);
            v.setVisibility(INVISIBLE);
            int l = v.getLeft();
            int t = v.getTop() + ((View) v.getParent()).getTop();
            int r = v.getRight();
            int b = v.getBottom() + ((View) v.getParent()).getTop();
            int diffx = v.getLeft() + (v.getWidth() / 2) - lastX;
            int diffy = ((View) v.getParent()).getTop() + v.getTop() + (v.getHeight() / 2) -
                    lastY;
            ((LandingActivity) context).initMoveViewInSuperView(diffx, diffy, lastX, lastY, l, t, r, b);
        }
    }

    /**
     * Passes the tile's bounds in the parent's coordinates and the offset from the finger to the
     * tile centre to the activity. For example, left 370, width 330 and lastX 400 give diffx = 370
     * + 165 - 400 = 135.
     */
    protected void iniAnimateDraggedPosition() {
        View v = getChildAt(dragged);
        if (v != null) {

            int l = v.getLeft();
            int t = v.getTop() + ((View) v.getParent()).getTop();
            int r = v.getRight();
            int b = v.getBottom() + ((View) v.getParent()).getTop();
            int diffx = v.getLeft() + (v.getWidth() / 2) - lastX;
            int diffy = ((View) v.getParent()).getTop() + v.getTop() + (v.getHeight() / 2) -
                    lastY;
            ((LandingActivity) context).initMoveViewInSuperView(diffx, diffy, lastX, lastY, l, t, r, b);
        }

    }

    /**
     * ignoreScale is set only around the grab, so the overlay bitmap is taken at full size. The
     * tile is then hidden so only the overlay shows.
     */
    protected void initAnimateDraggedBitmap() {
        View v = getChildAt(dragged);
        if (v != null) {
            Log.i("animateDragged", "start");
            ((ZoomableRelativeLayout) v).ignoreScale = true;
            Bitmap bitmap = GrabIt.takeScreenshot(v, Bitmap.Config.ARGB_4444);
            ((ZoomableRelativeLayout) v).ignoreScale = false;
            Log.i("animateDragged", "end");
            ((LandingActivity) context).setOverlayBitmap(bitmap);
            v.setVisibility(INVISIBLE);
        }

    }

    /**
     * Sends the tile now in target to the cell the dragged tile held, then swaps both lists and
     * makes target the dragged tile's slot. Dragging from slot 2 over slot 5 moves tile 5 to cell
     * 2 and sets previousIndex to 5. Resetting animationTime restarts the step size for every tile
     * that is still moving.
     */
    protected void animateGap(int target) {

        if (previousIndex == target) {

        } else {

            if (dragged == -1) {
                return;
            }
            ZoomableRelativeLayout targetView =
                    (ZoomableRelativeLayout) newsPositionViewList.get(target);

            Point newXY = getCoorFromIndex(previousIndex);
            Log.i("start move", "oldx " + targetView.posX + "oldy " + targetView.posY);
            targetView.targetX = newXY.x;
            targetView.targetY = newXY.y;

            animationTime = System.currentTimeMillis();
            targetView.moving = true;
            if (!gridMoving) {
                gridMoving = true;
                mHandler.postDelayed(moveGridTask, 1);

            }
            newPositions.set(previousIndex, target);
            newPositions.set(target, previousIndex);

            Collections.swap(newsPositionViewList, previousIndex, target);

            Collections.swap(orders, previousIndex, target);

            previousIndex = target;
        }

    }

    /**
     * Reports the swapped orders together with the page; nothing happens if no listener is set.
     */
    protected void reorderChildren() {
        Log.i("FilpView", "Draggable reorderChildren");
        if (onRearrangeListener != null) {
            onRearrangeListener.onRearrange(orders, pageIndex);
        }
    }

    /**
     * Clears each tracked tile's animation and empties the slot list before the children are
     * removed.
     */
    public void removeAllViews() {
        for (int i = 0; i < newsPositionViewList.size(); i++) {
            newsPositionViewList.get(i).clearAnimation();
        }
        newsPositionViewList.clear();
        super.removeAllViews();
    }

    /**
     * Restores the identity order at the same length. Bringing each listed view to the front in
     * list order leaves the child order equal to slot order whenever the list holds every child.
     */
    protected void resetOrder() {

        int size = orders.size();
        orders = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {

            orders.add(i);
        }
        for (int i = 0; i < newsPositionViewList.size(); i++) {
            super.bringChildToFront(newsPositionViewList.get(i));
        }

    }

    /**
     * Rebuilds the slot list from the current child order, so slot i starts as child i.
     */
    protected void resetInitChildren() {
        Log.i("FilpView", "resetInitChildren");
        newsPositionViewList.clear();
        for (int i = 0; i < getChildCount(); i++) {

            newsPositionViewList.add(i, getChildAt(i));

        }

    }

    /**
     * Detaches all children and re-adds them through addView, which clears each inited flag so the
     * next layout snaps every tile to its cell.
     */
    protected void reoInitChildren() {
        Log.i("FilpView", "Draggable reoInitChildren");
        ArrayList<View> children = new ArrayList<View>();

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
            children.add(getChildAt(i));
        }

        super.removeAllViews();
        newsPositionViewList.clear();
        for (int i = 0; i < children.size(); i++) {
            newPositions.set(i, -1);
            addView(children.get(i));
        }

    }

    public void scrollToTop() {
        scroll = 0;
    }

    /**
     * MAX_VALUE is cut down to the real maximum by clampScroll.
     */
    public void scrollToBottom() {
        scroll = Integer.MAX_VALUE;
        clampScroll();
    }

    /**
     * With overreach 0, any scroll below 0 or above max is set to the bound by the first two
     * branches, and the fling in lastDelta is stopped.
     */
    protected void clampScroll() {
        int stretch = 3, overreach = 0;
        int max = getMaxScroll();
        // Content shorter than the view gives a negative max, which is treated as 0.
        max = Math.max(max, 0);

        if (scroll < -overreach) {
            scroll = -overreach;
            lastDelta = 0;
        } else if (scroll > max + overreach) {
            scroll = max + overreach;
            lastDelta = 0;
        } else if (scroll < 0) {
            if (scroll >= -stretch) {
                scroll = 0;
            } else if (!touching) {
                scroll -= scroll / stretch;
            }
        } else if (scroll > max) {
            if (scroll <= max + stretch) {
                scroll = max;
            } else if (!touching) {
                scroll += (max - scroll) / stretch;
            }
        }
    }

    /**
     * Rows are the child count divided by colCount, rounded up. Row height here uses childSize.
     * For 9 children in 2 columns: 5 * 330 + 6 * 20 - 1200 = 570.
     */
    protected int getMaxScroll() {
        int rowCount = (int) Math.ceil((double) getChildCount() / colCount), max =
                childSize * rowCount + (rowCount + 1) * padding - getHeight();
        return max;
    }

    /**
     * Slot under the last touch point, or -1 if it falls in a gap or past the children.
     */
    public int getLastIndex() {
        return getIndexFromCoor(lastX, lastY);
    }

    public void setOnRearrangeListener(OnRearrangeListener l) {
        onRearrangeListener = l;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        onItemClickListener = l;
    }

    /**
     * While the activity reports a flip, the destination page claims the drag and hides that tile,
     * other pages clear their drag state, and then the children are re-added. Going forward, the
     * index is the count of UNFIX children minus one, so 4 gives 3. Going back, it is the position
     * of the first UNFIX child, or the child count if there is none.
     */
    public void resetAllView() {

        Log.i("View", " Draggable  resetAllView   pageIndex:" + pageIndex);
        if (((LandingActivity) context).getIsFlipping()) {
            Log.i("View", " Draggable  resetAllView  getIsFlipping  pageIndex:" + pageIndex);

            if (((LandingActivity) context).getIsForward()) {
                int index = -1;
                for (int j = 0; j < getChildCount(); j++) {
                    View v = getChildAt(j);
                    if ("UNFIX".equals(v.getTag())) {
                        index++;

                    }

                }
                if (pageIndex == dragToPageNumber) {
                    dragged = index;
                    previousIndex = dragged;
                    if (getChildAt(previousIndex) != null) {
                        getChildAt(previousIndex).setVisibility(View.INVISIBLE);
                    }
                } else {
                    dragged = -1;
                    previousIndex = -1;
                    lastTarget = -1;
                }

                Log.i("View", " Draggable getIsForward resetAllView previousIndex:" + previousIndex + " pageIndex:" + pageIndex + " dragged:" + dragged);

            } else {
                int index = 0;
                for (int j = 0; j < getChildCount(); j++) {
                    View v = getChildAt(j);
                    if ("UNFIX".equals(v.getTag())) {
                        break;
                    }
                    index++;

                }
                if (pageIndex == dragToPageNumber) {
                    dragged = index;
                    previousIndex = dragged;

                    if (getChildAt(previousIndex) != null) {
                        getChildAt(previousIndex).setVisibility(View.INVISIBLE);
                    }

                } else {
                    dragged = -1;
                    previousIndex = -1;
                    lastTarget = -1;
                }

                Log.i("View", " Draggable !getIsForward resetAllView previousIndex:" + previousIndex + " pageIndex:" + pageIndex + " dragged:" + dragged);

            }

            reoInitChildren();
        } else {
            dragged = -1;
        }

    }

    /**
     * Records the starting point and marks the finger down. Flipping is re-enabled only when no
     * drag is active.
     */
    public void touchDown(MotionEvent event) {
        if (dragged == -1) {
            ((LandingActivity) context).setEnableFlip(true);
        }
        Log.i("View", "Draggable touchDown dragged " + dragged);
        enabled = true;
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        touching = true;
    }

    public void removeAllAnimation() {
        gridMoving = false;
        isZoomingOut = false;
        isZoomingIn = false;
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableRelativeLayout z =
                    (ZoomableRelativeLayout) getChildAt(i);
            z.moving = false;

        }

    }

    /**
     * delta is positive when the finger moves up.
     */
    public void touchMove(MotionEvent event) {
        int delta = lastY - (int) event.getY();

        if (dragged != -1) {
            int x = (int) event.getX(), y = (int) event.getY();
            ((LandingActivity) context).moveViewInSuperView(x, y);
            int target = getTargetFromCoor(x, y);

            // A drag taken over from another page may have no slot yet, so the dragged index is
            // used.
            if (previousIndex == -1) {
                previousIndex = dragged;
            }

            if (previousIndex > getChildCount()) {
                previousIndex = dragged;
            }
            // lastTarget stops repeated swaps while the finger stays over the same cell. Only
            // UNFIX tiles give up their cell.
            if (lastTarget != target && target != -1 && target != previousIndex) {
                try {
                    // Targets beyond the children are pulled back to the last child.
                    if (target > getChildCount()) {
                        target = getChildCount() - 1;
                    }

                    if (getChildAt(target).getTag().equals("UNFIX")) {
                        Log.i("SpecailDraggableGridView", "animateGap");
                        animateGap(target);
                        lastTarget = target;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            scroll += delta;
            clampScroll();
            if (Math.abs(delta) > 2) {
                enabled = false;
            }
            layout(getLeft(), getTop(), getRight(), getBottom());

        }
        lastX = (int) event.getX();
        lastY = (int) event.getY();

        // Saved so that updateTask can continue the scroll as a fling after release.
        lastDelta = delta;

        // The bottom band is the lowest 10% of screen height and the top band the highest 15%;
        // with a height of 1280, rawY above 1152 or below 192. Clearing canFlip allows a single
        // page turn until enableFlipAgainTask or touchUp restores it.
        if (dragged != -1) {
            float height = ((LandingActivity) context).getScreenHeight();
            float bottomSelection = height - (height / 10);
            float topSelection = (height / 100) * 15;
            if (((LandingActivity) context).getCanFilp()) {

                if (event.getRawY() > bottomSelection) {
                    if (((LandingActivity) context).canMoveForward(pageIndex)) {
                        mHandler.postDelayed(enableFlipAgainTask, 500 + 100);
                        touchUpBeforeFlipCompleted = false;

                        // Zoom and move loops are stopped before the tile leaves this page.
                        // dragToPageNumber lets the destination page's resetAllView claim the
                        // drag.
                        removeAllAnimation();
                        dragToPageNumber = pageIndex + 1;
                        ((LandingActivity) context).setCanFilp(false);

                        int reorderIndex =
                                ((LandingActivity) context).saveOrder(pageIndex, orders, dragged);
                        ((LandingActivity) context).dragToNextPage(pageIndex,
                                reorderIndex);
                        ((LandingActivity) context).nextPage();

                    }

                } else if (event.getRawY() < topSelection) {

                    if (((LandingActivity) context).canMoveBackward()) {

                        mHandler.postDelayed(enableFlipAgainTask, 500 + 100);

                        touchUpBeforeFlipCompleted = false;
                        removeAllAnimation();
                        dragToPageNumber = pageIndex - 1;

                        ((LandingActivity) context).setCanFilp(false);

                        int reorderIndex =
                                ((LandingActivity) context).saveOrder(pageIndex, orders, dragged);
                        ((LandingActivity) context).dragToPreviousPage(pageIndex,
                                reorderIndex);
                        ((LandingActivity) context).previousPage();
                    }
                }

            }
        }
    }

    /**
     * A lift during a flip on a non-destination page posts one refreshTask. If a drag is active,
     * the tile is placed at the last swapped cell, or back at its own cell, the order is reported,
     * the overlay is removed, and the drag state is cleared.
     */
    public void touchUp(MotionEvent event) {

        if (((LandingActivity) context).getIsFlipping() && pageIndex != dragToPageNumber && !touchUpBeforeFlipCompleted) {

            mHandler.postDelayed(refreshTask, 500);
            touchUpBeforeFlipCompleted = true;
            Log.i("touchUp", "touchUpBeforeFlipCompleted = true");
        }
        Log.i("GridView", "ACTION_UP");

        ((LandingActivity) context).setCanFilp(true);
        if (dragged != -1) {
            View v = getChildAt(dragged);
            if (lastTarget != -1) {

                // After the last animateGap, lastTarget is the dragged tile's slot. Setting
                // posX/posY keeps later layouts from drawing the tile back at its old spot.
                Point xy = getCoorFromIndex(lastTarget);
                Log.e("touchUp", "lastTarget " + lastTarget);
                ZoomableRelativeLayout currentGrid = ((ZoomableRelativeLayout) v);
                currentGrid.posX = xy.x;
                currentGrid.posY = xy.y;
                Log.i("touchUp", "posX " + xy.x + " posY " + xy.y);
                if (v.getVisibility() == VISIBLE) {
                    Log.i("touchUp", "View.VISIBLE");
                }

                v.setVisibility(VISIBLE);

                v.layout(xy.x, xy.y, xy.x + childSize, xy.y + heightChildSize);

                reorderChildren();
            } else {
                Point xy = getCoorFromIndex(dragged);
                v.setVisibility(VISIBLE);

                v.layout(xy.x, xy.y, xy.x + childSize, xy.y + heightChildSize);

            }
            v.clearAnimation();

            ((LandingActivity) context).removeOverlayBitmap();
            ((LandingActivity) context).setEnableFlip(true);
            isFlipping = false;
            lastTarget = -1;
            dragged = -1;
            // This runs after reorderChildren, so the listener receives the swapped orders before
            // they are reset to identity.
            resetOrder();
            startViewFlipper();
            requestLayout();

        }
        touching = false;
    }

    public void refresh() {
        requestLayout();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only showZoomAnim has this view as listener. Its end re-sends the current editMode to
        // onEditModeListener.
        if (animation == showZoomAnim) {
            onEditModeListener.onEditMode(editMode);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Re-lays each tile at its home cell from getCoorFromIndex, not from posX/posY, which stay as
     * they are. It hides UNFIX delete buttons, skips the dragged tile, and in special mode hides
     * slots 0 to 2.
     */
    public void hideDeleteButton() {
        int size = 0;
        if (getShowSpecialGrid()) {
            size = getChildCount() - 2;
        } else {
            size = getChildCount();
        }
        for (int i = 0; i < size; i++) {
            View child = getChildAt(i);
            if (i == dragged) {

            } else {

                if (getShowSpecialGrid() && (i == 0 || i == 1 || i == 2)) {
                    if (getShowSpecialGrid()) {
                        child.setVisibility(View.INVISIBLE);
                    }

                } else {

                }
                Point xy = getCoorFromIndex(i);

                int x = xy.x;
                int y = xy.y;
                int v = x + childSize;
                int vv = y + heightChildSize;
                child.layout(x, y, v, vv);
            }
            if (child.getTag() != null && child.getTag().equals("UNFIX")) {
                ImageButton im = (ImageButton) ((ViewGroup) child).getChildAt(1);
                im.setVisibility(View.INVISIBLE);
                im.postInvalidate();

            }
        }
    }

    /**
     * Same pass as hideDeleteButton, but it shows the delete buttons and, in special mode, makes
     * slots 0 to 2 visible.
     */
    public void showDeleteButton() {
        int size = 0;
        if (getShowSpecialGrid()) {
            size = getChildCount() - 2;
        } else {
            size = getChildCount();
        }
        for (int i = 0; i < size; i++) {
            View child = getChildAt(i);
            if (i == dragged) {

            } else {

                if (getShowSpecialGrid() && (i == 0 || i == 1 || i == 2)) {
                    if (getShowSpecialGrid()) {
                        child.setVisibility(View.VISIBLE);
                    }

                } else {

                }
                Point xy = getCoorFromIndex(i);

                int x = xy.x;
                int y = xy.y;
                int v = x + childSize;
                int vv = y + heightChildSize;
                child.layout(x, y, v, vv);
            }
            if (child.getTag() != null && child.getTag().equals("UNFIX")) {

                ImageButton im = (ImageButton) ((ViewGroup) child).getChildAt(1);
                im.setVisibility(View.VISIBLE);
                im.postInvalidate();
            }
        }
    }

    /**
     * Every child must contain a view with id mainItemViewFlipper, or the call throws.
     */
    public void stopViewFlipper() {
        for (int i = 0; i < getChildCount(); i++) {
            GabrielleViewFlipper mainItemViewFlipper =
                    (GabrielleViewFlipper) getChildAt(i).findViewById(R.id.mainItemViewFlipper);

            mainItemViewFlipper.stopFlipping();
        }

    }

    /**
     * Only sets autoStart on each child's flipper; it does not call startFlipping.
     */
    public void startViewFlipper() {
        for (int i = 0; i < getChildCount(); i++) {
            GabrielleViewFlipper mainItemViewFlipper =
                    (GabrielleViewFlipper) getChildAt(i).findViewById(R.id.mainItemViewFlipper);
            mainItemViewFlipper.setAutoStart(true);

        }

    }

}
