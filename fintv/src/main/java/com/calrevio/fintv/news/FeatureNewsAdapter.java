/*
 * Shows a flat list of News as flip pages of two stories each, so the adapter position is a page
 * index while getItem takes a story index. getView turns page p into stories 2p and 2p+1, loads
 * each story's first image through ImageLoader or falls back to a solid background color, and
 * wires taps to NewsDetailActivity using state read from the owning NewsFragment. Each page also
 * carries a slider bound to the RegularFlipViewController, plus back, search and bookmark buttons.
 * Title, date texts and the list are set by setters and read on every bind, so changes show only
 * after the views are rebound.
 */
package com.calrevio.fintv.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;
import com.calrevio.fintv.tools.flipAnimation.regularFlip.RegularFlipViewController;
import com.calrevio.fintv.widget.slider.OnSliderListener;
import com.calrevio.fintv.widget.slider.SliderBar;

import java.util.ArrayList;

/**
 * BaseAdapter whose item count is pages, not stories; NewsViewHolder caches the lookups made once
 * per inflated page.
 */
public class FeatureNewsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<News> newsList;
	private float normalFontSize;
	private float largeFontSize;
	private float normalStartEndFontSize;
	private float largeStartEndFontSize;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private AppSetting appSetting;
	private String startDateText;
	private String endDateText;
	private NewsFragment  fragment;
	private RegularFlipViewController flipView;
	private String title;
	private boolean isShowBanner; 
	/**
	 * Stories per page. getCount and the index math in getView both depend on it, and the page
	 * layout has exactly two slots.
	 */
	private int PAGE_ITEM = 2;
	
	/**
	 * The context is later cast to FragmentActivity by the back button, so it must be one. Font
	 * dimensions are read in pixels here because getDimension already applies density scaling,
	 * which is why initView sets them with COMPLEX_UNIT_PX.
	 */
	public FeatureNewsAdapter(Context context, NewsFragment fragment, RegularFlipViewController flipView) {
		this.context = context;
		this.flipView = flipView;
		this.newsList = new ArrayList<News> ();
		this.li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance(this.context);
		this.fragment = fragment;
		this.appSetting = AppSetting.getSetting(this.context);
		Resources res =  this.context.getResources();
		normalFontSize =res.getDimension(R.dimen.feature_news_list_textsize_small);
		largeFontSize =res.getDimension(R.dimen.feature_news_list_textsize_large);
		normalStartEndFontSize=res.getDimension(R.dimen.news_list_startend_textsize_small);
		largeStartEndFontSize=res.getDimension(R.dimen.news_list_startend_textsize_large);
		this.isShowBanner=true;
	}

	public void setIsShowBanner(boolean _isShowBanner){
		this.isShowBanner=_isShowBanner;
	}
	
	/**
	 * Replaces the list reference without copying it and without notifying; the flip view shows
	 * the new data only after notifyDataSetChanged. A null list makes getCount throw.
	 */
	public void setData(ArrayList<News> newsList) {
		this.newsList = newsList;
	}
	
	public void setPageTitle(String title) {
		this.title = title;
	}
	
	public void setStartDateText(String _startDateText){
		this.startDateText = _startDateText;
	}
	
	public void setEndDateText(String _endDateText) {
		this.endDateText = _endDateText;
	}
	
	// One page per PAGE_ITEM news, plus a partial last page
	@Override
	public int getCount() {
		int listNumber = 0;
		// Example: 5 news give 2 + 1 = 3 pages, 4 give 2, and 0 give 0.
		if(newsList.size()%PAGE_ITEM==0) {
			listNumber = newsList.size()/PAGE_ITEM;
		} else {
			listNumber = newsList.size()/PAGE_ITEM;
			return listNumber+1;
		}
		
		return listNumber;
	}

	@Override
	public News getItem(int position) {
		// Takes a story index, not a page index. Out-of-range indexes give null, which getView
		// uses to detect an empty second slot on the last page; a negative index still throws.
		return (position>=newsList.size()) ? null : newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		if(convertView==null) {
			// The holder is built only on inflation, so a recycled page keeps the font size chosen
			// when it was first created.
			v=this.li.inflate(R.layout.feature_news_template, parent, false);
			NewsViewHolder viewHolder = this.initView(v);
			v.setTag(viewHolder);
		} else {
			v=convertView;
		}
		
		final NewsViewHolder viewHolder=(NewsViewHolder)v.getTag();
		
		viewHolder.newsListTitleLabel.setText(this.title);
		// Page p starts at story 2p. Because getCount is 0 for an empty list, getView is never
		// asked for a page without a first story, and news is non-null here.
		final News news = this.getItem(position*PAGE_ITEM);
		
		// Hides the down arrow on the last page and the up arrow on page 0. With a single page,
		// both arrows are hidden.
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
		
		// Both views are shown again first because a recycled page may have had them hidden by the
		// no-image branch.
		viewHolder.featureNewImageView_1.setVisibility(View.VISIBLE);
		viewHolder.overlayImageView_1.setVisibility(View.VISIBLE);
		viewHolder.featureNewTitleLabel_1.setText(news.getNewsTitle());
		if(news.getNewsImageList()!=null && news.getNewsImageList().size()>0) {
			DownloadBitmap downloadBitmap02 = new DownloadBitmap();
			downloadBitmap02.defaultImage = R.drawable.loading;
			downloadBitmap02.Url = (String)news.getNewsImageList().get(0).get("image");
			// The tag is the page index, not the story index, so both slots of one page share the
			// same tag.
			downloadBitmap02.tag = position;
			downloadBitmap02.defaultImage=R.drawable.loading;
			downloadBitmap02.imageview = viewHolder.featureNewImageView_1;
			downloadBitmap02.imageLoadListener = this.fragment;
			this.imageLoader.DisplayImage(downloadBitmap02);
		} else {
			// Stories without images use their own background color instead. Color.parseColor
			// throws IllegalArgumentException for a string it cannot parse.
			viewHolder.featureNewImageView_1.setBackgroundColor(Color.parseColor(news.getNewsBGcolor()));
			viewHolder.featureNewImageView_1.setImageResource(R.drawable.space);
			viewHolder.overlayImageView_1.setVisibility(View.GONE);
		}
		
		// The listener reads the News from the view tag rather than the captured variable. The tag
		// is reset on every bind, so a recycled page opens the story it currently shows.
		viewHolder.featureNewImageView_1.setTag(news);
		viewHolder.featureNewImageView_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, NewsDetailActivity.class);
				
				Bundle bundle = new Bundle();
				// The detail screen receives the fragment's full JSON plus the tapped story's ID,
				// category, type and page, so it can rebuild and page through the same list.
				bundle.putString("json", fragment.getJSONString());
				bundle.putInt("programID", ((News)v.getTag()).getNewsID());
				bundle.putString("title", title);
				bundle.putInt("categoryID", fragment.getCategoryID());
				bundle.putString("type", fragment.getType());
				bundle.putInt("page", fragment.getPage());
				intent.putExtras(bundle);
				
				context.startActivity(intent);
			}
		});
		
		// The second slot is story 2p+1. For example, with 5 stories page 2 reads index 5, gets
		// null, and shows only story 4.
		final News news_2 = this.getItem(position*PAGE_ITEM+1);
		if(news_2!=null) {
			viewHolder.featureNewTitleLabel_2.setText(news_2.getNewsTitle());
			viewHolder.featureNewImageView_2.setVisibility(View.VISIBLE);
			viewHolder.overlayImageView_2.setVisibility(View.VISIBLE);
			if(news_2.getNewsImageList()!=null && news_2.getNewsImageList().size()>0) {
				DownloadBitmap downloadBitmap02 = new DownloadBitmap();
				downloadBitmap02.defaultImage = R.drawable.loading;
				downloadBitmap02.Url = (String)news_2.getNewsImageList().get(0).get("image");
				downloadBitmap02.tag = position;
				downloadBitmap02.defaultImage=R.drawable.loading;
				downloadBitmap02.imageview = viewHolder.featureNewImageView_2;
				downloadBitmap02.imageLoadListener = this.fragment;
				this.imageLoader.DisplayImage(downloadBitmap02);
			} else {
				viewHolder.featureNewImageView_2.setBackgroundColor(Color.parseColor(news_2.getNewsBGcolor()));
				viewHolder.featureNewImageView_2.setImageResource(R.drawable.space);
				viewHolder.overlayImageView_2.setVisibility(View.GONE);
			}
			
			viewHolder.featureNewImageView_2.setTag(news_2);
			viewHolder.featureNewImageView_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, NewsDetailActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("json", fragment.getJSONString());
					bundle.putInt("programID", ((News)v.getTag()).getNewsID());
					bundle.putString("title", title);
					bundle.putInt("categoryID", fragment.getCategoryID());
					bundle.putString("type", fragment.getType());
					bundle.putInt("page", fragment.getPage());
					intent.putExtras(bundle);
					
					context.startActivity(intent);	
				}
			});
		} else {
			// Clears and hides the second slot so a recycled page does not keep the previous story
			// in it.
			viewHolder.featureNewTitleLabel_2.setText("");
			viewHolder.featureNewTitleLabel_2.setTag(null);
			viewHolder.featureNewImageView_2.setVisibility(View.GONE);
			viewHolder.overlayImageView_2.setVisibility(View.GONE);
		}
		
		// The slider range is the page count and its position is the current page. The flip
		// controller is passed along with the position.
		viewHolder.featureSliderBar.setMax(this.getCount());
		viewHolder.featureSliderBar.setPosition(position, flipView);
		viewHolder.startDateLabel.setText(startDateText);
		viewHolder.endDateLabel.setText(endDateText);
				
		viewHolder.featureSliderBar.setOnSliderListener(new OnSliderListener() {
			@Override
			public void onSliderChanged(int position) {
				// Jumps the fragment to the chosen page, then rebinds so the slider and arrows
				// reflect the new position.
				fragment.setSelection(position, true);
				notifyDataSetChanged();
			}
		});
		
		viewHolder.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((FragmentActivity)context).finish();
			}
		});
		
		viewHolder.searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.openSearchView();
			}
		});
		
		viewHolder.bookmarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.showBookmarkPage();
			}
		});
		
		return v;
	}
	
	private NewsViewHolder initView(View v) {
		NewsViewHolder viewHolder=new NewsViewHolder();
		viewHolder.newsListTitleLabel = (TextView) v.findViewById(R.id.newsListTitleLabel);
		viewHolder.featureNewImageView_1 = (ImageView) v.findViewById(R.id.featureNewImageView_1);
		viewHolder.featureNewTitleLabel_1 = (TextView) v.findViewById(R.id.featureNewTitleLabel_1);
		viewHolder.overlayImageView_1 = (ImageView) v.findViewById(R.id.overlayImageView_1);
		viewHolder.featureNewImageView_2 = (ImageView) v.findViewById(R.id.featureNewImageView_2);
		viewHolder.featureNewTitleLabel_2 = (TextView) v.findViewById(R.id.featureNewTitleLabel_2);
		viewHolder.overlayImageView_2 = (ImageView) v.findViewById(R.id.overlayImageView_2);
		viewHolder.featureSliderBar = (SliderBar) v.findViewById(R.id.featureSliderBar);
		viewHolder.backBtn = (ImageButton) v.findViewById(R.id.backBtn);
		viewHolder.searchBtn = (ImageButton) v.findViewById(R.id.searchBtn);
		viewHolder.bookmarkBtn = (ImageButton) v.findViewById(R.id.bookmarkBtn);
		viewHolder.startDateLabel = (TextView) v.findViewById(R.id.startDateLabel);
		viewHolder.endDateLabel = (TextView) v.findViewById(R.id.endDateLabel);
		viewHolder.flipTop = (ImageView) v.findViewById(R.id.filpTop);
		viewHolder.flipBottom = (ImageView) v.findViewById(R.id.filpBottom);
		
		// Only NORMAL and LARGE change the size; any other setting leaves the layout's default
		// text size.
		if(this.appSetting.textSize==AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			viewHolder.featureNewTitleLabel_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize); 
			viewHolder.featureNewTitleLabel_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		} else if(this.appSetting.textSize==AppSetting.TEXTSIZE.LARGE.ordinal()) {
			viewHolder.featureNewTitleLabel_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.featureNewTitleLabel_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}
		
		return viewHolder;
	}

	static class NewsViewHolder {
		TextView newsListTitleLabel;
		ImageView featureNewImageView_1;
		TextView featureNewTitleLabel_1;
		ImageView overlayImageView_1;
		ImageView featureNewImageView_2;
		TextView featureNewTitleLabel_2;
		ImageView overlayImageView_2;
		SliderBar featureSliderBar;
		TextView startDateLabel;
		TextView endDateLabel;
		ImageButton searchBtn;
		ImageButton backBtn;
		ImageButton bookmarkBtn;
		ImageView flipTop;
		ImageView flipBottom;
	}
}
