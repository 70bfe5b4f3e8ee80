/*
 * Presents a list of programs as pages of eight tiles: each adapter position is one page, and
 * getView fills that page's SpecialDraggableGridView with tiles for the matching slice of
 * programList. Tile views, the first page's feature tiles and every flipper's image views are
 * cached in maps keyed by view, so a rebind reuses them rather than inflating again. The first
 * page hides the content of its first three slots and adds two feature tiles for programs 0 and 1.
 * The shared editMode flag, set through onEditMode, decides whether delete buttons show and
 * whether image flippers run. saveOrder, dragToNextPage, dragToPreviousPage and the delete click
 * all reorder or shrink programList in place, while a Handler starts flippers from delayed
 * messages posted by sendFlipMsg.
 */
package com.calrevio.fintv.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calrevio.fintv.R;
import com.calrevio.fintv.category.AddCategoryActivity;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.setting.SettingActivity;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoadListener;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;
import com.calrevio.fintv.tools.draggableGridView.OnEditModeListener;
import com.calrevio.fintv.tools.draggableGridView.SpecialDraggableGridView;
import com.calrevio.fintv.tools.draggableGridView.ZoomableRelativeLayout;
import com.calrevio.fintv.widget.GabrielleViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Serves as the page adapter, the delete-button click handler, the grid's edit-mode listener and
 * an image-load listener at once, so these roles share programList, editMode and the view caches
 * below.
 */
