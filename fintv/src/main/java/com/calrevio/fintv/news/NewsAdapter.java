/*
 * Presents a flat list of News items as flippable pages of six entries each: one main story plus
 * five smaller entries. Page count and item lookup come from the same list set through setData,
 * and getView fills one cached layout per page style. The page style cycles through four template
 * layouts, and each has an image variant and a color variant chosen by whether the page's main
 * story has images. Each page also binds the header buttons, the slider that jumps between pages,
 * and click handlers that open NewsDetailActivity. The adapter listens for image crops from
 * TopCropImageView and schedules a delayed task on every other completion.
 */
package com.calrevio.fintv.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.calrevio.fintv.widget.TopCropImageView;
import com.calrevio.fintv.widget.TopCropImageViewListener;
import com.calrevio.fintv.widget.slider.OnSliderListener;
import com.calrevio.fintv.widget.slider.SliderBar;

import java.util.ArrayList;

/**
 * @file
 * @brief The NewsAdapter class is Adapter class of news.
 */
public class NewsAdapter extends BaseAdapter implements TopCropImageViewListener
{
	/**
	 * Holds the widgets of one page layout, as found by initView. Several of these, such as the
	 * date labels, may be hidden in a given template, and getView checks their visibility before
	 * recoloring titles.
	 */
	static class NewsViewHolder
	{
		TextView newsListTitleLabel;
		ViewGroup newsListMainItem;
		TextView newsListMainItemTitleLabel;
		TextView newsListMainItemDateLabel;
		ImageView newsListMainItemBGView;
		
		ViewGroup newsListItem_01;
		TextView newsListItemTitleLabel_01;
		TextView newsListItemDateLabel_01; 
		
		ViewGroup newsListItem_02;
		TextView newsListItemTitleLabel_02;
		TextView newsListItemDateLabel_02; 
		
		ViewGroup newsListItem_03;
		TextView newsListItemTitleLabel_03;
		TextView newsListItemDateLabel_03; 
		
		ViewGroup newsListItem_04;
		TextView newsListItemTitleLabel_04;
		TextView newsListItemDateLabel_04; 
		
		ViewGroup newsListItem_05;
		TextView newsListItemTitleLabel_05;
		TextView newsListItemDateLabel_05; 
		
		ImageButton backBtn;
		ImageButton searchBtn;
		ImageButton bookmarkBtn;
		
		SliderBar newsSliderBar;
		
		TextView startDateLabel;
		TextView endDateLabel;
		
		ImageView flipTop;
		ImageView flipBottom;
	}
	
	/**
	 * Entries shown on one page: the main story at index page*6 and five smaller entries at the
	 * next five indices.
	 */
	private int PAGE_ITEM = 6;
	
	private Context context;
	private ImageLoader imageLoader;
	private LayoutInflater li;
	
	private String title;
	private String startDateText;
	private String endDateText;
	
	private AppSetting appSetting;
	private float normalFontSize; 
	private float largeFontSize;
	private float normalMainFontSize;
	private float largeMainFontSize;
	private float normalStartEndFontSize;
	private float largeStartEndFontSize;
	private int screenWidth;
	
	/**
	 * Keeps one inflated page view per page style for image pages, indexed by getItemViewType.
	 * getView returns these instead of using convertView, so all pages of the same style share a
	 * single view object.
	 */
	private View[] reuseView;
	/**
	 * Same per-style cache as reuseView, but for pages whose main story has no image and is drawn
	 * with a background color instead.
	 */
	private View[] reuseColorView;
	
	/**
	 * Flat list of all stories in display order. Pages are cut from it in runs of PAGE_ITEM, so a
	 * story's page is its index divided by six.
	 */
	private ArrayList<News> newsList;
	
	private NewsFragment fragment;
	private RegularFlipViewController flipView;
	
	/**
	 * Handler made on the constructing thread. The toggle flag decides whether
	 * onCompleteDownloadBitmap posts refreshTask.
	 */
	private Handler mHander = new Handler();
	private boolean reloadDataChange = false;	
	private Runnable refreshTask = new Runnable() {
		@Override
	 	public void run() {	
		}
	};
	
