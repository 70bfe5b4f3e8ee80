/*
 * Supplies image pages to a FlipViewController and flips through them automatically. setData
 * stores the URL list and starts a Handler-driven countdown; timerRunnable moves the flip view
 * forward once per interval and reports each flip to an optional LandingItemFlipListener. getView
 * inflates or recycles a main_item view, sets the shared title and border, and passes the page's
 * URL to the shared ImageLoader. The host must forward onPause and onResume, and can call
 * clearAnimation to stop pending flips.
 */
package com.calrevio.fintv.landing;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoadListener;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;
import com.calrevio.fintv.tools.flipAnimation.flip.FlipViewController;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

public class LandingImageAdapter extends BaseAdapter implements ImageLoadListener
{
	private Timer timer;
	/**
	 * position is the number of automatic flips still to run, not an adapter index; durtion is the
	 * interval between flips in milliseconds.
	 */
	private int position, durtion;
	private Handler handler; 

	/**
	 * 180 dp converted to pixels for the current screen, for example 360 px at density 2.0; each
	 * download receives it as imageSize.
	 */
	public int imageWidth;

	private LayoutInflater inflater;
	private ArrayList<String> imageList;

	private FlipViewController flipView;
	private ImageLoader imageLoader;

	private int tag;
	private String itemTitle;
	private Context mContext;
	
	private boolean canFlipAnim;
	
	private boolean isLarge;
	
	private AppSetting appSetting;
	
	private float normalFontSize;
	private float largeFontSize;
	
	private Random random;

	public LandingImageAdapter(Context context, FlipViewController _flipView) 
	{
		this.inflater = LayoutInflater.from(context);
		this.handler = new Handler();
		this.mContext = context;
		this.imageList = new ArrayList<String>();
		// Starts true, so the large border is drawn until setIsLage(false) is called.
		this.isLarge = true;
		
		this.flipView = _flipView;
		this.imageLoader = ImageLoader.getInstance(context);

		this.imageWidth = (int)android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
		
		this.durtion = 1000;	
		this.position = 0;
		this.canFlipAnim = true;
		
		this.appSetting = AppSetting.getSetting(context);
		
		Resources res = context.getResources();
		
		// getDimension returns pixels, which is why initView applies these sizes with
		// COMPLEX_UNIT_PX.
		normalFontSize = res.getDimension(R.dimen.news_list_textsize_small);
		largeFontSize = res.getDimension(R.dimen.news_list_textsize_large);
	}
	
	/**
	 * Lifecycle calls are passed straight to the flip view, so the host must call this and
	 * onResume from its own lifecycle methods.
	 */
	public void onPause()
	{
		this.flipView.onPause();
	}
	
	public void onResume()
	{
		this.flipView.onResume();
	}
	
	/**
	 * The same title is shown on every page and takes effect on the next getView call.
	 */
	public void setItemTitle(String _itemTitle)
	{
		this.itemTitle = _itemTitle;
	}
	
	/**
	 * Optional; while it is null, flips run without notifications.
	 */
	private LandingItemFlipListener flipListener;

	/**
	 * Drops a pending flip, resets the countdown to the list size and schedules the first flip one
	 * interval later. With three images, it flips at 1 s, 2 s and 3 s, then stops.
	 */
	public void setData(ArrayList<String> _imageList, int tag) 
	{
		// The list is kept by reference, and a null list throws at size() on the next line.
		this.imageList = _imageList;
		this.tag = tag;
		this.position = _imageList.size();
		// Removing the pending runnable first means repeated setData calls restart one countdown
		// instead of running two chains at once.
		handler.removeCallbacks(timerRunnable);
		handler.postDelayed(timerRunnable, durtion);
	}

	public void setCanFlipAnim(boolean _canFlipAnim)
	{
		this.canFlipAnim = _canFlipAnim;
	}
	
	public void setIsLage(boolean _isLarge)
	{
		this.isLarge = _isLarge;
	}	
	
