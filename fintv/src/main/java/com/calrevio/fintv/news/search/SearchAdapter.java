/*
 * List adapter for search results that renders each News item as a row with a title, a date, an
 * optional thumbnail, a colour for its read state, a play icon on video items and a banner on
 * every eighth row. setData swaps in the backing list, and getView reuses row views through
 * SearchViewHolder. getView picks the image source and the history manager according to whether
 * the item type is "video". Tapping the play icon marks the video as watched and opens
 * PlayVideoActivity with the first video's link. As the ads listener, the adapter keeps each
 * banner position's last displayed index, so a banner rebound at that position continues from it.
 */
package com.calrevio.fintv.news.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevio.ams.AMSAdsListener;
import com.calrevio.ams.AMSAdsSize;
import com.calrevio.ams.AMSAdsView;
import com.calrevio.fintv.R;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Video;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;
import com.calrevio.fintv.video.VideoHistoryManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BaseAdapter implements
		AMSAdsListener {
	/**
	 * Backing list, which starts empty; list positions index into it directly.
	 */
	private ArrayList<News> newsList;
	private Context context;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	/**
	 * 150dp converted to pixels for image requests; for example, a density of 2.0 gives 300 px.
	 */
	private int imageViewPX;
	private AppSetting appSetting;
	private float normalTitleFontSize;
	private float largeTitleFontSize;
	private float normalDateFontSize;
	private float largeDateFontSize;
	// banner position -> last displayed ad index
	private HashMap<Integer, Integer> adsPosList;

	public SearchAdapter(Context context) {
		this.context = context;
		newsList = new ArrayList<News>();
		li = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(context);
		// 150dp in pixels
		imageViewPX = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources()
						.getDisplayMetrics());
		appSetting = AppSetting.getSetting(context);
		Resources res = context.getResources();
		// Sizes are read once in pixels, which is why initView applies them with COMPLEX_UNIT_PX.
		normalTitleFontSize = res
				.getDimension(R.dimen.video_list_textsize_title_small);
		largeTitleFontSize = res
				.getDimension(R.dimen.video_list_textsize_title_large);
		normalDateFontSize = res
				.getDimension(R.dimen.video_list_textsize_date_small);
		largeDateFontSize = res
				.getDimension(R.dimen.video_list_textsize_date_large);
		adsPosList = new HashMap<Integer, Integer>();
	}

	/**
	 * Stores the caller's list without copying it or notifying observers; the list view shows the
	 * change only after notifyDataSetChanged.
	 */
	public void setData(ArrayList<News> newsList) {
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public News getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The news ID serves as the row id, and getView casts it to int for the history lookups.
		return newsList.get(position).getNewsID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		SearchViewHolder viewHolder;
		// Inflates once per recycled slot and keeps the holder in the view's tag, so reused rows
		// skip the findViewById calls.
		if (convertView == null) {
			convertView = li.inflate(R.layout.search_listitem, par, false);
			viewHolder = this.initView(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchViewHolder) convertView.getTag();
		}
		News news = this.getItem(position);
		viewHolder.searchListitemTitleLabel.setText(news.getNewsTitle());
		viewHolder.searchListitemDateLabel.setText(news.getNewsDate());
		// Calls equals on the item's type, so a News with a null type cannot reach the branches
		// below.
		if (news.getNewsType().equals("video")) {
			if (VideoHistoryManager.getInstance().contains(
					(int) this.getItemId(position))) {
				viewHolder.searchListitemTitleLabel.setTextColor(context
						.getResources().getColor(R.color.Grey));
				viewHolder.searchListitemDateLabel.setTextColor(context
						.getResources().getColor(R.color.Grey));
			} else {
				viewHolder.searchListitemTitleLabel.setTextColor(context
						.getResources().getColor(R.color.Black));
				viewHolder.searchListitemDateLabel.setTextColor(context
						.getResources().getColor(R.color.Black));
			}
			// Video rows take their thumbnail from the first Video, so getVideoList must hold at
			// least one entry.
			Video _video = news.getVideoList().get(0);

			// Load image
			DownloadBitmap downloadBitmap01 = new DownloadBitmap();
			// Only video rows set a loading placeholder for the image.
			downloadBitmap01.defaultImage = R.drawable.loading;
			downloadBitmap01.Url = _video.image;
			downloadBitmap01.tag = position;
			downloadBitmap01.imageview = viewHolder.searchListitemImageView;
			downloadBitmap01.imageSize = imageViewPX;
			imageLoader.DisplayImage(downloadBitmap01);

			viewHolder.searchListitemImageView.setVisibility(View.VISIBLE);
			viewHolder.searchListitemPlayIcon.setVisibility(View.VISIBLE);
		} else {
			if (NewsHistoryManager.getInstance().contains(
					(int) this.getItemId(position))) {
				viewHolder.searchListitemTitleLabel.setTextColor(context
						.getResources().getColor(R.color.Grey));
				viewHolder.searchListitemDateLabel.setTextColor(context
						.getResources().getColor(R.color.Grey));
			} else {
				viewHolder.searchListitemTitleLabel.setTextColor(context
						.getResources().getColor(R.color.Black));
				viewHolder.searchListitemDateLabel.setTextColor(context
						.getResources().getColor(R.color.Black));
			}
			// Non-video rows show the "thumbnail" entry of the first image map, or hide the image
			// view when the item has no images.
			if (news.getNewsImageList().size() > 0) {
				viewHolder.searchListitemImageView.setVisibility(View.VISIBLE);
				DownloadBitmap downloadBitmap01 = new DownloadBitmap();

				downloadBitmap01.Url = (String) news.getNewsImageList().get(0)
						.get("thumbnail");
				downloadBitmap01.tag = position;
				downloadBitmap01.imageview = viewHolder.searchListitemImageView;
				downloadBitmap01.imageSize = imageViewPX;
				imageLoader.DisplayImage(downloadBitmap01);
			} else {
				viewHolder.searchListitemImageView.setVisibility(View.GONE);
			}

			// The play icon shows only on video rows, and the click handler checks the type again
			// before launching.
			viewHolder.searchListitemPlayIcon.setVisibility(View.GONE);
		}

		// The listener reads the News from this tag, so a tap acts on the item most recently bound
		// to the row.
		viewHolder.searchListitemPlayIcon.setTag(news);
		viewHolder.searchListitemPlayIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				News news = (News) v.getTag();
				if (news.getNewsType().equals("video")) {

					// Recording the ID before launching makes the row bind grey the next time it
					// is drawn.
					if (!VideoHistoryManager.getInstance().contains(
							news.getNewsID())) {
						VideoHistoryManager.getInstance().add(
								news.getNewsID());
					}

					Intent i = new Intent();

					i.setClass(context, PlayVideoActivity.class);

					Bundle bundle = new Bundle();
					// Uses the key that PlayVideoActivity reads in onCreate.
					bundle.putString("videoLink",
							news.getVideoList().get(0).video);
					i.putExtras(bundle);

					context.startActivity(i);
				}
			}
		});

		// Every eighth row (except the first) carries a banner
		viewHolder.aMSBannerView.onPause();
		// Positions 8, 16 and 24 get banners, while position 0 and the rows in between hide the
		// view.
		if (position % 8 == 0 && position != 0) {
			viewHolder.aMSBannerView.setAdsSize(AMSAdsSize.BANNER);
			viewHolder.aMSBannerView.setTag(Advertising.BANNER_VIDEO_NEWS_LIST);
			viewHolder.aMSBannerView.setAMSAdsListener(this);
			viewHolder.aMSBannerView.setPosition(position);
			// The remembered index is applied after load() and before requestAds(), so the reload
			// continues from the ad last shown at this position.
			Integer displayedIndex = adsPosList.get(position);
			viewHolder.aMSBannerView.load();
			if(displayedIndex != null)
			{
				viewHolder.aMSBannerView.setDisplayedIndex(displayedIndex);
			}
			viewHolder.aMSBannerView.requestAds();
		} else {
			viewHolder.aMSBannerView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private SearchViewHolder initView(View parent) {
		SearchViewHolder viewHolder = new SearchViewHolder();
		viewHolder.searchListitemImageView = (ImageView) parent
				.findViewById(R.id.searchListitemImageView);
		viewHolder.searchListitemDateLabel = (TextView) parent
				.findViewById(R.id.searchListitemDateLabel);
		viewHolder.searchListitemTitleLabel = (TextView) parent
				.findViewById(R.id.searchListitemTitleLabel);
		viewHolder.searchListitemPlayIcon = (ImageView) parent
				.findViewById(R.id.searchListitemPlayIcon);
		viewHolder.aMSBannerView = (AMSAdsView) parent
				.findViewById(R.id.aMSBannerView);
		// The text size is fixed when the row is inflated; a setting that matches neither value
		// leaves the layout's own size.
		if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			viewHolder.searchListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDateFontSize);
			viewHolder.searchListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
		} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			viewHolder.searchListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeDateFontSize);
			viewHolder.searchListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
		}
		return viewHolder;
	}

	/**
	 * Caches a row's child views so getView can rebind them without searching the view tree again.
	 */
	static class SearchViewHolder {
		ImageView searchListitemImageView;
		TextView searchListitemDateLabel;
		TextView searchListitemTitleLabel;
		ImageView searchListitemPlayIcon;
		AMSAdsView aMSBannerView;
	}

	@Override
	public void didClosed() {
	}

	@Override
	public void didReceivedURL(int position, int displayedIndex) {
		// Keyed by list position, so the stored index belongs to whichever row occupies that
		// position when its banner is next bound.
		adsPosList.put(position, displayedIndex);
	}

	@Override
	public void didReceivedSuccessAds() {
	}

	@Override
	public void didReceivedFailAds() {
	}

}
