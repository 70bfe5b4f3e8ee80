/*
 * Supplies the pages for the news detail flip view. Each News item in the list becomes one full
 * page, inflated from one of three layouts depending on the item's type and whether it has images.
 * A page shows the title, date and body text, sized from the app's text-size setting. It also
 * shows a lead image loaded through the shared ImageLoader, plus bookmark, share, search and back
 * controls. NewsDetailFragment creates the adapter, passes the list in through setData and
 * receives every image-load callback, then refreshes the page whose position was stored as the
 * download tag.
 */
package com.calrevio.fintv.news.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevio.ams.AMSAdsListener;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Video;
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Also receives ad events; of these, only didReceivedURL keeps any data.
 */
public class NewsDetailAdapter extends BaseAdapter implements AMSAdsListener {
	private LayoutInflater li;
	private Context context;
	private ArrayList<News> newsList;
	private ImageLoader imageLoader;
	private LinkedList<View> videoReuseView;
	private String title;
	private int categoryId;
	private int type;
	private int screenWidth;
	private float normalFontSize;
	private float largeFontSize;
	private float normalTitleFontSize;
	private float largeTitleFontSize;
	private BookmarkManager bookmarkManager;
	private NewsDetailFragment newsDetailFragment;
	private boolean isShowBanner;
	private AppSetting appSetting;
	/**
	 * Maps an ad position to the displayed index reported by didReceivedURL; a repeated position
	 * overwrites the earlier index.
	 */
	private HashMap<Integer, Integer> adsPosList;

	/**
	 * The context must be an Activity, because the screen metrics are read through its window
	 * manager; any other context fails the cast with ClassCastException.
	 */
	public NewsDetailAdapter(Context context,
			NewsDetailFragment newsDetailFragment) {
		this.context = context;
		videoReuseView = new LinkedList<View>();
		// Starts empty, so getCount returns 0 until setData supplies a list.
		newsList = new ArrayList();

		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(context);
		this.newsDetailFragment = newsDetailFragment;
		bookmarkManager = BookmarkManager.getInstance(context);
		appSetting = AppSetting.getSetting(context);
		Resources res = context.getResources();
		// getDimension returns pixel values already scaled for the device, which is why initView
		// applies these sizes with COMPLEX_UNIT_PX.
		normalFontSize = res
				.getDimension(R.dimen.news_detail_textsize_small);
		largeFontSize = res.getDimension(R.dimen.news_detail_textsize_large);
		normalTitleFontSize = res
				.getDimension(R.dimen.news_detail_title_textsize_small);
		largeTitleFontSize = res
				.getDimension(R.dimen.news_detail_title_textsize_large);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		isShowBanner = true;
		adsPosList = new HashMap<Integer, Integer>();
	}

	public void setIsShowBanner(boolean _isShowBanner) {
		isShowBanner = _isShowBanner;

	}

	/**
	 * Stores the caller's list as it is, with no copy; the caller must then call
	 * notifyDataSetChanged, as NewsDetailFragment.setNewsList does.
	 */
	public void setData(ArrayList<News> newsList) {
		this.newsList = newsList;
	}

	public void setPageTitle(String title) {
		this.title = title;
	}