	/**
	 * The context is cast to Activity to read the screen metrics, and later to FragmentActivity by
	 * the back button, so it must be a FragmentActivity. Font sizes are read once here from
	 * dimension resources in pixels, so they match the TypedValue.COMPLEX_UNIT_PX calls in
	 * initView.
	 */
	public NewsAdapter(Context _context, NewsFragment _fragment, RegularFlipViewController _flipView) {
		context = _context;
		flipView = _flipView;
		newsList  = new ArrayList<News>();
		reuseView  = new View[4];
		reuseColorView  = new View[4];
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(context);
		fragment = _fragment;
		appSetting = AppSetting.getSetting(_context);
		Resources res = context.getResources();
		normalFontSize = res.getDimension(R.dimen.news_list_textsize_small);
		largeFontSize = res.getDimension(R.dimen.news_list_textsize_large);
		normalMainFontSize = res.getDimension(R.dimen.news_list_main_textsize_small);
		largeMainFontSize = res.getDimension(R.dimen.news_list_main_textsize_large);
		normalStartEndFontSize = res.getDimension(R.dimen.news_list_startend_textsize_small);
		largeStartEndFontSize = res.getDimension(R.dimen.news_list_startend_textsize_large);

		//Width of screen
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen width in pixels, read once from the default display.
		screenWidth = displaymetrics.widthPixels;
	}
	
	/**
	 * Replaces the list reference without calling notifyDataSetChanged. Pages redraw with the new
	 * list only when the view next asks the adapter for views.
	 */
	public void setData(ArrayList<News> _newsList) {
		newsList = _newsList;
	}
	
	/**
	 * Header text put on every page the next time getView binds it.
	 */
	public void setPageTitle(String _title) {
		title = _title;
	}
	
	/**
	 * Shown in the start date label of each page on its next bind.
	 */
	public void setStartDateText(String _startDateText) {
		startDateText = _startDateText;
	}
	
	/**
	 * Shown in the end date label of each page on its next bind.
	 */
	public void setEndDateText(String _endDateText) {
		endDateText = _endDateText;
	}
	
	/**
	 * Counts pages, not stories, rounding up so a partial last page is kept. For 13 stories, 13 %
	 * 6 is 1, so the count is 13 / 6 + 1 = 3. For 12 stories it is exactly 2, and for an empty
	 * list it is 0.
	 */
	public int getCount() {
		int count = 0;
		if(newsList.size() % PAGE_ITEM == 0) {
			count =  newsList.size() / PAGE_ITEM;
		} else {
			count =  newsList.size() / PAGE_ITEM + 1;
		}
		return count;
	}
	
	/**
	 * Takes an index into the flat story list, not a page position. It returns null past the end,
	 * which getView uses to hide unused slots on the last page.
	 */
	public News getItem(int position) {
		News news = null;
		if(position >= newsList.size()) {
			news = null;
		} else {
			news = newsList.get(position);
		}
		return news;
	}

	/**
	 * Page position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Cycles the four page templates by page position, so page 5 uses style 5 % 4 = 1. The same
	 * value selects the slot in reuseView or reuseColorView.
	 */
	@Override
	public int getItemViewType(int position) {
		return position % 4;
	}

	/**
	 * Must match the four styles returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		Log.i("NewsAdapter", "getViewTypeCount 4");
		return 4;
	}
	
	/**
	 * Binds page position: the main story is at index position*6 and the five smaller entries
	 * follow it. The main story decides between the image and color template families, and the
	 * cached view for that style is returned, inflated once on first use. Every call rebuilds a
	 * view holder, then rebinds texts, colors, tags and listeners, because the cached view may
	 * last have shown another page of the same style.
	 */
	public android.view.View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		// Running index into newsList. It advances by one before each of the five smaller entries.
		int i = position * PAGE_ITEM;
		News news = getItem(i);
		int type = getItemViewType(position);
		// A page gets an image template only when its main story has at least one image. Otherwise
		// it uses the color template of the same style.
		if(news.getNewsImageList() != null && news.getNewsImageList().size() > 0) {
			if(type == 0) {
				if(reuseView[0] == null) {
					returnView = li.inflate(R.layout.news_template_01, parent, false);
					reuseView[0] = returnView;
				} else {
					returnView = reuseView[0];
				}
			} else if(type == 1) {
				if(reuseView[1] == null) {
					returnView = li.inflate(R.layout.news_template_02, parent, false);
					reuseView[1] = returnView;
				} else {
					returnView = reuseView[1];
				}
			} else if(type == 2) {
				if(reuseView[2] == null) {
					returnView = li.inflate(R.layout.news_template_03, parent, false);
					reuseView[2] = returnView;
				} else {
					returnView = reuseView[2];
				}
			} else if(type == 3) {
				if(reuseView[3] == null) {
					returnView = li.inflate(R.layout.news_template_04, parent, false);
					reuseView[3] = returnView;
				} else {
					returnView = reuseView[3];
				}
			}
		} else {
			if(type == 0) {
				if(reuseColorView[0] == null) {
					returnView = li.inflate(R.layout.news_color_template_01, parent, false);
					reuseColorView[0] = returnView;
				} else {
					returnView = reuseColorView[0];
				}
			} else if(type == 1) {
				if(reuseColorView[1] == null) {
					returnView = li.inflate(R.layout.news_color_template_02, parent, false);
					reuseColorView[1] = returnView;
				} else {
					returnView = reuseColorView[1];
				}
			} else if(type == 2) {
				if(reuseColorView[2] == null) {
					returnView = li.inflate(R.layout.news_color_template_03, parent, false);
					reuseColorView[2] = returnView;
				} else {
					returnView = reuseColorView[2];
				}
			} else if(type == 3) {
				if(reuseColorView[3] == null) {
					returnView = li.inflate(R.layout.news_color_template_04, parent, false);
					reuseColorView[3] = returnView;
				} else {
					returnView = reuseColorView[3];
				}
			}
		}
		
