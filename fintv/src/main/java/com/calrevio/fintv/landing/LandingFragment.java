package com.calrevio.fintv.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.category.AddCategoryActivity;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.news.NewsActivity;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.setting.NoConnectionDialog;
import com.calrevio.fintv.setting.NoWifiDialog;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoadListener;
import com.calrevio.fintv.tools.JSONParser;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.Network.NetworkInterface;
import com.calrevio.fintv.tools.Network.NetworkJob;
import com.calrevio.fintv.tools.Network.NetworkManager;
import com.calrevio.fintv.tools.draggableGridView.OnRearrangeListener;
import com.calrevio.fintv.tools.draggableGridView.SpecialDraggableGridView;
import com.calrevio.fintv.tools.flipAnimation.flip.FlipViewController;
import com.calrevio.fintv.video.VideoActivity;
import com.calrevio.fintv.video.detail.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class LandingFragment extends Fragment implements NetworkInterface, AdapterView.OnItemClickListener, OnRearrangeListener, ImageLoadListener, FlipViewController.ViewFlipListener
{
	// layout
	private FrameLayout touchLayout;
	public FlipViewController flipView;
	private ViewGroup movementLayout; // the layout moved when drag
	private View tutorialLayout;
	private ImageView flipBottom;
	private ImageView flipTop;

	// data
	public Bitmap overlayBitmap;
	private LandingAdapter adapter;
	private int screenHeight = 0;
	private int screenWidth = 0;

	// variable
	private boolean blockTouch;
	private int[] movmentDiff = new int[2];
	private float[] movmentWidthHeight = new float[2];
	private int[] lastMovmentTouch = new int[2];
	private int[] lastMovmentPosition = new int[4];
	private boolean isFlipping = false;
	private boolean isForward = true;
	public int currentPosition;
	public boolean flipTolast;
	public String redirectType = null;
	public String redirectID = null;
	private Handler handler;
	public boolean clickable = true;
	public boolean hidedTutorialLayout = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// get screen info
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();

		Log.i("LandingActivity", "LandingFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.main_fragment, container, false);

		// init, find view by id
		this.touchLayout = (FrameLayout) v.findViewById(R.id.touchLayout);
		this.flipView = (FlipViewController) v.findViewById(R.id.flipViewController);
		this.movementLayout = (ViewGroup) v.findViewById(R.id.movementLayout);
		this.tutorialLayout = v.findViewById(R.id.tutorialLayout);
		this.tutorialLayout.setVisibility(View.GONE);
		this.adapter = new LandingAdapter(this.getActivity(), this);
		// Item images get half the screen width. For example, a 720 px screen gives 360.
		this.adapter.setItemImageWidth(this.screenWidth / 2);
		this.flipView.setAdapter(this.adapter);

		// Touches stay blocked until the landing data is in the adapter. They are released by the
		// default-programme handler when there are no bookmarks, and by both the success and
		// failure paths of the favourites request.
		this.blockTouch = true;

		// when blockTouch is true, prevent flipViewController onTouch and onInterceptTouch working
		this.touchLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes the event, so the flip view behind gets no touches while
				// blocked.
				return blockTouch;
			}
		});

		this.tutorialLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideTutorialLayout();

				return true;
			}
		});

		this.flipView.setOnViewFlipListener(this);

		Log.i("LandingActivity", "LandingFragment onCreateView");

		this.flipTolast = false;

		//request for the landing programme data
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.DEFAULT_PROGRAMME();
		job.networkInterface = this;
		job.tag = NetworkAddress.DEFAULT_PROGRAMME_TAG;
		NetworkManager nm = NetworkManager.getInstance(this.getActivity());
		nm.addJob(job);

		this.flipView.onResume();

		return v;
	}

	public void hideTutorialLayout()
	{
		// Both the tutorial touch and the 3 s timer call this, so the flag keeps the fade from
		// starting twice.
		if(!this.hidedTutorialLayout)
		{
			this.hidedTutorialLayout = true;
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setDuration(500);
			// Keeps alpha at 0 after the fade until onAnimationEnd sets the layout GONE.
			fadeOut.setFillAfter(true);
			fadeOut.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation anim)
				{
				}

				public void onAnimationRepeat(Animation anim)
				{
				}

				public void onAnimationEnd(Animation anim)
				{
					tutorialLayout.setVisibility(View.GONE);
					// Drops the listener so later taps are not consumed by the hidden layout.
					tutorialLayout.setOnTouchListener(null);
				}
			});

			this.tutorialLayout.startAnimation(fadeOut);
		}
	}

	public void showTutorialLayout()
	{
		this.tutorialLayout.setVisibility(View.VISIBLE);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500);
		this.tutorialLayout.startAnimation(fadeIn);

		// hide the tutorial automatically after 3 seconds
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				hideTutorialLayout();
			}
		}, 3000);
	}

	public void loadredirectData(String programItemID)
	{

	}

	/**
	 * reload landing data from web service
	 */
	public void reloadLandingData()
	{
		// Makes the result handlers select the last page once data arrives.
		this.flipTolast = true;

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.DEFAULT_PROGRAMME();
		job.networkInterface = this;
		job.tag = NetworkAddress.DEFAULT_PROGRAMME_TAG;
		NetworkManager nm = NetworkManager.getInstance(this.getActivity());
		nm.addJob(job);
	}

	/**
	 * reload landing data from web service
	 */
	public void refreshDefaultProgramme()
	{
		// Reloads without jumping to the last page.
		this.flipTolast = false;

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.DEFAULT_PROGRAMME();
		job.networkInterface = this;
		job.tag = NetworkAddress.DEFAULT_PROGRAMME_TAG;
		NetworkManager nm = NetworkManager.getInstance(this.getActivity());
		nm.addJob(job);

	}

	// Called when fragment resumed
	@Override
	public void onResume()
	{
		this.flipView.onResume();
		super.onResume();
	}

	// Called when fragment paused
	@Override
	public void onPause()
	{
		this.flipView.onPause();
		BookmarkManager bookmarkManager = BookmarkManager.getInstance(this.getActivity());

		ArrayList<String> _favouritCategory = new ArrayList<String>();
		ArrayList<Program> programList = this.adapter.getData();
		for(int i = 0; i < programList.size(); i++)
		{
			// Persists the current order of position-0 entries, the same way onRearrange does, so
			// the order survives leaving the screen.
			if(programList.get(i).getPosition() == 0){
				_favouritCategory.add(programList.get(i).getID() + "");
			}
		}
		bookmarkManager.reorderFavouritCategory(_favouritCategory);
		super.onPause();
	}

	// Called when fragment stopped
	@Override
	public void onStop()
	{
		super.onStop();
	}

	// flip stuff
	public void setIsFlipping(boolean isFlipping_)
	{
		this.isFlipping = isFlipping_;
	}

	public boolean getIsFlipping()
	{
		return this.isFlipping;
	}

	public void setIsForward(boolean isForward_)
	{
		this.isForward = isForward_;
	}

	public boolean getIsForward()
	{
		return this.isForward;
	}

	public int getScreenHeight()
	{
		return this.screenHeight;
	}

	// move stuff
	/**
	 * set initial information when user start the touch
	 * @param diffx diffentient between touch position and item center
	 * @param diffy diffentient between touch position and item center
	 * @param touchx touch position
	 * @param touchy touch position
	 * @param l left
	 * @param t top
	 * @param r right
	 * @param b bottom
	 */
	public void initMoveViewInSuperView(int diffx, int diffy, int touchx, int touchy, int l, int t, int r, int b)
	{
		this.flipView.setTouchable(false);
		// set movement diff
		this.movmentDiff[0] = diffx;
		this.movmentDiff[1] = diffy;
		// set original width height of view moved
		this.movmentWidthHeight[0] = r - l;
		this.movmentWidthHeight[1] = b - t;
		// update last touch
		this.lastMovmentTouch[0] = touchx;
		this.lastMovmentTouch[1] = touchy;
		// update last Position position
		this.lastMovmentPosition[0] = l;
		this.lastMovmentPosition[1] = t;
		this.lastMovmentPosition[2] = r;
		this.lastMovmentPosition[3] = b;

		// Corners are passed as x, y, z triples with z 0, in the order bottomLeft, topLeft,
		// bottomRight, topRight. moveViewInSuperView sends the same order.
		float[] vertices = { lastMovmentPosition[0], lastMovmentPosition[3], 0f, // bottomLeft
				lastMovmentPosition[0], lastMovmentPosition[1], 0f, // topLeft
				lastMovmentPosition[2], lastMovmentPosition[3], 0f, // bottomRight
				lastMovmentPosition[2], lastMovmentPosition[1], 0f }; // topRight

		this.flipView.setFlipOverlayerVertices(vertices);
	}

	/**
	 * move the dragged view to follow the touch
	 * @param x touch x
	 * @param y touch y
	 */
	public void moveViewInSuperView(int x, int y)
	{
		// update touch
		this.lastMovmentTouch[0] = x;
		this.lastMovmentTouch[1] = y;

		// update position
		this.lastMovmentPosition[0] = this.movmentDiff[0] + x - (int) (this.movmentWidthHeight[0] / 2);
		// Keeps the dragged rect centred on touch plus the initial offset, at a fixed size. For
		// example, diff (10,0), touch (200,300), size 100x80 gives left 160, top 260, right 260,
		// bottom 340. Odd sizes lose a pixel to integer halving: width 101 becomes 100.
		this.lastMovmentPosition[1] = this.movmentDiff[1] + y - (int) (this.movmentWidthHeight[1] / 2);
		this.lastMovmentPosition[2] = this.movmentDiff[0] + x + (int) (this.movmentWidthHeight[0] / 2);
		this.lastMovmentPosition[3] = this.movmentDiff[1] + y + (int) (this.movmentWidthHeight[1] / 2);

		float[] vertices = { lastMovmentPosition[0], lastMovmentPosition[3], 0f, // bottomLeft
				lastMovmentPosition[0], lastMovmentPosition[1], 0f, // topLeft
				lastMovmentPosition[2], lastMovmentPosition[3], 0f, // bottomRight
				lastMovmentPosition[2], lastMovmentPosition[1], 0f }; // topRight

		this.flipView.setFlipOverlayerVertices(vertices);
	}

	public void hideViewFromSuperView()
	{
		// Collapses the layout to zero size as well as hiding it.
		this.movementLayout.layout(0, 0, 0, 0);
		this.movementLayout.setVisibility(View.INVISIBLE);
	}

	public boolean canMoveForward(int pageIndex)
	{
		if(!this.isFlipping && this.flipView.canMoveForward())
		{
			int lastPage = this.adapter.getLastPageIndex(pageIndex);
			int size = this.adapter.getCount() - 1;
			// Refuses to flip forward onto the final page index (getCount() - 1) when the
			// adapter's getLastPageIndex for this page returns 2. For example, count 4 at page 2.
			if(pageIndex + 1 == size && lastPage == 2)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	public boolean canMoveBackward()
	{
		if(!this.isFlipping && this.flipView.canMoveBackward())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * when gridview is draged to edge, to the next page
	 */
	public void nextPage()
	{
		if(!this.isFlipping && this.flipView.canMoveForward())
		{
			// isFlipping blocks repeated flips while a drag rests at the edge. It is cleared 1500
			// ms after onViewFlipped.
			this.isFlipping = true;
			this.isForward = true;

			this.flipView.moveForward();

			Log.v("nextPage", "nextPage");

		}
	}

	/**
	 * when gridview is draged to edge, to the previous page
	 */
	public void previousPage()
	{
		if(!this.isFlipping && this.flipView.canMoveBackward())
		{
			this.isFlipping = true;
			this.isForward = false;

			this.flipView.moveBackward();

			Log.v("previousPage", "previousPage");

		}
	}

	/**
	 * Convert given view to bitmap
	 * @param view the view to draw
	 */
	public static Bitmap getBitmapFromView(View view)
	{
		// Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		// Get the view's background
		Drawable bgDrawable = view.getBackground();
		if(bgDrawable != null)
		{
			// has background drawable, then draw it on the canvas
			bgDrawable.draw(canvas);
		}
		else
		{
			// does not have background drawable, then draw white background on
			// the canvas
			canvas.drawColor(Color.WHITE);
		}
		// draw the view on the canvas
		view.draw(canvas);
		// return the bitmap
		return returnedBitmap;
	}

	/**
	 * when draging, set overlayBitmap
	 * @param b the bitmap as the overlayBitmap
	 */
	public void setOverlayBitmap(Bitmap b)
	{
		// Recycles the previous bitmap before replacing it. Passing the bitmap already held
		// recycles it before it is set.
		if(this.overlayBitmap != null)
		{
			this.overlayBitmap.recycle();
		}
		this.overlayBitmap = b;
		this.flipView.setFlipOverlayerBitmap(this.overlayBitmap);
		this.flipView.setTouchable(false);
	}

	/**
	 * remove overlayBitmap when user stop draging
	 */
	public void removeOverlayBitmap()
	{
		// Re-enables flip touches that setOverlayBitmap and initMoveViewInSuperView disabled
		// during the drag.
		this.flipView.setTouchable(true);
		if(this.overlayBitmap != null)
		{
			this.overlayBitmap.recycle();
		}
		this.overlayBitmap = null;
		this.flipView.setFlipOverlayerBitmap(this.overlayBitmap);
	}

	/**
	 * save new order of special gridview, called when gridview drag complete
	 * @param pageIndex current page index of flipView
	 * @param orders new order for the special gridview
	 * @param viewSelected specifiy the view wich is moving(special)
	 * @return new index of special view in the order
	 */
	public int saveOrder(int pageIndex, ArrayList<Integer> orders, int viewSelected)
	{
		return this.adapter.saveOrder(pageIndex, orders, viewSelected);
	}

	/**
	 * when gridview is draged to edge, let the adapter move the cell to the next page
	 * @param pageIndex current page index of flipView
	 * @param cellIndex index of special cell
	 */
	public void dragToNextPage(int pageIndex, int cellIndex)
	{
		this.adapter.dragToNextPage(pageIndex, cellIndex);
	}

	/**
	 * when gridview is draged to edge, let the adapter move the cell to the previous page
	 * @param pageIndex current page index of flipView
	 * @param cellIndex index of special cell
	 */
	public void dragToPreviousPage(int pageIndex, int cellIndex)
	{
		this.adapter.dragToPreviousPage(pageIndex, cellIndex);
	}

	/**
	 * when user tounch down on gridview, gridview will call this method
	 * @param event MotionEvent which e is touched
	 */
	public void gridViewTouchDown(MotionEvent event)
	{
		// get visible special gridview
		SpecialDraggableGridView v = this.flipView.getCurrentGridView();
		v.touchDown(event);
	}

	/**
	 * when gridView is draged, gridView will call this method
	 * @param event
	 */
	public void gridViewTouchMove(MotionEvent event)
	{
		SpecialDraggableGridView v = this.flipView.getCurrentGridView();
		v.touchMove(event);
	}

	/**
	 * when user stop drag on gridview, gridview will call this method
	 * @param event MotionEvent which e is touched
	 */
	public void gridViewTouchUp(MotionEvent event)
	{
		// get visible special gridview
		SpecialDraggableGridView v = this.flipView.getCurrentGridView();
		v.touchUp(event);
	}

	/**
	 * refresh gridview
	 */
	public void gridViewRefresh()
	{
		SpecialDraggableGridView v = this.flipView.getCurrentGridView();
		v.refresh();
	}

	/**
	 * Something in setting has changed and need to reload data
	 */
	public void settingChange()
	{
		// Clears the current list before the request, so the grid holds no entries until the
		// response is handled.
		this.adapter.getData().clear();

		//request for the landing programme data
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.DEFAULT_PROGRAMME();
		job.networkInterface = this;
		job.tag = NetworkAddress.DEFAULT_PROGRAMME_TAG;
		NetworkManager nm = NetworkManager.getInstance(this.getActivity());
		nm.addJob(job);
	}

	/**
	 * Open Search View
	 */
	public void openSearchView()
	{
		LandingActivity landingActivity = (LandingActivity) this.getActivity();
		landingActivity.openSearchView();
	}

	/**
	 * Go to bookmark landing page
	 */
	public void showBookmarkPage()
	{
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), BookmarkActivity.class);
		this.getActivity().startActivity(intent);
	}


	/**
	 * order the position 1 data
	 * @param programList request lsit
	 */
	private void orderFixedItem(ArrayList<Program> programList)
	{
		Collections.sort(programList, new Comparator<Program>()
		{
			@Override
			public int compare(final Program lhs, final Program rhs)
			{
				// Sorts by position descending, then by order ascending within equal positions.
				// For example, (position 1, order 5) comes before (position 0, order 1), and
				// (position 0, order 2) comes before (position 0, order 3). Equal position and
				// order compare as 0, and the sort is stable, so their parse order is kept.
				return lhs.getPosition() >= rhs.getPosition() ? (lhs.getPosition() > rhs.getPosition() ? -1 : (lhs.getOrder() > rhs.getOrder() ? 1 : (lhs.getOrder() < rhs.getOrder() ? -1 : 0))) : 1;
			}
		});
	}

	private void handleNetworkResultDefaultProgramme(NetworkJob networkJob)
	{
		// Decodes with the platform default charset, which is UTF-8 on Android.
		String resultString = new String(networkJob.receiveData);
		ArrayList<Program> programList = JSONParser.parserDefaultProgramme(resultString);

		BookmarkManager bookmarkManager = BookmarkManager.getInstance(this.getActivity());
		ArrayList<String> bookmarkList = bookmarkManager.getFavouritCategory();

		orderFixedItem(programList);

		// Pads the front with blank position-1 placeholders until there are at least two entries
		// and the first two have position 1, unless entry 0 is BREAKING_NEWS. Each insert shifts
		// the existing items down. For example, an empty list gets two placeholders.
		while(programList.size() < 2 || (programList.get(0).getPosition() != 1 && !programList.get(0).getType().equalsIgnoreCase(
				"BREAKING_NEWS")) || (programList.get(1).getPosition() != 1 && !programList.get(0).getType().equalsIgnoreCase(
				"BREAKING_NEWS")))
		{
			Program p = new Program();
			p.setType("");
			p.setTitle("");
			p.setPosition(1);
			p.initImageList();
			programList.add(0, p);
		}

		// insert breaking news to third place
		int index = -1;
		for(int i = 0; i < programList.size(); i++)
		{
			Program p = programList.get(i);
			if(p.getType().equalsIgnoreCase("BREAKING_NEWS"))
			{
				index = i;
				break;
			}
		}

		if(index > 2)
		{
			// Moves the breaking news item down to slot 2 by adjacent swaps, so the items it
			// passes keep their relative order. For example, from index 5 the swaps are (4,5),
			// (3,4), (2,3). One at slot 0 or 1 is a fixed tile and stays there.
			for(int i = index; i != 2; i--)
			{
				// swap
				Collections.swap(programList, i - 1, i);
			}
		}

		if(bookmarkList.size() != 0)
		{
			for(int i = 0; i < bookmarkList.size(); i++)
			{
				for(int j = 0; j < programList.size(); j++)
				{
					if(bookmarkList.get(i).equals(programList.get(j).getID() + ""))
					{
						// Removes every entry whose ID matches a bookmark. The j-- re-checks the
						// element that shifted into slot j, so adjacent matches are not skipped.
						programList.remove(j);
						j--;
					}
				}
			}

			ArrayList<Program> _programList = new ArrayList<Program>();
			for(int j = 0; j < programList.size(); j++)
			{
				// Only position-1 entries are carried into the new list.
				if(programList.get(j).getPosition() == 1)
				{
					_programList.add(programList.get(j));
				}
			}

			for(int i = 0; i < bookmarkList.size(); i++)
			{
				for(int j = 0; j < programList.size(); j++)
				{
					if(bookmarkList.get(i).equals(programList.get(j).getID() + ""))
					{
						_programList.add(programList.get(j));
					}
				}
			}

			Program program = _programList.get(0);
			program.setPosition(1);
			// Inserts entry 0 a second time at index 2, so the same Program object sits at slots 0
			// and 2. A setter called through either slot changes both.
			_programList.add(2, program);
			this.adapter.setData(_programList);
		}
		else
		{
			Program program = programList.get(0);
			program.setPosition(1);
			// Same double insertion as the bookmark branch: the Program at slot 0 also appears at
			// slot 2.
			programList.add(2, program);
			this.adapter.setData(programList);
		}

		if(bookmarkList.size() > 0)
		{
			// With bookmarks, the "add" tile and touch release wait for the favourites response.
			// Without bookmarks, both happen right away below.
			NetworkJob favjJob = new NetworkJob();
			favjJob.url = NetworkAddress.FAVOURIT_CATEGORY(bookmarkList);
			favjJob.networkInterface = this;
			favjJob.tag = NetworkAddress.FAVOURIT_CATEGORY_TAG;
			NetworkManager nm = NetworkManager.getInstance(this.getActivity());
			nm.addJob(favjJob);
		}
		else
		{
			Program allProgram = new Program();
			allProgram.setType("add");
			allProgram.setTitle("");
			allProgram.setPosition(1);
			this.adapter.getData().add(allProgram);

			this.adapter.notifyDataSetChanged();
			this.blockTouch = false;

			// flipTolast jumps to the last page, where the "add" tile sits, then resets so later
			// loads stay on the current page.
			if(flipTolast)
			{
				flipView.setSelection(this.adapter.getCount() - 1);
				flipTolast = false;
			}
			if(this.redirectType != null)
			{
				this.openRedirect(this.redirectType, this.redirectID);
			}
		}
	}

	private void handleNetworkResultFavourit(NetworkJob networkJob)
	{
		String resultString = new String(networkJob.receiveData);
		ArrayList<Program> favProgramList = JSONParser.parserProgramme(resultString);
		ArrayList<Program> reOrderFavProgramList = new ArrayList<Program>();

		BookmarkManager bookmarkManager = BookmarkManager.getInstance(this.getActivity());
		ArrayList<String> bookmarkList = bookmarkManager.getFavouritCategory();
		for(int i = 0; i < bookmarkList.size(); i++)
		{
			// The outer loop runs over the stored bookmarks, so favourites follow the saved
			// bookmark order, not the response order. A response item with no matching bookmark is
			// dropped. A bookmark ID stored twice adds its item twice.
			for(int j = 0; j < favProgramList.size(); j++)
			{
				if(bookmarkList.get(i).equals(favProgramList.get(j).getID() + ""))
				{
					reOrderFavProgramList.add(favProgramList.get(j));
				}
			}
		}

		this.adapter.getData().addAll(reOrderFavProgramList);
		Program program = new Program();
		program.setType("add");
		program.setTitle("");
		program.setPosition(1);
		this.adapter.getData().add(program);

		this.adapter.notifyDataSetChanged();
		if(this.flipTolast)
		{
			this.flipView.setSelection(this.adapter.getCount() - 1);
			this.flipTolast = false;
		}
		this.blockTouch = false;
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob)
	{
		if(networkJob.tag.equals(NetworkAddress.DEFAULT_PROGRAMME_TAG))
		{
			handleNetworkResultDefaultProgramme(networkJob);
		}
		else if(networkJob.tag.equals(NetworkAddress.FAVOURIT_CATEGORY_TAG))
		{
			handleNetworkResultFavourit(networkJob);

			// With bookmarks, a pending redirect is opened after the favourites response; without,
			// after the default programmes.
			if(this.redirectType != null)
			{
				this.openRedirect(this.redirectType, this.redirectID);
			}
		}
		else if(networkJob.tag.equals(NetworkAddress.POP_NEWS_TAG))
		{
			try
			{
				String resultString = new String(networkJob.receiveData);
				JSONArray jsonArray = new JSONArray(resultString);
				if(jsonArray.length() > 0)
				{
					// Only the first element's id is read. The whole JSON string is passed on to
					// the detail screen.
					String programID = jsonArray.getJSONObject(0).getString("id");
					openNewsDetail(programID, resultString);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if(networkJob.tag.equals(NetworkAddress.POP_VIDEO_TAG))
		{
			try
			{
				String resultString = new String(networkJob.receiveData);
				JSONArray jsonArray = new JSONArray(resultString);
				if(jsonArray.length() > 0)
				{
					String programID = jsonArray.getJSONObject(0).getString("id");
					openVideoDetail(programID, resultString);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob)
	{
		if(networkJob.tag.equals(NetworkAddress.DEFAULT_PROGRAMME_TAG))
		{
			// A Wi-Fi-only failure gets its own dialog, every other the no-connection dialog, unless
			// the fragment has detached. While touches are still blocked nothing was loaded, so
			// closing it finishes the activity.
			if(networkJob.failType == NetworkManager.CONNECTION_FAIL_ONLIY_WIFI)
			{
				NoWifiDialog dialog = new NoWifiDialog();
				dialog.show(this.getFragmentManager(), this.getTag());
			}
			else if(this.getActivity() != null)
			{
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(this.blockTouch);
				dialog.show(getChildFragmentManager(), "");
			}
		}
		else if(networkJob.tag.equals(NetworkAddress.FAVOURIT_CATEGORY_TAG))
		{
			// Even when favourites fail, the "add" tile is appended and touches released, so the
			// page stays usable.
			Program program = new Program();
			program.setType("add");
			program.setTitle("");
			program.setPosition(1);
			this.adapter.getData().add(program);

			this.adapter.notifyDataSetChanged();
			if(flipTolast)
			{
				flipView.setSelection(this.adapter.getCount() - 1);
				flipTolast = false;
			}
			this.blockTouch = false;

		}
		else if(this.getActivity() != null)
		{
			NoConnectionDialog dialog = NoConnectionDialog.newInstance(false);
			dialog.show(getChildFragmentManager(), "");
		}
	}

	// tap stuff
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//prevent multiple click
		if(clickable)
		{
			// Ignores further taps for 1000 ms after a tap.
			clickable = false;
			this.handler = new Handler();
			handler.postDelayed(new Runnable()
			{

				public void run()
				{
					clickable = true;
				}

			}, 1000);

			Log.i("onItemClick", "position: " + position);
			if(position >= 0)
			{
				int page = this.flipView.getSelectedItemPosition();
				// 8 cells per page. For example, page 2, cell 3 maps to data item 19.
				page *= 8;
				Program _program = this.adapter.getItem(page + position);
				if(_program != null)
				{
					if(_program.getType().equalsIgnoreCase("video") || _program.getType().equalsIgnoreCase("breaking_news"))
					{
						Intent intent = new Intent();
						intent.setClass(this.getActivity(), VideoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("categoryID", _program.getID());
						bundle.putString("title", _program.getTitle());
						bundle.putString("type", _program.getType());
						intent.putExtras(bundle);
						this.getActivity().startActivity(intent);
					}
					else if(_program.getType().equalsIgnoreCase("news") || _program.getType().equalsIgnoreCase("feature_news"))
					{
						Intent intent = new Intent();
						intent.setClass(this.getActivity(), NewsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("categoryID", _program.getID());
						bundle.putString("title", _program.getTitle());
						bundle.putString("type", _program.getType());
						intent.putExtras(bundle);
						this.getActivity().startActivity(intent);
					}
					else if(_program.getType().equalsIgnoreCase("add"))
					{
						Intent intent = new Intent();
						intent.setClass(this.getActivity(), AddCategoryActivity.class);
						this.getActivity().startActivityForResult(intent, 0);
					}
				}
			}
		}
	}

	// drag stuff
	@Override
	public void onRearrange(ArrayList<Integer> orders, int pageIndex)
	{
		ArrayList<Program> tempArray1 = new ArrayList<Program>();
		// Each page holds 8 cells. For example, pageIndex 1 covers data items 8..15. The last page
		// may hold fewer, so orders needs at least as many entries as tempArray1.
		int temp = pageIndex * 8;
		for(int i = temp; i < temp + 8; i++)
		{
			if(i < this.adapter.getItemCount())
			{
				tempArray1.add(this.adapter.getData().get(i));
			}

		}

		//remove item of page
		for(int i = 0; i < tempArray1.size(); i++)
		{
			// Removal is by object, so each call drops the first matching reference. This happens
			// before re-inserting so the page slice can be rebuilt in place.
			this.adapter.getData().remove(tempArray1.get(i));
		}
		//add page item in order
		for(int i = 0; i < tempArray1.size(); i++)
		{
			// orders.get(i) is the old slot whose item goes to new slot i. For example, orders
			// [2,0,1] puts old item 2 first.
			this.adapter.getData().add(temp + i, tempArray1.get(orders.get(i)));
		}

		//set order to bookmarkmanager
		BookmarkManager bookmarkManager = BookmarkManager.getInstance(this.getActivity());

		ArrayList<String> _favouritCategory = new ArrayList<String>();
		ArrayList<Program> programList = this.adapter.getData();
		for(int i = 0; i < programList.size(); i++)
		{
			if(programList.get(i).getPosition() == 0)
			{
				_favouritCategory.add(programList.get(i).getID() + "");
			}
		}
		bookmarkManager.reorderFavouritCategory(_favouritCategory);
	}

	// ImageLoader
	@Override
	public void onComplete(DownloadBitmap downloadBitmap)
	{
	}

	@Override
	public void onError(DownloadBitmap downloadBitmap)
	{
		Log.i("LandingFragment", "onError" + downloadBitmap.Url);
	}

	@Override
	public void onViewFlipped(FlipViewController controller, View view, int position)
	{
		if(this.flipView == controller)
		{
			// Waits 1500 ms after a flip before allowing the next one.
			handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					isFlipping = false;
				}
			}, 1500);
		}
	}

	//settingfavourite function
	public void deleteFavLandingItem(String id)
	{
		BookmarkManager bookmarkManager = BookmarkManager.getInstance(this.getActivity());
		bookmarkManager.deleteFavouritCategory(id);
	}

	public void openVideoDetail(String programID, String jsonString)
	{
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), VideoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("json", jsonString);
		bundle.putInt("currentIndex", 0);
		bundle.putString("title", "");
		bundle.putString("type", "");
		bundle.putInt("CategoryID", -1); // Page from landing page
		bundle.putInt("Page", 0);
		intent.putExtras(bundle);
		this.getActivity().startActivity(intent);
	}

	public void openNewsDetail(String programID, String jsonString)
	{
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("json", jsonString);
		// programID must parse as an int, and the parse here is outside any try block.
		bundle.putInt("programID", Integer.valueOf(programID));
		bundle.putString("title", "");
		bundle.putInt("categoryID", 1); // Page from landing page
		bundle.putString("type", "");
		intent.putExtras(bundle);
		this.getActivity().startActivity(intent);
	}

	public void sendRequestNewsDetail(String programItemID)
	{
		ArrayList<String> programItemList = new ArrayList<String>();
		programItemList.add(programItemID);

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.BOOKMARK_PROGRAMME(programItemList, "news");
		job.networkInterface = this;
		job.tag = NetworkAddress.POP_NEWS_TAG;
		NetworkManager.getInstance(this.getActivity()).addJob(job);
	}

	public void sendRequestVideoDetail(String programItemID)
	{
		ArrayList<String> programItemList = new ArrayList<String>();
		programItemList.add(programItemID);

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.BOOKMARK_PROGRAMME(programItemList, "video");
		Log.i("push", job.url);
		job.networkInterface = this;
		job.tag = NetworkAddress.POP_VIDEO_TAG;
		NetworkManager.getInstance(this.getActivity()).addJob(job);
	}

	public void setRedirect(String type, String itemID)
	{
		this.redirectType = type;
		this.redirectID = itemID;
	}

	public void openRedirect(String type, String itemID)
	{
		this.redirectType = type;
		this.redirectID = itemID;

		// Matches case-insensitively. Types other than news and video send no request.
		if(this.redirectType.equalsIgnoreCase("news"))
		{
			this.sendRequestNewsDetail(this.redirectID);
		}
		else if(this.redirectType.equalsIgnoreCase("video"))
		{
			this.sendRequestVideoDetail(this.redirectID);
		}
		this.redirectType = null;
		this.redirectID = null;
	}
}