	public void setCategory(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public News getItem(int position) {
		// A position at or past the end returns null; for example, position 5 in a 5-item list
		// gives null. A negative position reaches ArrayList.get and throws.
		return position < newsList.size() ? newsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type depends on position alone, so position 4 gives type 1. The result must
		// stay below the count of 3 returned by getViewTypeCount.
		return position % 3;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Each call inflates and binds a new page. It sets the flip arrows, texts, header visibility
	 * and lead image, then attaches every click handler.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final News news = getItem(position);
		View returnView;

		// Picks the layout. A "news" item with at least one image uses news_detail_layout, and a
		// "news" item with no images uses the color layout. Every other type uses the video
		// layout.
		if (news.getNewsType().equals("news")) {
			if (news.getNewsImageList() != null
					&& news.getNewsImageList().size() > 0) {
				returnView = li.inflate(R.layout.news_detail_layout, parent,
						false);
			} else {
				returnView = li.inflate(R.layout.news_color_detail_layout,
						parent, false);
			}
		} else {
			returnView = li.inflate(R.layout.video_detail_layout, parent, false);
		}

		// initView applies the current text-size setting, so a setting change takes effect on the
		// next page bind.
		NewsDetailViewHolder viewHolder = initView(returnView);

		// Hides the down arrow on the last page and the up arrow on the first, so a one-item list
		// shows neither.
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

		viewHolder.newsDetailTitleLabel.setText(news.getNewsProgramme());
		viewHolder.newsDetailContentTitleLabel.setText(news.getNewsTitle());
		viewHolder.newsDetailContentDateLabel.setText(news.getNewsDate());

		// If the content type is "text", the body is shown as plain text. Otherwise it is parsed
		// as HTML, with LinkMovementMethod so that links in it respond to taps. Any exception is
		// printed and the page is still returned.
		try {
			if (news.getNewsContentType().equalsIgnoreCase("text")) {
				viewHolder.newsDetailContentLabel.setText(news.getNewsDesc());
			} else {
				viewHolder.newsDetailContentLabel
						.setMovementMethod(LinkMovementMethod.getInstance());
				viewHolder.newsDetailContentLabel.setText(Html.fromHtml(news
						.getNewsDesc()));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Only pages whose currentPage is 1 show the header. The else branch re-shows the image,
		// bookmark button, content title and date, but leaves the top title label at its layout
		// default.
		if (news.currentPage != 1) {
			viewHolder.newsDetailImageView.setVisibility(View.GONE);
			viewHolder.newsDetailBookmarkBtn.setVisibility(View.GONE);
			viewHolder.newsDetailContentTitleLabel.setVisibility(View.GONE);
			viewHolder.newsDetailContentDateLabel.setVisibility(View.GONE);
			viewHolder.newsDetailTitleLabel.setVisibility(View.GONE);
		} else {
			viewHolder.newsDetailImageView.setVisibility(View.VISIBLE);
			viewHolder.newsDetailBookmarkBtn.setVisibility(View.VISIBLE);
			viewHolder.newsDetailContentTitleLabel.setVisibility(View.VISIBLE);
			viewHolder.newsDetailContentDateLabel.setVisibility(View.VISIBLE);
			// setMinimumHeight takes pixels, so imageHeight is treated as a pixel height.
			viewHolder.newsDetailImageView.setMinimumHeight(news.imageHeight);
		}

		viewHolder.backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((FragmentActivity) context).finish();

			}
		});

		viewHolder.searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// The bookmark icon reflects the stored state. Video items are checked against video
		// bookmarks and all other items against news bookmarks, using the ID converted to a
		// string.
		if (news.getNewsType().equals("video")) {
			if (bookmarkManager.isVideoBookmark(news.getNewsID() + "")) {
				viewHolder.newsDetailBookmarkBtn
						.setBackgroundResource(R.drawable.bookmark_remove);
			} else {
				viewHolder.newsDetailBookmarkBtn
						.setBackgroundResource(R.drawable.bookmark_add);
			}

			if (news.getVideoList() != null) {
				if (news.getVideoList().size() > 0) {
					Video _video = news.getVideoList().get(0);

					viewHolder.newsVideoPlayIcon.setVisibility(View.VISIBLE);

					// The tag is the adapter position. NewsDetailFragment.onComplete casts it back
					// to Integer to refresh that page, and the loading drawable shows until the
					// bitmap arrives.
					DownloadBitmap downloadBitmap01 = new DownloadBitmap();
					downloadBitmap01.Url = _video.image;
					downloadBitmap01.defaultImage = R.drawable.loading;
					downloadBitmap01.tag = position;
					downloadBitmap01.imageLoadListener = newsDetailFragment;
					downloadBitmap01.imageview = viewHolder.newsDetailImageView;
					imageLoader.DisplayImage(downloadBitmap01);
				} else {
					viewHolder.newsVideoPlayIcon.setVisibility(View.GONE);
				}
			} else {
				viewHolder.newsVideoPlayIcon.setVisibility(View.GONE);
			}
		} else {
			viewHolder.newsVideoPlayIcon.setVisibility(View.GONE);

			if (bookmarkManager.isNewsBookmark(news.getNewsID() + "")) {
				viewHolder.newsDetailBookmarkBtn
						.setBackgroundResource(R.drawable.bookmark_remove);
			} else {
				viewHolder.newsDetailBookmarkBtn
						.setBackgroundResource(R.drawable.bookmark_add);
			}

			// A news item's lead image is the "image" entry of the first map in its image list.
			if (news.getNewsImageList() != null
					&& news.getNewsImageList().size() > 0) {
				DownloadBitmap downloadBitmap01 = new DownloadBitmap();
				downloadBitmap01.Url = (String)news.getNewsImageList().get(0)
						.get("image");
				downloadBitmap01.tag = position;
				downloadBitmap01.defaultImage = R.drawable.loading;
				downloadBitmap01.imageLoadListener = newsDetailFragment;
				downloadBitmap01.imageview = viewHolder.newsDetailImageView;
				imageLoader.DisplayImage(downloadBitmap01);
			} else {
				// Items without images paint the image area with their background color string.
				// Color.parseColor throws on a string it cannot read, and nothing here catches
				// that.
				viewHolder.newsDetailImageView.setBackgroundColor(Color
						.parseColor(news.getNewsBGcolor()));
			}
		}

		// The click handler reads its item back from the view tag.
		viewHolder.newsDetailImageView.setTag(news);
		viewHolder.newsDetailImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				News _news = (News) v.getTag();
				// Only video items with a video respond to a tap, by playing the URL of their first
				// video.
				if (_news.getNewsType().equals("video") && _news.getVideoList() != null
						&& _news.getVideoList().size() > 0) {
					// Opens PlayVideoActivity, passing the first video's link under the
					// "videoLink" key.
					Intent intent = new Intent();
					intent.setClass(context, PlayVideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("videoLink",
							_news.getVideoList().get(0).video);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		// Each tap flips the stored bookmark state and swaps the icon to match. It uses video or
		// news bookmarks according to the item's type, the same split used when the icon is first
		// set.
		viewHolder.newsDetailBookmarkBtn.setTag(news);
		viewHolder.newsDetailBookmarkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				News news = (News) v.getTag();
				if (news.getNewsType().equals("video")) {
					if (bookmarkManager.isVideoBookmark(news.getNewsID() + "")) {
						bookmarkManager.deleteVideoBookmark(news.getNewsID()
								+ "");
						v.setBackgroundResource(R.drawable.bookmark_add);
					} else {
						bookmarkManager.addVideoBookmark(news.getNewsID() + "");
						v.setBackgroundResource(R.drawable.bookmark_remove);
					}
				} else {
					if (bookmarkManager.isNewsBookmark(news.getNewsID() + "")) {
						bookmarkManager.deleteNewsBookmark(news.getNewsID()
								+ "");
						v.setBackgroundResource(R.drawable.bookmark_add);
					} else {
						bookmarkManager.addNewsBookmark(news.getNewsID() + "");
						v.setBackgroundResource(R.drawable.bookmark_remove);
					}
				}
			}
		});