	// Flips forward once per interval until the remaining count reaches zero
	private Runnable timerRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			if (position > 0)
			{
				flipView.moveForward();
				position--;
				
				// The listener receives the remaining count, not the page shown; with three images
				// it gets 2, 1 and then 0.
				if (flipListener != null)
					flipListener.onItemViewFlipped(position, tag);
				
				// Each run posts the next one, which forms the chain that the countdown ends.
				handler.postDelayed(timerRunnable, durtion);
			} 
			else
				handler.removeCallbacks(timerRunnable);	
		}
	};

	/**
	 * Stops any pending flip but leaves position unchanged; a later setData sets a new count and
	 * restarts.
	 */
	public void clearAnimation()
	{
		if(handler != null)
			handler.removeCallbacks(timerRunnable);	
	}

	@Override
	public String getItem(int position) 
	{
		// An out-of-range index is caught and returns null; for an empty list getCount reports 1,
		// so getItem(0) returns null here.
		String img = null;
		try
		{
			img = imageList.get(position);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return img;	
	}



	@Override
	public int getCount() 
	{
		// Reports at least one page, so an empty list still shows one page with the title and
		// border but no image, for example size 0 gives 1.
		return Math.max(1, this.imageList.size());
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MainItemFlipViewHolder holder;

		if (convertView == null) 
		{
			convertView = this.inflater.inflate(R.layout.main_item, null);			

			// The holder created here is replaced by the one that initView returns.
			holder = new MainItemFlipViewHolder();
			holder = initView(convertView);				
			// The holder is stored on the view so that a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (MainItemFlipViewHolder) convertView.getTag();
		}

		// Title and border are set on every bind because a recycled view keeps whatever the last
		// position gave it.
		holder.mainItemLabel.setText(itemTitle);
		
		if ( isLarge)
			holder.mainItemBGView.setImageResource(R.drawable.landing_border_large);
		else
			holder.mainItemBGView.setImageResource(R.drawable.landing_border);
		
		// A null URL skips the download entirely.
		if (getItem(position) != null)
		{
			DownloadBitmap downloadBitmap = new DownloadBitmap();
			downloadBitmap.Url = getItem(position);
			// The position goes in as the download tag and this adapter as listener, though both
			// callbacks below are empty.
			downloadBitmap.tag = position;
			downloadBitmap.imageLoadListener = this;
			downloadBitmap.imageSize = imageWidth;
			downloadBitmap.imageview = holder.mainItemImageView;
			imageLoader.DisplayImage( downloadBitmap );
		}
		

		return convertView;
	}

	private MainItemFlipViewHolder initView(View convertView)
	{
		MainItemFlipViewHolder holder = new MainItemFlipViewHolder();
		
		holder.mainItemBGView = (ImageView) convertView.findViewById(R.id.mainItemBGView);
		holder.mainItemImageView = (ImageView) convertView.findViewById(R.id.mainItemImageView);
		holder.mainItemLabel = (TextView) convertView.findViewById(R.id.mainItemLabel);
		
		// The text size is set only when a view is inflated, so a setting change reaches only
		// newly created views; any other textSize value keeps the layout's size.
		if(appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal())
		{	
			holder.mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		}
		else if(appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal())
		{
			holder.mainItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}
		
		return holder;
	}
	
	/**
	 * Both callbacks are empty, so a finished or failed download causes no change inside the
	 * adapter.
	 */
	@Override
	public void onComplete(DownloadBitmap donwloadBitmap) { }

	@Override
	public void onError(DownloadBitmap donwloadBitmap) {	}

	/**
	 * Caches the border, image and label views of one main_item layout.
	 */
	static public class MainItemFlipViewHolder 
	{
		public ImageView mainItemBGView;
		public ImageView mainItemImageView;
		public TextView mainItemLabel;
	}
	
	public void setFlipListener( LandingItemFlipListener _flipListener)
	{
		this.flipListener = _flipListener;
	}
}
