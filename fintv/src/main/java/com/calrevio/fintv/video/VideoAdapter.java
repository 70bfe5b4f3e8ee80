/*
 * Turns a list of News items into list rows with a thumbnail, title, date, play icon, optional
 * footer and, on every eighth row after the first, an inline banner ad. Tapping the thumbnail of a
 * video item records its ID in VideoHistoryManager and starts PlayVideoActivity with the first
 * video's link. getView greys the text of rows whose IDs are in that history. When an ad reports
 * its displayed index through didReceivedURL, the index is saved by row position. getView restores
 * it when that row is bound again, so the row shows the same ad.
 */
package com.calrevio.fintv.video;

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
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends BaseAdapter implements AMSAdsListener {
	private Context context;
	private ArrayList<News> newsList;	
	private LayoutInflater li;
	/**
	 * Pixel sizes read once from dimension resources; initView applies the normal or large pair
	 * according to the text-size setting.
	 */
	private float normalTitleFontSize, 
				  largeTitleFontSize, 
				  normalDateFontSize, 
				  largeDateFontSize;

	private ImageLoader imageLoader;		
	/**
	 * 150dp converted to pixels for the current screen; at a density of 2.0 this is 300.
	 */
	private int imageViewPX;
	private AppSetting appSetting;
	
	private int categoryId;
	private String title;
	
	/**
	 * Starts true; when false, no row shows the footer.
	 */
	private boolean showFooter;
	/**
	 * Maps a row position to the ad index reported for it, filled by didReceivedURL and read in
	 * getView.
	 */
	private HashMap<Integer, Integer> adsPosList;

	/**
	 * Child views of one row, stored in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class VideoViewHolder {
		ImageView videoListitemPlayIcon;
		ImageView videoListitemImageView;
		TextView videoListitemTitleLabel;
		TextView videoListitemDateLabel;		
		AMSAdsView aMSBannerView;
		ViewGroup videoListitemFooter;		
	}

	public VideoAdapter(Context context, int categoryId, String title) {
		this.context = context;
		this.categoryId = categoryId;
		this.title = title;

		newsList = new ArrayList<News>();
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(context);
		imageViewPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0F, context.getResources().getDisplayMetrics());
		appSetting = AppSetting.getSetting(context);

		Resources res = context.getResources();
		normalTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_small);
		largeTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_large);
		normalDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_small);
		largeDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_large);
		
		adsPosList = new HashMap<Integer, Integer>();
		
		showFooter = true;
	}
	
	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes to that list show
	 * through getCount and getItem.
	 */
	public void setData(ArrayList<News> newsList){
		this.newsList = newsList;
	}
	
	public void showFooter(boolean v) {
		showFooter = v;		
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
		return newsList.get(position).getNewsID();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoViewHolder viewHolder;

		// A new row is inflated and its holder built only when there is no recycled view;
		// otherwise the holder stored in the tag is reused.
		if(convertView == null){
			convertView = li.inflate(R.layout.video_listitem, parent, false);
			viewHolder = initView(convertView);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (VideoViewHolder) convertView.getTag();

		News news = getItem(position);
		// The play icon is hidden only for type "news"; every other type shows it.
		if(news.getNewsType().equalsIgnoreCase("news"))
			viewHolder.videoListitemPlayIcon.setVisibility(View.INVISIBLE);
		else
			viewHolder.videoListitemPlayIcon.setVisibility(View.VISIBLE);

		viewHolder.videoListitemDateLabel.setText(news.getNewsDate());
		viewHolder.videoListitemTitleLabel.setText(news.getNewsTitle());

		if(news.getNewsType().equalsIgnoreCase("video")){
			// Video items always use their first video for both the thumbnail and the link played
			// on tap.
			Video video = news.getVideoList().get(0);
			viewHolder.videoListitemImageView.setVisibility(View.VISIBLE);
			if(video.thumbnail != null){
				DownloadBitmap db = new DownloadBitmap();
				db.defaultImage = R.drawable.loading;
				db.Url = video.thumbnail;
				db.tag = position;
				db.imageview = viewHolder.videoListitemImageView;
				db.imageSize = imageViewPX;
				imageLoader.DisplayImage(db);
			}
		}
		else if(news.getNewsType().equalsIgnoreCase("news"))
			if(news.getNewsImageList().size() > 0){
				viewHolder.videoListitemImageView.setVisibility(View.VISIBLE);
				DownloadBitmap db = new DownloadBitmap();
				db.Url = (String) news.getNewsImageList().get(0).get("thumbnail");
				db.tag = position;
				db.imageview = viewHolder.videoListitemImageView;
				db.imageSize = imageViewPX;
				imageLoader.DisplayImage(db);
			}
			else
				viewHolder.videoListitemImageView.setVisibility(View.GONE);		

		
		// The footer appears only on the last row and only while showFooter is set; with 20 items,
		// only position 19 shows it.
		if(position == (getCount()-1) && showFooter)
			viewHolder.videoListitemFooter.setVisibility(View.VISIBLE);
		else
			viewHolder.videoListitemFooter.setVisibility(View.GONE);
		
		// The item is stored on the view so the click handler reads the item bound most recently.
		viewHolder.videoListitemImageView.setTag(news);
		viewHolder.videoListitemImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				News news = (News)v.getTag();
				// Only video items respond to the tap; news thumbnails do nothing.
				if(news.getNewsType().equalsIgnoreCase("video")){
					// The contains check keeps the ID from being added twice. Once it is added,
					// later binds of this row grey its text.
					if (!VideoHistoryManager.getInstance().contains(news.getNewsID()))
						VideoHistoryManager.getInstance().add(news.getNewsID());

					Intent intent = new Intent();
					intent.setClass(context, PlayVideoActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString("videoLink", news.getVideoList().get(0).video);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		// A recycled row may still hold an ad from its earlier position, so the banner is paused
		// before the row is rebound or hidden.
		viewHolder.aMSBannerView.onPause();		
		// Ads appear at positions 8, 16, 24 and so on. Position 0 is excluded even though 0 % 8 is
		// 0, and position 7 gets no ad.
		if (position % 8 != 0 || position == 0) 
			viewHolder.aMSBannerView.setVisibility(View.GONE);
		else {
			viewHolder.aMSBannerView.setAdsSize(AMSAdsSize.BANNER);
			viewHolder.aMSBannerView.setTag(Advertising.BANNER_VIDEO_NEWS_LIST);
			viewHolder.aMSBannerView.setPosition(position);
			viewHolder.aMSBannerView.setAMSAdsListener(this);
			viewHolder.aMSBannerView.setFilter(categoryId+"");
			
			// The saved index is looked up first, then applied after load and before requestAds,
			// so a row coming back into view asks for the same ad.
			Integer displayedIndex = adsPosList.get(position);
			viewHolder.aMSBannerView.load();
			if (displayedIndex != null) // 有儲存要顯示的廣告索引
				viewHolder.aMSBannerView.setDisplayedIndex(displayedIndex);
			viewHolder.aMSBannerView.requestAds();
		}
		
		// getItemId returns the news ID as a long, so it is cast back to int for the history
		// lookup.
		if (VideoHistoryManager.getInstance().contains((int)getItemId(position))) {
			viewHolder.videoListitemDateLabel.setTextColor(context.getResources().getColor(R.color.Grey));
			viewHolder.videoListitemTitleLabel.setTextColor(context.getResources().getColor(R.color.Grey));
		} else {
			viewHolder.videoListitemDateLabel.setTextColor(context.getResources().getColor(R.color.Black));
			viewHolder.videoListitemTitleLabel.setTextColor(context.getResources().getColor(R.color.Black));
		}

		return convertView;
	}

	private VideoViewHolder initView(View view){
		VideoViewHolder viewHolder = new VideoViewHolder();
		viewHolder.videoListitemImageView = (ImageView) view.findViewById(R.id.videoListitemImageView);
		viewHolder.videoListitemDateLabel = (TextView) view.findViewById(R.id.videoListitemDateLabel);
		viewHolder.videoListitemTitleLabel = (TextView) view.findViewById(R.id.videoListitemTitleLabel);
		viewHolder.videoListitemPlayIcon = (ImageView) view.findViewById(R.id.videoListitemPlayIcon);
		viewHolder.videoListitemFooter = (ViewGroup) view.findViewById(R.id.videoListitemFooter);
		viewHolder.aMSBannerView = (AMSAdsView) view.findViewById(R.id.aMSBannerView);
		
		// If the setting matches neither NORMAL nor LARGE, the sizes from the layout are left in
		// place.
		if(appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()){
			viewHolder.videoListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDateFontSize);
			viewHolder.videoListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
		}
		else if(appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()){
			viewHolder.videoListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeDateFontSize);
			viewHolder.videoListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
		}

		return viewHolder;		
	}

	@Override
	public void didClosed() {}

	@Override
	public void didReceivedURL(int position, int displayedIndex) {
		// Each report for a position overwrites the index saved earlier for it. The other listener
		// callbacks are empty.
		adsPosList.put(position, displayedIndex);
	}

	@Override
	public void didReceivedSuccessAds() {}

	@Override
	public void didReceivedFailAds() {}
}