		viewHolder.backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newsDetailFragment.getActivity().finish();

			}
		});

		viewHolder.searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newsDetailFragment.openSearchView();

			}
		});

		viewHolder.bookmarkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newsDetailFragment.showBookmarkPage();

			}
		});

		// Stores the position rather than the item, so a tap looks up whatever is in the list at
		// that position when it happens.
		viewHolder.shareBtn.setTag(position);
		viewHolder.shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					int _position = (Integer) v.getTag();
					News news = getItem(_position);

					// Sharing needs the context to be a NewsDetailActivity. Its openShareView
					// receives the title, the stripped description, the SNS URL and the first
					// image URL.
					String shareTitle = news.getNewsTitle();
					// Strips markup for plain-text sharing. Complete tags become spaces, a tag cut
					// off at a line end is removed up to the newline, everything up to the first
					// remaining ">" is replaced, and &nbsp; and &amp; become spaces. Example:
					// "<p>Rates&nbsp;up</p>" becomes " Rates up ".
					String shareContent = news.getOriginalNewsDesc()
							.replaceAll("<(.*?)\\>", " ")
							.replaceAll("<(.*?)\\\n", " ")
							.replaceFirst("(.*?)\\>", " ")
							.replaceAll("&nbsp;", " ")
							.replaceAll("&amp;", " ");
					String shareUrl = news.getNewsSnsURL();
					// Stays null when the item has no video or image to offer.
					String imageUrl = null;

					if (news.getNewsType().equals("video")) {
						if (news.getVideoList() != null
								&& news.getVideoList().size() > 0) {
							imageUrl = news.getVideoList().get(0).image;
						}
					} else {
						if (news.getNewsImageList() != null
								&& news.getNewsImageList().size() > 0) {
							imageUrl = (String)news.getNewsImageList().get(0)
									.get("image");
						}
					}

					((NewsDetailActivity) context).openShareView(shareTitle,
							shareContent, shareUrl, imageUrl);
				}
			}
		});

		return returnView;
	}

	/**
	 * A span that, when tapped, shows its URL in a long toast and sets the tapped widget's
	 * background to fully transparent.
	 */
	class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Toast.makeText(context, mUrl, Toast.LENGTH_LONG).show();
			widget.setBackgroundColor(Color.parseColor("#00000000"));
		}

	}

	/**
	 * Holds the views of one page. initView builds a new holder for every getView call.
	 */
	static class NewsDetailViewHolder {
		TextView newsDetailTitleLabel;
		ImageView newsDetailImageView;
		ImageView newsVideoPlayIcon;
		TextView newsDetailContentTitleLabel;
		TextView newsDetailContentDateLabel;
		ImageButton newsDetailBookmarkBtn;
		TextView newsDetailContentLabel;
		ImageButton backBtn;
		ImageButton searchBtn;
		ImageButton bookmarkBtn;
		ImageButton shareBtn;
		LinearLayout pagingLayout;
		AMSAdsView aMSBannerView;
		ImageView flipTop;
		ImageView flipBottom;
	}

	/**
	 * Looks up every control by ID in the inflated page. All three page layouts must contain the
	 * IDs that getView uses, because a missing view makes the later calls on it throw
	 * NullPointerException.
	 */
	private NewsDetailViewHolder initView(View convertView) {
		NewsDetailViewHolder viewHolder = new NewsDetailViewHolder();
		viewHolder.newsDetailTitleLabel = (TextView) convertView
				.findViewById(R.id.newsDetailTitleLabel);
		viewHolder.newsDetailImageView = (ImageView) convertView
				.findViewById(R.id.newsDetailImageView);
		viewHolder.newsVideoPlayIcon = (ImageView) convertView
				.findViewById(R.id.newsVideoPlayIcon);
		viewHolder.newsDetailContentTitleLabel = (TextView) convertView
				.findViewById(R.id.newsDetailContentTitleLabel);
		viewHolder.newsDetailContentDateLabel = (TextView) convertView
				.findViewById(R.id.newsDetailContentDateLabel);
		viewHolder.newsDetailBookmarkBtn = (ImageButton) convertView
				.findViewById(R.id.newsDetailBookmarkBtn);
		viewHolder.newsDetailContentLabel = (TextView) convertView
				.findViewById(R.id.newsDetailContentLabel);
		viewHolder.backBtn = (ImageButton) convertView
				.findViewById(R.id.backBtn);
		viewHolder.searchBtn = (ImageButton) convertView
				.findViewById(R.id.searchBtn);
		viewHolder.bookmarkBtn = (ImageButton) convertView
				.findViewById(R.id.bookmarkBtn);
		viewHolder.shareBtn = (ImageButton) convertView
				.findViewById(R.id.shareBtn);
		viewHolder.pagingLayout = (LinearLayout) convertView
				.findViewById(R.id.news_bottom_pagingLayout);
		viewHolder.aMSBannerView = (AMSAdsView) convertView
				.findViewById(R.id.aMSBannerView);
		viewHolder.flipTop = (ImageView) convertView.findViewById(R.id.filpTop);
		viewHolder.flipBottom = (ImageView) convertView
				.findViewById(R.id.filpBottom);

		// Fake bold makes the content title look bolder without needing a bold typeface.
		viewHolder.newsDetailContentTitleLabel.getPaint().setFakeBoldText(true);

		// Applies the text sizes in pixels. If textSize matches neither NORMAL nor LARGE, the
		// labels keep their layout sizes.
		if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			viewHolder.newsDetailContentTitleLabel
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
			viewHolder.newsDetailContentDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.newsDetailContentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			viewHolder.newsDetailContentTitleLabel
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
			viewHolder.newsDetailContentDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.newsDetailContentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}

		return viewHolder;
	}

	@Override
	public void didClosed() {

	}

	@Override
	public void didReceivedURL(int position, int displayedIndex) {
		// The latest report for a position replaces any earlier one.
		adsPosList.put(position, displayedIndex);
	}

	@Override
	public void didReceivedSuccessAds() {

	}

	@Override
	public void didReceivedFailAds() {

	}
}