		// Builds the holder and applies fonts for this template style. This must come before the
		// binding below.
		final NewsViewHolder viewHolder = initView(returnView, type);
		
		viewHolder.newsListTitleLabel.setText(title);
		// Flip hints: the bottom arrow is hidden on the last page and the top arrow on page 0.
		// With 3 pages, page 2 hides the bottom arrow and page 1 shows both arrows.
		if(position == getCount() - 1) {
			viewHolder.flipBottom.setVisibility(View.GONE);
		} else {
			viewHolder.flipBottom.setVisibility(View.VISIBLE);
		}
		if(position == 0) {
			viewHolder.flipTop.setVisibility(View.GONE);
		} else {
			viewHolder.flipTop.setVisibility(View.VISIBLE);
		}
		String t = news.getNewsTitle();
		Log.v("NewsAdpater", t);
		viewHolder.newsListMainItemTitleLabel.setText(news.getNewsTitle());
		// Titles are recolored only when the matching date label is visible in this template. Grey
		// means the story's ID is found by NewsHistoryManager, black means it is not. In templates
		// that hide the date label, the title keeps its layout color.
		if(viewHolder.newsListMainItemDateLabel.getVisibility() == View.VISIBLE) {
			if(NewsHistoryManager.getInstance().contains(news.getNewsID())) {
				viewHolder.newsListMainItemTitleLabel.setTextColor(context.getResources().getColor(R.color.Grey));
			} else {
				viewHolder.newsListMainItemTitleLabel.setTextColor(context.getResources().getColor(R.color.Black));
			}
		}
		viewHolder.newsListMainItemDateLabel.setText(news.getNewsDate());
		// Image case: the first entry's "image" value is handed to the image loader. The page
		// position is the tag and the fragment is the load listener.
		if(news.getNewsImageList() != null && news.getNewsImageList().size() > 0) {
			final DownloadBitmap downloadBitmap01 = new DownloadBitmap();
			downloadBitmap01.Url = (String) news.getNewsImageList().get(0).get("image");
			downloadBitmap01.tag = position;
			downloadBitmap01.imageview = viewHolder.newsListMainItemBGView;
			downloadBitmap01.imageLoadListener = fragment;
			// Page 0 sets useBuffer to false for its main image. Other pages leave the
			// DownloadBitmap default.
			if(position == 0) {
				downloadBitmap01.useBuffer = false;
			}
			imageLoader.DisplayImage(downloadBitmap01);
		} else {
			// Color case: the story's background color string goes through Color.parseColor. It
			// must be a color format that Android accepts, or parseColor throws
			// IllegalArgumentException.
			viewHolder.newsListMainItemBGView.setBackgroundColor(Color.parseColor(news.getNewsBGcolor()));
			viewHolder.newsListMainItemBGView.invalidate();
		}
		// The story is stored as the tag and read back inside onClick. A reused view therefore
		// opens whichever story was bound to it last, not the one current when the listener was
		// made.
		viewHolder.newsListMainItem.setTag(news);
		// Opens the detail screen with the fragment's JSON string, category, type and page, plus
		// this story's ID under "programID" and the page title.
		viewHolder.newsListMainItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
        		intent.setClass(context, NewsDetailActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("json", fragment.getJSONString());
            	News news = (News) v.getTag();
    		    bundle.putInt("programID", news.getNewsID());
    		    bundle.putString("title", title);
    		    bundle.putInt("categoryID", fragment.getCategoryID());
    		    bundle.putString("type", fragment.getType());
    		    bundle.putInt("page", fragment.getPage());
    		    intent.putExtras(bundle);
    			context.startActivity(intent);
            }
        });
	
		// First smaller entry. Indices past the list end return null and hide the slot with
		// INVISIBLE, so the template's layout does not shift. For 13 stories, page 2 starts at
		// index 12, and its slots 13 to 17 are all hidden.
		i = i + 1;
		news = getItem(i);
		if(news != null) {
			viewHolder.newsListItem_01.setVisibility(View.VISIBLE);
			viewHolder.newsListItemTitleLabel_01.setText(news.getNewsTitle());
			if(viewHolder.newsListItemDateLabel_01.getVisibility() == View.VISIBLE) {
				if(NewsHistoryManager.getInstance().contains(news.getNewsID())) {
					viewHolder.newsListItemTitleLabel_01.setTextColor(context.getResources().getColor(R.color.Grey));
				} else {
					viewHolder.newsListItemTitleLabel_01.setTextColor(context.getResources().getColor(R.color.Black));
				}
			}
			viewHolder.newsListItemDateLabel_01.setText(news.getNewsDate());
		} else {
			viewHolder.newsListItem_01.setVisibility(View.INVISIBLE);
		}
		// A null tag is stored when the slot is hidden, which replaces any story left from an
		// earlier bind of this view.
		viewHolder.newsListItem_01.setTag(news);
		viewHolder.newsListItem_01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
        		intent.setClass(context, NewsDetailActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("json", fragment.getJSONString());
            	News news = (News) v.getTag();
    		    bundle.putInt("programID", news.getNewsID());
    		    bundle.putString("title", title);
    		    bundle.putInt("categoryID", fragment.getCategoryID());
    		    bundle.putString("type", fragment.getType());
    		    bundle.putInt("page", fragment.getPage());
    		    intent.putExtras(bundle);
    			context.startActivity(intent);
            }
        });

		i = i + 1;
		news = getItem(i);
		if(news != null) {
			viewHolder.newsListItem_02.setVisibility(View.VISIBLE);
			viewHolder.newsListItemTitleLabel_02.setText(news.getNewsTitle());
			if(viewHolder.newsListItemDateLabel_02.getVisibility() == View.VISIBLE) {
				if(NewsHistoryManager.getInstance().contains(news.getNewsID())) {
					viewHolder.newsListItemTitleLabel_02.setTextColor(context.getResources().getColor(R.color.Grey));
				} else {
					viewHolder.newsListItemTitleLabel_02.setTextColor(context.getResources().getColor(R.color.Black));
				}
			}
			viewHolder.newsListItemDateLabel_02.setText(news.getNewsDate());
			// In style 3, the second smaller entry's background color is painted on the main
			// background view, over the color or image set for the main story above.
			if(getItemViewType(position) == 3) { 
				viewHolder.newsListMainItemBGView.setBackgroundColor(Color.parseColor(news.getNewsBGcolor()));
				viewHolder.newsListMainItemBGView.invalidate();
			}
		} else {
			viewHolder.newsListItem_02.setVisibility(View.INVISIBLE);
		}
		viewHolder.newsListItem_02.setTag(news);
		viewHolder.newsListItem_02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
        		intent.setClass(context, NewsDetailActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("json", fragment.getJSONString());
            	News news = (News) v.getTag();
    		    bundle.putInt("programID", news.getNewsID());
    		    bundle.putString("title", title);
    		    bundle.putInt("categoryID", fragment.getCategoryID());
    		    bundle.putString("type", fragment.getType());
    		    bundle.putInt("page", fragment.getPage());
    		    intent.putExtras(bundle);
    			context.startActivity(intent);
            }
        });

		i = i + 1;
		news = getItem(i);
		if(news != null) {
			viewHolder.newsListItem_03.setVisibility(View.VISIBLE);
			viewHolder.newsListItemTitleLabel_03.setText(news.getNewsTitle());
			if(viewHolder.newsListItemDateLabel_03.getVisibility() == View.VISIBLE) {
				if(NewsHistoryManager.getInstance().contains(news.getNewsID())) {
					viewHolder.newsListItemTitleLabel_03.setTextColor(context.getResources().getColor(R.color.Grey));
				} else {
					viewHolder.newsListItemTitleLabel_03.setTextColor(context.getResources().getColor(R.color.Black));
				}
			}
			viewHolder.newsListItemDateLabel_03.setText(news.getNewsDate());
			// In style 2, the third smaller entry, not the main story, gives the main background
			// its color. This runs after the main story's color or image was applied.
			if(getItemViewType(position) == 2) { 
				String t1 = news.getNewsTitle();
				Log.v("NewsAdpater special", t1);
				viewHolder.newsListMainItemBGView.setBackgroundColor(Color.parseColor(news.getNewsBGcolor()));
				viewHolder.newsListMainItemBGView.invalidate();
			}
		} else {
			viewHolder.newsListItem_03.setVisibility(View.INVISIBLE);
		}
		viewHolder.newsListItem_03.setTag(news);
		viewHolder.newsListItem_03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
        		intent.setClass(context, NewsDetailActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("json", fragment.getJSONString());
            	News news = (News) v.getTag();
    		    bundle.putInt("programID", news.getNewsID());
    		    bundle.putString("title", title);
    		    bundle.putInt("categoryID", fragment.getCategoryID());
    		    bundle.putString("type", fragment.getType());
    		    bundle.putInt("page", fragment.getPage());
    		    intent.putExtras(bundle);
    			context.startActivity(intent);
            }
        });
		
		i = i + 1;
		news = getItem(i);
		if(news != null) {
			viewHolder.newsListItem_04.setVisibility(View.VISIBLE);
			viewHolder.newsListItemTitleLabel_04.setText(news.getNewsTitle());
			if(viewHolder.newsListItemDateLabel_04.getVisibility() == View.VISIBLE) {
				if(NewsHistoryManager.getInstance().contains(news.getNewsID())) {
					viewHolder.newsListItemTitleLabel_04.setTextColor(context.getResources().getColor(R.color.Grey));
				} else {
					viewHolder.newsListItemTitleLabel_04.setTextColor(context.getResources().getColor(R.color.Black));
				}
			}
			viewHolder.newsListItemDateLabel_04.setText(news.getNewsDate());
		} else {
			viewHolder.newsListItem_04.setVisibility(View.INVISIBLE);
		}
		viewHolder.newsListItem_04.setTag(news);
		viewHolder.newsListItem_04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
        		intent.setClass(context, NewsDetailActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("json", fragment.getJSONString());
            	News news = (News) v.getTag();
    		    bundle.putInt("programID", news.getNewsID());
    		    bundle.putString("title", title);
    		    bundle.putInt("categoryID", fragment.getCategoryID());
    		    bundle.putString("type", fragment.getType());
    		    bundle.putInt("page", fragment.getPage());
    		    intent.putExtras(bundle);
    			context.startActivity(intent);
            }
        });
		
		i = i + 1;
		news = getItem(i);
		if(news != null) {
			viewHolder.newsListItem_05.setVisibility(View.VISIBLE);
			viewHolder.newsListItemTitleLabel_05.setText(news.getNewsTitle());
			if(viewHolder.newsListItemDateLabel_05.getVisibility() == View.VISIBLE) {
				if(NewsHistoryManager.getInstance().contains(news.getNewsID())) {
					viewHolder.newsListItemTitleLabel_05.setTextColor(context.getResources().getColor(R.color.Grey));
				} else {
					viewHolder.newsListItemTitleLabel_05.setTextColor(context.getResources().getColor(R.color.Black));
				}
			}
			viewHolder.newsListItemDateLabel_05.setText(news.getNewsDate());
		} else {
			viewHolder.newsListItem_05.setVisibility(View.INVISIBLE);
		}
		viewHolder.newsListItem_05.setTag(news);
		viewHolder.newsListItem_05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
        		intent.setClass(context, NewsDetailActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("json", fragment.getJSONString());
            	News news = (News) v.getTag();
    		    bundle.putInt("programID", news.getNewsID());
    		    bundle.putString("title", title);
    		    bundle.putInt("categoryID", fragment.getCategoryID());
    		    bundle.putString("type", fragment.getType());
    		    bundle.putInt("page", fragment.getPage());
    		    intent.putExtras(bundle);
    			context.startActivity(intent);
            }
        });
		// Slider range is the page count, and the current page is passed along with the flip
		// controller.
		viewHolder.newsSliderBar.setMax(getCount());
		viewHolder.newsSliderBar.setPosition(position, flipView);
		viewHolder.startDateLabel.setText(startDateText);
		viewHolder.endDateLabel.setText(endDateText);
		// Dragging the slider asks the fragment to select that page, then redraws the pages.
		viewHolder.newsSliderBar.setOnSliderListener(new OnSliderListener() {

			public void onSliderChanged(int value) {
				fragment.setSelection(value, true);
				notifyDataSetChanged();
			}
        });
		// Back closes the hosting activity, which must be a FragmentActivity for this cast.
		viewHolder.backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {	
            	((FragmentActivity)context).finish();
            }
        });
		// Search opens through the fragment.
		viewHolder.searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {	
            	fragment.openSearchView();
            } 
        });
		// Bookmarks open through the fragment.
		viewHolder.bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {	
            	fragment.showBookmarkPage();
            }
        });

		return returnView;
	}
	
	/**
	 * Looks up every widget by ID on each call, since getView does not keep holders as view tags.
	 * The IDs must exist in all eight templates, because the text and paint calls below run
	 * without null checks.
	 */
	private NewsViewHolder initView(View convertView, int type) {
		NewsViewHolder viewHolder = new NewsViewHolder();
		
		viewHolder.newsListTitleLabel = (TextView)convertView.findViewById(R.id.newsListTitleLabel);
		viewHolder.newsListMainItem = (ViewGroup)convertView.findViewById(R.id.newsListMainItem);
		viewHolder.newsListMainItemTitleLabel = (TextView) convertView.findViewById(R.id.newsListMainItemTitleLabel);
		viewHolder.newsListMainItemDateLabel = (TextView) convertView.findViewById(R.id.newsListMainItemDateLabel);
		viewHolder.newsListMainItemBGView = (ImageView) convertView.findViewById(R.id.newsListMainItemBGView);
		viewHolder.newsListItem_01 = (ViewGroup) convertView.findViewById(R.id.newsListItem_01);
		viewHolder.newsListItemTitleLabel_01 = (TextView) convertView.findViewById(R.id.newsListItemTitleLabel_01);
		viewHolder.newsListItemDateLabel_01 = (TextView) convertView.findViewById(R.id.newsListItemDateLabel_01);
		viewHolder.newsListItem_02 = (ViewGroup) convertView.findViewById(R.id.newsListItem_02);
		viewHolder.newsListItemTitleLabel_02 = (TextView) convertView.findViewById(R.id.newsListItemTitleLabel_02);
		viewHolder.newsListItemDateLabel_02 = (TextView) convertView.findViewById(R.id.newsListItemDateLabel_02);
		viewHolder.newsListItem_03 = (ViewGroup) convertView.findViewById(R.id.newsListItem_03);
		viewHolder.newsListItemTitleLabel_03 = (TextView) convertView.findViewById(R.id.newsListItemTitleLabel_03);
		viewHolder.newsListItemDateLabel_03 = (TextView) convertView.findViewById(R.id.newsListItemDateLabel_03);
		viewHolder.newsListItem_04 = (ViewGroup) convertView.findViewById(R.id.newsListItem_04);
		viewHolder.newsListItemTitleLabel_04 = (TextView) convertView.findViewById(R.id.newsListItemTitleLabel_04);
		viewHolder.newsListItemDateLabel_04 = (TextView) convertView.findViewById(R.id.newsListItemDateLabel_04);
		viewHolder.newsListItem_05 = (ViewGroup) convertView.findViewById(R.id.newsListItem_05);
		viewHolder.newsListItemTitleLabel_05 = (TextView) convertView.findViewById(R.id.newsListItemTitleLabel_05);
		viewHolder.newsListItemDateLabel_05 = (TextView) convertView.findViewById(R.id.newsListItemDateLabel_05);
		viewHolder.backBtn = (ImageButton) convertView.findViewById(R.id.backBtn);
		viewHolder.searchBtn = (ImageButton) convertView.findViewById(R.id.searchBtn);
		viewHolder.bookmarkBtn = (ImageButton) convertView.findViewById(R.id.bookmarkBtn);
		viewHolder.newsSliderBar = (SliderBar) convertView.findViewById(R.id.newsSliderBar);
		viewHolder.startDateLabel = (TextView) convertView.findViewById(R.id.startDateLabel);
		viewHolder.endDateLabel = (TextView) convertView.findViewById(R.id.endDateLabel);
		viewHolder.flipTop = (ImageView) convertView.findViewById(R.id.filpTop);
		viewHolder.flipBottom = (ImageView) convertView.findViewById(R.id.filpBottom);
		
		// Draws every title label with synthetic bold on its shared paint.
		TextPaint tpMain = viewHolder.newsListMainItemTitleLabel.getPaint();
		tpMain.setFakeBoldText(true);
		TextPaint tp01 = viewHolder.newsListItemTitleLabel_01.getPaint();
		tp01.setFakeBoldText(true);
		TextPaint tp02 = viewHolder.newsListItemTitleLabel_02.getPaint();
		tp02.setFakeBoldText(true);
		TextPaint tp03 = viewHolder.newsListItemTitleLabel_03.getPaint();
		tp03.setFakeBoldText(true);
		TextPaint tp04 = viewHolder.newsListItemTitleLabel_04.getPaint();
		tp04.setFakeBoldText(true);
		TextPaint tp05 = viewHolder.newsListItemTitleLabel_05.getPaint();
		tp05.setFakeBoldText(true);
		
		// The background view is cast to TopCropImageView, so each template must declare that
		// class for this ID. The adapter registers itself to receive onCompleteDownloadBitmap.
		if (viewHolder.newsListMainItemBGView != null) {
			final TopCropImageView imageView = (TopCropImageView) viewHolder.newsListMainItemBGView;
			imageView.setListener(this);
		}
		
		// The stored setting is compared with enum ordinals. When the setting is neither NORMAL
		// nor LARGE, the sizes from the layout XML are kept.
		if(appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			// set font size
			viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListMainItemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemTitleLabel_01.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemDateLabel_01.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemTitleLabel_02.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemDateLabel_02.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemTitleLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemDateLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemTitleLabel_04.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemDateLabel_04.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemTitleLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsListItemDateLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			// After the uniform size, each style enlarges two prominent titles. Style 0 enlarges
			// the main title and entry 5, styles 1 and 2 the main title and entry 3, and style 3
			// entries 2 and 5.
			if(type == 0) {
				viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
				viewHolder.newsListItemTitleLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
			} else if(type == 1) {
				viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
				viewHolder.newsListItemTitleLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
			} else if(type == 2) {
				viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
				viewHolder.newsListItemTitleLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
			} else if(type == 3) {
				viewHolder.newsListItemTitleLabel_02.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
				viewHolder.newsListItemTitleLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalMainFontSize);
			}
		} else if(appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			// set font size
			viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			// Large mode mirrors the normal branch with the large dimension values, including the
			// same per-style choice of two enlarged titles.
			viewHolder.newsListMainItemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemTitleLabel_01.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemDateLabel_01.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemTitleLabel_02.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemDateLabel_02.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemTitleLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemDateLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemTitleLabel_04.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemDateLabel_04.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemTitleLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsListItemDateLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			// Same per-style enlargement as in normal mode, using largeMainFontSize.
			if(type == 0) {
				viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
				viewHolder.newsListItemTitleLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
			} else if(type == 1) {
				viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
				viewHolder.newsListItemTitleLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
			} else if(type == 2) {
				viewHolder.newsListMainItemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
				viewHolder.newsListItemTitleLabel_03.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
			} else if(type == 3) {
				viewHolder.newsListItemTitleLabel_02.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
				viewHolder.newsListItemTitleLabel_05.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMainFontSize);
			}
		}
		return viewHolder;
	}

	/**
	 * Posts refreshTask one second later on every other call, starting with the first: the flag
	 * goes false to true with a post, then true to false without one. Three completions in a row
	 * give a post, a skip, then another post. The Handler runs the task on the thread that built
	 * the adapter.
	 */
	@Override
	public void onCompleteDownloadBitmap() {
		if(reloadDataChange == false){
			reloadDataChange =  true;
			mHander.postDelayed(refreshTask, 1 * 1000);
		}else{
			reloadDataChange =  false;
		}
	}
}