public class LandingAdapter extends BaseAdapter implements View.OnClickListener, OnEditModeListener, ImageLoadListener {
	private LayoutInflater li;
	/**
	 * Programs in page order, where index = page * PAGE_ITEM + slot. setData stores the caller's
	 * list itself, so every reorder and delete below changes that same list.
	 */
	private ArrayList<Program> programList;
	private AppSetting appSetting;
	private Context context;
	public String imageLink;
	private ImageLoader imageLoader;
	/**
	 * Tiles per page. getLastPageIndex uses the literal 7, which matches only this value.
	 */
	private int PAGE_ITEM = 8;
	/**
	 * Pixel size passed to the image loader for each tile image. The constructor sets it from 180
	 * dp, for example 360 px at a density of 2.0, and setItemImageWidth can replace it.
	 */
	public int imageWidth;
	/**
	 * Overwritten in getView with freshly loaded animations for each flipper, so no two flippers
	 * share an Animation instance.
	 */
	private Animation rInAnim;
	private Animation rOutAnim;
	/**
	 * Title sizes in pixels from dimension resources, applied with COMPLEX_UNIT_PX according to
	 * appSetting.textSize.
	 */
	private float normalTitleFontSize;
	private float largeTitleFontSize;
	/**
	 * Index of the page being read. The flip handler acts on a message whose arg2 equals it, or
	 * whose flipper is not yet flipping.
	 */
	private int readPosition;
	/**
	 * Last value from onEditMode, read when pages are bound and when flip messages arrive, so it
	 * reaches only pages bound after it changes, plus the current grid that onEditMode updates
	 * directly.
	 */
	private boolean editMode;
	/**
	 * Milliseconds added to each flip interval and delay. sendFlipMsg raises it on every call, so
	 * delayed messages spread out over time.
	 */
	private int baseTime = 5;
	/**
	 * Tile views of each page, keyed by the page's root view and indexed by slot, so a reused
	 * convertView gets back the tiles it had.
	 */
	private HashMap<Object, ArrayList<View>> girdItemReUseViewList;
	/**
	 * The first page's feature tiles, keyed by its root view: element 0 shows program 0 and
	 * element 1 shows program 1.
	 */
	private HashMap<Object, ArrayList<View>> specialReUseViewList;
	/**
	 * Image views of each flipper, keyed by the flipper view, where element j shows the flipper's
	 * j-th image URL.
	 */
	private HashMap<Object, ArrayList<ImageView>> imageViewReUseViewList;
	/**
	 * Shared by the setting, add and bookmark buttons of every page. A tap clears it and a
	 * Runnable sets it back after 1000 ms, so a second tap on any of the three within that second
	 * is ignored.
	 */
	boolean clickable = true;
	/**
	 * Receives messages from sendFlipMsg on the thread that created the adapter. msg.arg1 is used
	 * as a program index and msg.arg2 as a page index. When not editing, and the page is the one
	 * being read or the flipper is idle, the flipper gets a 15 s interval and is started, but only
	 * if that program has another big image after its viewPos. Example: viewPos 0 with three big
	 * images gives 2 > 0, so it starts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!editMode) {
				int index;
				int _pos;
				int position = msg.arg1;
				int pagePosition = msg.arg2;
				ViewFlipper viewFlipper = (ViewFlipper) msg.obj;
				if (pagePosition == readPosition || viewFlipper.isFlipping() == false) {
					// getItem returns null for an index outside the list, which ends handling
					// here.
					if (getItem(position) == null) {
						return;
					}
					if (viewFlipper == null)
						return;
					_pos = getItem(position).viewPos;
					if ((getItem(position).getImageHDBigList().size() - 1) > _pos) {
						index = _pos + 1;
						viewFlipper.setFlipInterval(15000);
						viewFlipper.startFlipping();
					}
				}
			}
		}
	};
	private LandingFragment fragment;

	/**
	 * The context must be an Activity: it is cast to one here and again when the add button starts
	 * an activity for a result.
	 */
	public LandingAdapter(Context context, LandingFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appSetting = AppSetting.getSetting(context);
		programList = new ArrayList<Program>();
		imageLoader = ImageLoader.getInstance(context);
		imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources()
				.getDisplayMetrics());
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Resources res = context.getResources();
		normalTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_small);
		largeTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_large);
		rInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		rOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		// Starts on the first page until setReadPosition changes it.
		readPosition = 0;
		girdItemReUseViewList = new HashMap<Object, ArrayList<View>>();
		specialReUseViewList = new HashMap<Object, ArrayList<View>>();
		imageViewReUseViewList = new HashMap<Object, ArrayList<ImageView>>();
	}

	/**
	 * Keeps the given list by reference rather than copying it, and triggers no rebind.
	 */
	public void setData(ArrayList<Program> _program) {
		programList = _program;
	}

	public ArrayList<Program> getData() {
		return programList;
	}

	/**
	 * Affects only images requested after the call, because the width is read when each
	 * DownloadBitmap is built in getView.
	 */
	public void setItemImageWidth(int width) {
		imageWidth = width;
	}

	/**
	 * Counts the programs left after the first seven and reduces them modulo PAGE_ITEM. Example:
	 * 20 programs give (20 - 7) % 8 = 5. Fewer than 7 programs give a negative result, because
	 * Java's % keeps the sign of the left operand, so 3 programs give -4.
	 */
	public int getLastPageIndex(int index) {
		int _size = programList.size();
		_size = _size - 7;
		int temp = _size % PAGE_ITEM;
		return temp;
	}

	/**
	 * Number of pages, rounding up: 16 programs give 2 pages, 17 give 3, and an empty list gives
	 * 0.
	 */
	@Override
	public int getCount() {
		if (programList.size() % PAGE_ITEM == 0)
			return programList.size() / PAGE_ITEM;
		else
			return (programList.size() / PAGE_ITEM) + 1;
	}

	/**
	 * Number of programs, as opposed to getCount, which counts pages.
	 */
	public int getItemCount() {
		return programList.size();
	}

	/**
	 * Indexes programs, not pages, even though the adapter's positions are pages. Any exception
	 * from get, such as an index past the end, is printed and null is returned instead.
	 */
	@Override
	public Program getItem(int position) {
		Program program = null;
		try {
			program = programList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return program;
	}

	/**
	 * Program ID at a program index. Unlike getItem, this throws for an index outside the list.
	 */
	@Override
	public long getItemId(int position) {
		return programList.get(position).getID();
	}

	/**
	 * Posts a delayed flip message carrying the flipper, using what as the message code that
	 * clearFlipMsg removes by. The delay is a random whole number of seconds from 0 to 4 plus
	 * baseTime, and baseTime then becomes that delay plus 3, so delays climb. With baseTime 5 and
	 * a draw of 2 the delay is 2005 ms and baseTime becomes 2008; a next draw of 0 then gives 2008
	 * ms.
	 */
	public void sendFlipMsg(ViewFlipper view, int what, int position, int size) {
		int durtion = (new Random().nextInt(5));
		durtion = durtion * 1000;
		durtion = durtion + baseTime;
		baseTime = durtion + 3;
		Message msg = new Message();
		msg.obj = view;
		msg.what = what;
		// The size argument travels in arg1 and is read by the handler as the program index.
		// Position travels in arg2 and is compared with readPosition.
		msg.arg1 = size;
		msg.arg2 = position;
		handler.sendMessageDelayed(msg, durtion);
	}

	/**
	 * Binds one page. The holder is reused with its root view, and the grid is emptied and
	 * refilled with up to PAGE_ITEM tiles for programs from position * PAGE_ITEM onward. The first
	 * page then gets its feature tiles, and the bottom-bar listeners are set again on every bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LandingViewHolder viewHolder;
		if (convertView == null) {
			convertView = li.inflate(R.layout.main_special_layout, parent, false);
			viewHolder = initView(convertView);
			convertView.setTag(viewHolder);
			Log.i("LandingAdapter", "LandingAdapter new create ");
		} else {
			Log.i("LandingAdapter", "LandingAdapter reuse ");
			viewHolder = (LandingViewHolder) convertView.getTag();
		}
		viewHolder.mainBG.setBackgroundResource(appSetting.getSkinRes());
		int paging = position;
		// Page numbers shown to the user start at 1.
		paging++;
		viewHolder.pageNum.setText(String.valueOf(paging));
		// Default colour, replaced just below by the one for the current skin; any skin other than
		// COLOR_1 or COLOR_2 gets the third value.
		viewHolder.pageNum.setTextColor(0xFF732C65);
		if (appSetting.getSkin() == AppSetting.SKIN.COLOR_1.ordinal()) {
			viewHolder.pageNum.setTextColor(0xFF732C65);
		} else if (appSetting.getSkin() == AppSetting.SKIN.COLOR_2.ordinal()) {
			viewHolder.pageNum.setTextColor(0xFF292D6E);
		} else {
			viewHolder.pageNum.setTextColor(0xFF1D602A);
		}
		SpecialDraggableGridView gridView = viewHolder.draggableGridView;
		gridView.setOnItemClickListener(fragment);
		gridView.setOnRearrangeListener(fragment);
		gridView.setOnEditModeListener(this);
		// The grid gets the flag as it stands at bind time.
		gridView.editMode = editMode;
		// The down arrow is hidden on the last page and the up arrow on the first, so a single
		// page hides both.
		if (position == getCount() - 1) {
			viewHolder.flipBottom.setVisibility(View.GONE);
		} else {
			viewHolder.flipBottom.setVisibility(View.VISIBLE);
		}
		if (position == 0) {
			viewHolder.flipTop.setVisibility(View.GONE);
		} else {
			viewHolder.flipTop.setVisibility(View.VISIBLE);
		}
		// Both this call and the removal and re-adding of tiles below happen on every bind, so a
		// reused page never keeps tiles from the page it showed before.
		gridView.initOrder(position, PAGE_ITEM);
		gridView.removeAllViews();
		ImageView typeImage;
		for (int i = 0; i < PAGE_ITEM; i++) {
			// Global program index of slot i: page 2, slot 3 gives 8 * 2 + 3 = 19. Slots past the
			// end of the list are skipped, so the last page can hold fewer tiles.
			int count = PAGE_ITEM * position + i;
			if (count < programList.size()) {
				Program _child = getItem(count);
				LayoutInflater inflater;
				TextView mainItemLabel;
				ImageView image;
				// A missing tile is inflated and appended. This lines up with slot i because slots
				// are visited in order and only trailing slots are ever skipped.
				ArrayList<View> itemViewList = girdItemReUseViewList.get(convertView);
				if (itemViewList == null) {
					itemViewList = new ArrayList<View>();
				}
				View view = null;
				if (itemViewList.size() > i) {
					view = itemViewList.get(i);
				}
				if (view == null) {
					inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.main_flip_item_small, null);
					itemViewList.add(view);
				}
				gridView.addView(view);
				view.setVisibility(View.VISIBLE);
				// An "add" program shows only the add image. Its label, badge, delete button and
				// flipper are hidden, and the tile is tagged "FIX".
				if (_child.getType().equals("add")) { // add card
					image = (ImageView) view.findViewById(R.id.mainItemAddImage);
					image.setVisibility(View.VISIBLE);
					typeImage = (ImageView) view.findViewById(R.id.mainItemTypeImage);
					typeImage.setVisibility(View.GONE);
					mainItemLabel = (TextView) view.findViewById(R.id.mainItemLabel);
					mainItemLabel.setVisibility(View.GONE);
					ImageButton mainItemDeleteBtn = (ImageButton) view.findViewById(R.id.mainItemDeleteBtn);
					mainItemDeleteBtn.setVisibility(View.GONE);
					GabrielleViewFlipper mainItemViewFlipper = (GabrielleViewFlipper) view.findViewById(R.id.mainItemViewFlipper);
					mainItemViewFlipper.setVisibility(View.GONE);
					view.setTag("FIX");
				} else if (position != 0) {
					image = (ImageView) view.findViewById(R.id.mainItemAddImage);
					image.setVisibility(View.GONE);
					typeImage = (ImageView) view.findViewById(R.id.mainItemTypeImage);
					// Any type other than video, compared case-insensitively, gets the news corner
					// badge.
					if (_child.getType().equalsIgnoreCase("video")) {
						typeImage.setBackgroundResource(R.drawable.corner_video);
					} else {
						typeImage.setBackgroundResource(R.drawable.corner_news);
					}
					typeImage.setVisibility(View.VISIBLE);
					ImageButton mainItemDeleteBtn = (ImageButton) view.findViewById(R.id.mainItemDeleteBtn);
					if (editMode) {
						mainItemDeleteBtn.setVisibility(View.VISIBLE);
					} else {
						mainItemDeleteBtn.setVisibility(View.GONE);
					}
					// The delete button carries its Program, which onClick reads to delete it.
					mainItemDeleteBtn.setTag(_child);
					mainItemDeleteBtn.setOnClickListener(this);
					mainItemLabel = (TextView) view.findViewById(R.id.mainItemLabel);
					mainItemLabel.setVisibility(View.VISIBLE);
					// The title is followed by a full-width space.
					mainItemLabel.setText(_child.getTitle() + "　");
					// Only NORMAL and LARGE change the size; any other setting keeps whatever size
					// the reused label last had.
					if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
						mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
					} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
						mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
					}
					// image filp
					GabrielleViewFlipper mainItemViewFlipper = (GabrielleViewFlipper) view.findViewById(R.id.mainItemViewFlipper);
					// The flipper is emptied and refilled on every bind, so a reused tile shows
					// only this program's images.
					mainItemViewFlipper.removeAllViews();
					mainItemViewFlipper.setVisibility(View.VISIBLE);
					Random r = new Random();
					// The interval is 10 to 29 whole seconds plus baseTime in ms: a draw of 5 with
					// baseTime 2008 gives 15000 + 2008 = 17008 ms.
					int durtion = (r.nextInt(20) + 10);
					durtion = durtion * 1000;
					durtion = durtion + baseTime;
					mainItemViewFlipper.setFlipInterval(durtion);
					rInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
					rOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
					mainItemViewFlipper.setInAnimation(rInAnim);
					mainItemViewFlipper.setOutAnimation(rOutAnim);
					// Image views are reused per flipper by index j. The list is created at the
					// first image, so for a program with no small images null is stored for this
					// flipper and a fresh list is made on a later bind.
					ArrayList<ImageView> imageViewList = imageViewReUseViewList.get(mainItemViewFlipper);
					for (int j = 0; j < _child.getImageHDSmallList().size(); j++) {
						if (imageViewList == null) {
							imageViewList = new ArrayList<ImageView>();
						}
						ImageView imageView = null;
						if (imageViewList.size() > j) {
							imageView = imageViewList.get(j);
						}
						if (imageView == null) {
							imageView = new ImageView(context);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageViewList.add(imageView);
						}
						mainItemViewFlipper.addView(imageView);
						// Each request carries the page position as its tag, imageWidth as its
						// size and default170 as its placeholder, and targets this image view.
						DownloadBitmap downloadBitmap02 = new DownloadBitmap();
						downloadBitmap02.Url = _child.getImageHDSmallList().get(j);
						downloadBitmap02.tag = position;
						downloadBitmap02.imageSize = imageWidth;
						downloadBitmap02.defaultImage = R.drawable.default170;
						downloadBitmap02.imageview = imageView;
						imageLoader.DisplayImage(downloadBitmap02);
					}
					imageViewReUseViewList.put(mainItemViewFlipper, imageViewList);
					// In edit mode the flipper is stopped; otherwise it is set to start on its
					// own.
					if (editMode) {
						mainItemViewFlipper.stopFlipping();
					} else {
						mainItemViewFlipper.setAutoStart(true);
					}
					// The flipper's tag holds the program's global index.
					mainItemViewFlipper.setTag(count);
					view.setTag("UNFIX");
				} else if (i != 0 && i != 1 && i != 2) {
					image = (ImageView) view.findViewById(R.id.mainItemAddImage);
					image.setVisibility(View.GONE);
					ImageButton mainItemDeleteBtn = (ImageButton) view.findViewById(R.id.mainItemDeleteBtn);
					// Edit mode shrinks the tile to the grid's minScale about the centre of a
					// child cell; otherwise the tile returns to scale 1 about the origin. The cast
					// requires the tile layout's root to be a ZoomableRelativeLayout.
					if (editMode) {
						((ZoomableRelativeLayout) view).scale(SpecialDraggableGridView.minScale,
								SpecialDraggableGridView.childSize / 2.0f, SpecialDraggableGridView.heightChildSize / 2.0f);
						mainItemDeleteBtn.setVisibility(View.VISIBLE);
					} else {
						((ZoomableRelativeLayout) view).scale(1f, 0f, 0f);
						mainItemDeleteBtn.setVisibility(View.GONE);
					}
					mainItemDeleteBtn.setTag(_child);
					mainItemDeleteBtn.setOnClickListener(this);
					typeImage = (ImageView) view.findViewById(R.id.mainItemTypeImage);
					if (_child.getType().equalsIgnoreCase("video")) {
						typeImage.setBackgroundResource(R.drawable.corner_video);
					} else {
						typeImage.setBackgroundResource(R.drawable.corner_news);
					}
					typeImage.setVisibility(View.VISIBLE);
					mainItemLabel = (TextView) view.findViewById(R.id.mainItemLabel);
					mainItemLabel.setVisibility(View.VISIBLE);
					mainItemLabel.setText(_child.getTitle() + "　");
					if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
						mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
					} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
						mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
					}
					// image filp
					GabrielleViewFlipper mainItemViewFlipper = (GabrielleViewFlipper) view.findViewById(R.id.mainItemViewFlipper);
					mainItemViewFlipper.removeAllViews();
					mainItemViewFlipper.setVisibility(View.VISIBLE);
					Random r = new Random();
					int durtion = (r.nextInt(20) + 10);
					durtion = durtion * 1000;
					durtion = durtion + baseTime;
					mainItemViewFlipper.setFlipInterval(durtion);
					rInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
					rOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
					mainItemViewFlipper.setInAnimation(rInAnim);
					mainItemViewFlipper.setOutAnimation(rOutAnim);
					ArrayList<ImageView> imageViewList = imageViewReUseViewList.get(mainItemViewFlipper);
					for (int j = 0; j < _child.getImageHDSmallList().size(); j++) {
						if (imageViewList == null) {
							imageViewList = new ArrayList<ImageView>();
						}
						ImageView imageView = null;
						if (imageViewList.size() > j) {
							imageView = imageViewList.get(j);
						}
						if (imageView == null) {
							imageView = new ImageView(context);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageViewList.add(imageView);
						}
						mainItemViewFlipper.addView(imageView);
						DownloadBitmap downloadBitmap02 = new DownloadBitmap();
						downloadBitmap02.Url = _child.getImageHDSmallList().get(j);
						downloadBitmap02.tag = position;
						downloadBitmap02.imageSize = imageWidth;
						downloadBitmap02.defaultImage = R.drawable.default170;
						downloadBitmap02.imageview = imageView;
						imageLoader.DisplayImage(downloadBitmap02);
					}
					imageViewReUseViewList.put(mainItemViewFlipper, imageViewList);
					if (editMode) {
						mainItemViewFlipper.stopFlipping();
					} else {
						mainItemViewFlipper.setAutoStart(true);
					}
					mainItemViewFlipper.setTag(count);
					view.setTag("UNFIX");
				} else {
					// the first three slots of the first page are covered by the special items
					image = (ImageView) view.findViewById(R.id.mainItemAddImage);
					image.setVisibility(View.GONE);
					mainItemLabel = (TextView) view.findViewById(R.id.mainItemLabel);
					mainItemLabel.setVisibility(View.GONE);
					GabrielleViewFlipper mainItemViewFlipper = (GabrielleViewFlipper) view.findViewById(R.id.mainItemViewFlipper);
					mainItemViewFlipper.setVisibility(View.GONE);
					typeImage = (ImageView) view.findViewById(R.id.mainItemTypeImage);
					typeImage.setVisibility(View.GONE);
					view.setTag("FIX");
				}
				// Applied after any branch: a program whose getPosition() is 1 never shows a
				// delete button and is tagged "FIX", even on an ordinary tile.
				if (_child.getPosition() == 1) { // hide close button
					ImageButton mainItemDeleteBtn = (ImageButton) view.findViewById(R.id.mainItemDeleteBtn);
					mainItemDeleteBtn.setVisibility(View.GONE);
					view.setTag("FIX");
				}
				// Stored after each tile so that a new or grown list stays registered under this
				// page's root view.
				girdItemReUseViewList.put(convertView, itemViewList);
			}
		}
		// Feature tiles are added after the slot tiles, so they are the last children of the first
		// page's grid.
		if (position == 0) {
			ArrayList<View> specialItemViewList = null;
			// The first feature tile needs at least one program and shows program 0 with its big
			// images.
			if (programList.size() >= 1) {
				gridView.setShowSpecialGrid(true);
				View specialView01 = null;
				specialItemViewList = specialReUseViewList.get(convertView);
				if (specialItemViewList == null) {
					specialItemViewList = new ArrayList<View>();
				}
				// A cached first special tile is reused; otherwise a new one is inflated and
				// appended to the list.
				if (specialItemViewList.size() > 0 && specialItemViewList.get(0) != null) {
					specialView01 = specialItemViewList.get(0);
				}
				if (specialView01 == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					specialView01 = inflater.inflate(R.layout.main_flip_item, null);
					// The tag_first "special" mark and the "FIX" tag are set only when the view is
					// first inflated; a reused view keeps them.
					specialView01.setTag(R.id.tag_first, "special");
					specialView01.setTag("FIX");
					specialItemViewList.add(specialView01);
				}
				gridView.addView(specialView01);
				specialView01.setVisibility(View.VISIBLE);
				ImageView image = (ImageView) specialView01.findViewById(R.id.mainItemAddImage);
				image.setVisibility(View.GONE);
				typeImage = (ImageView) specialView01.findViewById(R.id.mainItemTypeImage);
				if (getItem(0).getType().equalsIgnoreCase("video")) {
					typeImage.setBackgroundResource(R.drawable.corner_video);
				} else {
					typeImage.setBackgroundResource(R.drawable.corner_news);
				}
				typeImage.setVisibility(View.VISIBLE);
				TextView mainItemLabel = (TextView) specialView01.findViewById(R.id.mainItemLabel);
				mainItemLabel.setText(getItem(0).getTitle() + "　");
				if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
					mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
				} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
					mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
				}
				Random r = new Random();
				int durtion = r.nextInt(20) + 10;
				durtion = durtion * 1000;
				durtion = durtion + baseTime;
				final GabrielleViewFlipper mainItemViewFlipper = (GabrielleViewFlipper) specialView01.findViewById(R.id.mainItemViewFlipper);
				mainItemViewFlipper.removeAllViews();
				mainItemViewFlipper.setFlipInterval(durtion);
				rInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
				rOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
				mainItemViewFlipper.setInAnimation(rInAnim);
				mainItemViewFlipper.setOutAnimation(rOutAnim);
				ArrayList<ImageView> imageViewList = imageViewReUseViewList.get(mainItemViewFlipper);
				// Same image loop as the slot tiles, but over the big image list and with
				// default260 as the placeholder.
				for (int j = 0; j < getItem(0).getImageHDBigList().size(); j++) {
					if (imageViewList == null) {
						imageViewList = new ArrayList<ImageView>();
					}
					ImageView imageView = null;
					if (imageViewList.size() > j) {
						imageView = imageViewList.get(j);
					}
					if (imageView == null) {
						imageView = new ImageView(context);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageViewList.add(imageView);
					}
					mainItemViewFlipper.addView(imageView);
					DownloadBitmap downloadBitmap02 = new DownloadBitmap();
					downloadBitmap02.Url = getItem(0).getImageHDBigList().get(j);
					downloadBitmap02.tag = position;
					downloadBitmap02.imageSize = imageWidth;
					downloadBitmap02.defaultImage = R.drawable.default260;
					downloadBitmap02.imageview = imageView;
					imageLoader.DisplayImage(downloadBitmap02);
				}
				imageViewReUseViewList.put(mainItemViewFlipper, imageViewList);
				if (editMode) {
					mainItemViewFlipper.stopFlipping();
				} else {
					mainItemViewFlipper.setAutoStart(true);
				}
				// Tags 0 and 1 are the program indexes these two flippers show.
				mainItemViewFlipper.setTag(0);
			}
			// The second feature tile, for program 1, appears only with three or more programs;
			// with exactly two, program 1 has only its hidden slot 1. specialItemViewList is set
			// here because this condition implies the block above ran.
			if (programList.size() >= 3) {
				View specialView02 = null;
				if (specialItemViewList.size() > 1 && specialItemViewList.get(1) != null) {
					specialView02 = specialItemViewList.get(1);
				}
				if (specialView02 == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					specialView02 = inflater.inflate(R.layout.main_flip_item, null);
					specialView02.setTag(R.id.tag_first, "special");
					specialView02.setTag("FIX");
					specialItemViewList.add(specialView02);
				}
				gridView.addView(specialView02);
				specialView02.setVisibility(View.VISIBLE);
				ImageView image = (ImageView) specialView02.findViewById(R.id.mainItemAddImage);
				image.setVisibility(View.GONE);
				typeImage = (ImageView) specialView02.findViewById(R.id.mainItemTypeImage);
				if (getItem(1).getType().equalsIgnoreCase("video")) {
					typeImage.setBackgroundResource(R.drawable.corner_video);
				} else {
					typeImage.setBackgroundResource(R.drawable.corner_news);
				}
				typeImage.setVisibility(View.VISIBLE);
				TextView mainItemLabel = (TextView) specialView02.findViewById(R.id.mainItemLabel);
				mainItemLabel.setText(getItem(1).getTitle() + "　");
				if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
					mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
				} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
					mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
				}
				Random r = new Random();
				int durtion = r.nextInt(20) + 10;
				durtion = durtion * 1000;
				durtion = durtion + baseTime;
				final GabrielleViewFlipper mainItemViewFlipper = (GabrielleViewFlipper) specialView02.findViewById(R.id.mainItemViewFlipper);
				mainItemViewFlipper.removeAllViews();
				mainItemViewFlipper.setFlipInterval(durtion);
				rInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
				rOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
				mainItemViewFlipper.setInAnimation(rInAnim);
				mainItemViewFlipper.setOutAnimation(rOutAnim);
				ArrayList<ImageView> imageViewList = imageViewReUseViewList.get(mainItemViewFlipper);
				for (int j = 0; j < getItem(1).getImageHDBigList().size(); j++) {
					if (imageViewList == null) {
						imageViewList = new ArrayList<ImageView>();
					}
					ImageView imageView = null;
					if (imageViewList.size() > j) {
						imageView = imageViewList.get(j);
					}
					if (imageView == null) {
						imageView = new ImageView(context);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageViewList.add(imageView);
					}
					mainItemViewFlipper.addView(imageView);
					DownloadBitmap downloadBitmap02 = new DownloadBitmap();
					downloadBitmap02.Url = getItem(1).getImageHDBigList().get(j);
					downloadBitmap02.tag = position;
					downloadBitmap02.imageSize = imageWidth;
					downloadBitmap02.defaultImage = R.drawable.default260;
					downloadBitmap02.imageview = imageView;
					imageLoader.DisplayImage(downloadBitmap02);
				}
				imageViewReUseViewList.put(mainItemViewFlipper, imageViewList);
				if (editMode) {
					mainItemViewFlipper.stopFlipping();
				} else {
					mainItemViewFlipper.setAutoStart(true);
				}
				mainItemViewFlipper.setTag(1);
			}
			// With no programs the stored list is null, and the next bind creates a fresh one.
			specialReUseViewList.put(convertView, specialItemViewList);
		} else {
			// Other pages have no feature tiles.
			gridView.setShowSpecialGrid(false);
		}
		// Called once every tile for this page has been added.
		gridView.resetAllView();
		// Opens the settings screen, with the shared one-second guard against repeated taps.
		viewHolder.bottomBarSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable) {
					clickable = false;
					// A new Handler per tap posts the reset on the current thread's looper.
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							clickable = true;
						}
					};
					handler.postDelayed(runnable, 1000);
					Intent intent = new Intent();
					intent.setClass(context, SettingActivity.class);
					context.startActivity(intent);
				}
			}
		});
		// Opens AddCategoryActivity for a result with request code 0, so the result goes to the
		// hosting Activity's onActivityResult.
		viewHolder.bottomBarAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable) {
					clickable = false;
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							clickable = true;
						}
					};
					handler.postDelayed(runnable, 1000);
					Intent intent = new Intent();
					intent.setClass(context, AddCategoryActivity.class);
					((Activity) context).startActivityForResult(intent, 0);
				}
			}
		});
		// Search is not guarded by clickable, so each tap reaches the fragment.
		viewHolder.bottomBarSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.openSearchView();
			}
		});
		// Shows the bookmark page through the fragment, guarded like the settings and add buttons.
		viewHolder.bottomBarBookmarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable) {
					clickable = false;
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							clickable = true;
						}
					};
					handler.postDelayed(runnable, 1000);
					// open bookmark page
					fragment.showBookmarkPage();
				}
			}
		});
        return convertView;
    }

    /**
     * Subviews of one page view, found once in initView and kept as the page root's tag.
     */
    public static class LandingViewHolder {
        ViewGroup mainBG;
        ImageView flipTop;
        ImageView flipBottom;
        ImageButton bottomBarSettingBtn;
        ImageButton bottomBarSearchBtn;
        ImageButton bottomBarAddBtn;
        ImageButton bottomBarBookmarkBtn;
	    public SpecialDraggableGridView draggableGridView;
        TextView pageNum;
    }

	/**
	 * Slots for a tile's subviews; initGridItem fills all of them but mainItemViewFlipper.
	 */
	public static class LandingViewGridItem {
		ImageView mainItemBGView;
		GabrielleViewFlipper mainItemViewFlipper;
		TextView mainItemLabel;
		ImageButton mainItemDeleteBtn;
		ImageView mainItemAddImage;
	}

	/**
	 * Sets the page that each flip message's arg2 is compared with.
	 */
	public void setReadPosition(int _readPosition) {
		readPosition = _readPosition;
	}

	/**
	 * Applies a new order to one page's programs and returns the dragged program's new index.
	 * orders.get(i) names the old slot whose program moves to slot i, so orders needs an entry for
	 * each program on the page. The dragged program is found again by ID. Example: page 1, dragged
	 * slot 0, orders starting [1, 0, ...]: index 8 gets old slot 9 and index 9 gets old slot 8, so
	 * 9 is returned.
	 */
	public int saveOrder(int pageIndex, ArrayList<Integer> orders, int dragged) {
		for (int i = 0 ; i < programList.size() ; i++) {
			Log.i("Land", "saveOrder before " + i + ": " + programList.get(i).getTitle());
		}

		int _temp = pageIndex * PAGE_ITEM + dragged;
		Program tempProgram = programList.get(_temp);
		int tempID = tempProgram.getID();
		int reorderDragged = dragged;

		int pageStart = pageIndex * PAGE_ITEM;
		
		ArrayList<Program> gridProgramList = new ArrayList<Program>();
		
		int temp = pageIndex * PAGE_ITEM;
		for (int i = temp ; i < temp + PAGE_ITEM ; i++) {
			if (i < getItemCount()) {
				gridProgramList.add(getData().get(i));
			}
		}
		
		
		// do the order shifting
		for (int i = 0 ; i < gridProgramList.size() ; i++) {
			// Programs are removed by object, which frees the page's range before they are
			// reinserted at the page start in the new order.
			getData().remove(gridProgramList.get(i));
		}
		
		for (int i = 0; i < gridProgramList.size(); i++) {
			getData().add(temp + i, gridProgramList.get(orders.get(i)));
		}
		
		// compute new dragged index
		for (int i = 0 ; i < programList.size() ; i++) {
			// Matching by ID takes the first program with that ID in the whole list.
			if (tempID == programList.get(i).getID()) {
				reorderDragged = i;
				break;
			}
		}

		for (int i = 0 ; i < programList.size() ; i++) {
			Log.i("Land", "saveOrder after " + i + ": " + programList.get(i).getTitle());
		}

		Log.i("Land", "saveOrder reorderDragged " + reorderDragged);
		
		return reorderDragged;
	}
	
	/**
	 * Moves the program at list index dragged to near the end of the next page; nothing happens
	 * when there is no next page. The target starts at the next page's last slot, (pageIndex + 1)
	 * * 8 + 7.
	 */
	public void dragToNextPage(int pageIndex, int dragged) {
		if (pageIndex + 1 >= getCount()) {
			return;
		}

		for (int i = 0 ; i < programList.size() ; i++) {
			Log.i("Land", "dragToNextPage before Tile " + i + ": " + programList.get(i).getTitle());
		}

		int _temp02 = (pageIndex + 1) * PAGE_ITEM + (PAGE_ITEM - 1);
		// Example with 20 programs and pageIndex 1: 23 exceeds 20, so the target becomes 19. Then
		// 19 / 8 + 1 = 3 equals getCount, so on the last page the target steps back to 18, and
		// back once more if program 18 is an add card.
		if (_temp02 > programList.size()) {
			_temp02 = programList.size() - 1;
		}
		int ii = _temp02;
		int _page = ii / PAGE_ITEM;
		_page++;

		if (getCount() == _page) {
			_temp02 = _temp02 - 1;
		}

		Program pp = programList.get(_temp02);
		Log.i("Land", "dragToNextPage pp:" + pp.getTitle());
		// if it is add button to go to previous position
		if (pp.getType().equals("add")) {
			_temp02 = _temp02 - 1;
		}

		// dragged is an index into the whole list, not a slot on the page. When it lies before the
		// target, removing it shifts later programs down one, so the program that was at the
		// target ends just before the moved one.
		Program tmp = programList.remove(dragged);
		programList.add(_temp02, tmp);

		for (int i = 0 ; i < programList.size() ; i++) {
			Log.i("Land", "dragToNextPage after Tile " + i + ": " + programList.get(i).getTitle());
		}
	}

	/**
	 * Moves the program at list index dragged into the previous page; nothing happens on the first
	 * page. pos is only logged.
	 */
	public void dragToPreviousPage(int pageIndex, int dragged) {
		if (pageIndex - 1 < 0) {
			return;
		}
		int pos = (pageIndex) * PAGE_ITEM + dragged;
		Log.i("Land", "dragToPreviousPage remove pos:" + pos + " dragged:" + dragged);
		Program tmp = programList.remove(dragged);
		Log.i("Land", "dragToPreviousPage remove Tile:" + tmp.getTitle() + " dragged:" + dragged);
		// First list index of the previous page, read in the list after the removal above.
		int _target = (pageIndex - 1) * PAGE_ITEM;
		// Inserts at the first slot of the previous page whose program has getPosition() 0 and is
		// not BREAKING_NEWS. If none of the 8 slots qualifies, the removed program is put back
		// where it was. Every slot read must exist or get throws.
		for (int index = 0; index < PAGE_ITEM; index++) {
			if (programList.get(_target + index).getPosition() == 0
					&& !programList.get(_target + index).getType().equalsIgnoreCase("BREAKING_NEWS")) {
				// Example: if the previous page's slot 0 is BREAKING_NEWS and slot 1 has
				// getPosition() 0, the program goes to _target + 1 and every later program moves
				// one index on, so that page's last program moves onto the next page.
				programList.add(_target + index, tmp);
				int insertIndex = _target + index;
				return;
			}
		}
		programList.add(dragged, tmp);
		return;
	}

	/**
	 * Looks up the page's subviews once per inflated page; getView stores the holder as the view's
	 * tag.
	 */
	private LandingViewHolder initView(View convertView) {
		LandingViewHolder viewHolder = new LandingViewHolder();
		viewHolder.mainBG = (ViewGroup) convertView.findViewById(R.id.mainBG);
		viewHolder.bottomBarSettingBtn = (ImageButton) convertView.findViewById(R.id.bottomBarSettingBtn);
		viewHolder.bottomBarSearchBtn = (ImageButton) convertView.findViewById(R.id.bottomBarSearchBtn);
		viewHolder.bottomBarAddBtn = (ImageButton) convertView.findViewById(R.id.bottomBarAddBtn);
		viewHolder.bottomBarBookmarkBtn = (ImageButton) convertView.findViewById(R.id.bottomBarBookmarkBtn);
		viewHolder.draggableGridView = (SpecialDraggableGridView) convertView.findViewById(R.id.draggableGridView);
		viewHolder.pageNum = (TextView) convertView.findViewById(R.id.pageNum);
		viewHolder.flipTop = (ImageView) convertView.findViewById(R.id.filpTop);
		viewHolder.flipBottom = (ImageView) convertView.findViewById(R.id.filpBottom);
		return viewHolder;
	}

	private LandingViewGridItem initGridItem(View convertView) {
		LandingViewGridItem gridItem = new LandingViewGridItem();
		gridItem.mainItemBGView = (ImageView) convertView.findViewById(R.id.mainItemBGView);
		gridItem.mainItemLabel = (TextView) convertView.findViewById(R.id.mainItemLabel);
		gridItem.mainItemDeleteBtn = (ImageButton) convertView.findViewById(R.id.mainItemDeleteBtn);
		gridItem.mainItemAddImage = (ImageView) convertView.findViewById(R.id.mainItemAddImage);
		return gridItem;
	}

	/**
	 * Nothing is done when an image finishes loading or fails.
	 */
	@Override
	public void onComplete(DownloadBitmap downloadBitmap) {
	}

	@Override
	public void onError(DownloadBitmap downloadBitmap) {
	}

	/**
	 * Handles delete-button taps, since every view given this listener in getView carries its
	 * Program as tag. The fragment is told to delete the program by its ID as a string, the
	 * program is dropped from the list, and notifyDataSetChanged rebinds the pages so later
	 * programs move up a slot.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			Log.i("FilpView", "onClick delete");
			Program _child = (Program) v.getTag();
			fragment.deleteFavLandingItem(_child.getID() + "");
			programList.remove(_child);
			notifyDataSetChanged();
		}
	}

	/**
	 * Called by the page grids when edit mode changes, and the new flag applies to pages bound
	 * afterwards. On leaving edit mode, the grid currently shown by the fragment's flip view hides
	 * its delete buttons and lays itself out again, because its tiles were bound with the buttons
	 * visible.
	 */
	@Override
	public void onEditMode(boolean editMode) {
		Log.i("FilpView", "onEditMode " + editMode);
		this.editMode = editMode;
		if (!editMode) {
			fragment.flipView.getCurrentGridView().hideDeleteButton();
			fragment.flipView.getCurrentGridView().invalidate();
			fragment.flipView.getCurrentGridView().requestLayout();
		}
	}

	/**
	 * Drops pending flip messages whose what equals the argument, which matches the what passed to
	 * sendFlipMsg.
	 */
	public void clearFlipMsg(int position) {
		handler.removeMessages(position);
	}
}
