/*
 * Supplies rows for a list of bookmarked videos, held as News items that each carry a video list.
 * getView binds the date, the title and the first video's image, shows delete controls in edit
 * mode and places a banner ad on every eighth row after the first. Tapping the image records the
 * item in VideoHistoryManager and opens PlayVideoActivity with that video's link. Tapping delete
 * asks BookmarkFragment to remove the bookmark, drops it from the shared list and redraws. Banner
 * callbacks store the displayed ad index per position so recycled rows can request the same ad.
 */
package com.calrevio.fintv.bookmark;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.calrevio.fintv.video.VideoHistoryManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkVideoAdapter  extends BaseAdapter implements AMSAdsListener {

    /**
     * Caches a row's child views so lookups happen only when the row is inflated, not on each
     * bind.
     */
    static class BookmarkNewsViewHolder {
        TextView bookmarkListitemDateLabel;
        TextView bookmarkListitemTitleLabel;
        ImageButton bookmarkDeleteBtn;
        TextView bookmarkDeleteLabel;
        ImageView bookmarkListitemImageView;
        AMSAdsView aMSBannerView;
    }

    private Context mContext;
    private BookmarkFragment mBookmarkFragment;
    private ArrayList<News> newsBookmarkList;
    private LayoutInflater li;
    private ImageLoader imageLoader;
    private int imageViewPX;
    private boolean editMode;

    private AppSetting appSetting;
    private float normalTitleFontSize;
    private float largeTitleFontSize;
    private float normalDateFontSize;
    private float largeDateFontSize;

    /**
     * Ad index reported by didReceivedURL, keyed by its tag; getView looks it up by list position.
     */
    private HashMap<Integer, Integer> adsPosList;
    
    public BookmarkVideoAdapter(Context context, BookmarkFragment bookmarkFragment){
        this.mContext = context;
        this.mBookmarkFragment = bookmarkFragment;
        this.newsBookmarkList = new ArrayList<News>();
        li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context);
        // Image size in pixels for 150dp, e.g. 300 at density 2.0.
        imageViewPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics());
        editMode = false;

        appSetting = AppSetting.getSetting(context);
        Resources res = context.getResources();
        // Pixel sizes, later applied with COMPLEX_UNIT_PX so they are not scaled twice.
        normalTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_small);
        largeTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_large);
        normalDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_small);
        largeDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_large);

        adsPosList = new HashMap<Integer, Integer>();
        
    }
    
    
    /**
     * Stores the caller's list by reference, so removals made here change it too. The caller must
     * call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<News> newsBookmarkList){
        this.newsBookmarkList = newsBookmarkList;
    }

    /**
     * Only sets the flag; rows show or hide delete controls when next bound.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    public boolean getEditMode(){
        return this.editMode;
    }

    @Override
    public int getCount() {

        return newsBookmarkList.size();
    }

    @Override
    public News getItem(int position) {

        return newsBookmarkList.get(position);
    }


    /**
     * The news ID, passed as a string to deleteVideoBookmark.
     */
    @Override
    public long getItemId(int position) {    	 
        
        return newsBookmarkList.get(position).getNewsID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BookmarkNewsViewHolder viewHolder;

        // Only new rows are inflated and get a holder; recycled rows reuse the holder stored in
        // their tag.
        if(convertView == null){
            convertView = li.inflate(R.layout.bookmark_listitem, parent, false);
            viewHolder = initView(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (BookmarkNewsViewHolder)convertView.getTag();
        }

        News news = getItem(position);
        
        viewHolder.bookmarkListitemDateLabel.setText(news.getNewsDate());
        viewHolder.bookmarkListitemTitleLabel.setText(news.getNewsTitle());

        // Each item must hold at least one video, since get(0) on an empty list throws
        // IndexOutOfBoundsException. Unlike news rows, the image here is always shown.
        Video video = news.getVideoList().get(0);

        DownloadBitmap downloadBitmap = new DownloadBitmap();
        downloadBitmap.Url = video.image;
        downloadBitmap.tag = position;
        downloadBitmap.imageview = viewHolder.bookmarkListitemImageView;
        downloadBitmap.imageSize = imageViewPX;
        imageLoader.DisplayImage(downloadBitmap);

        if(editMode){
            viewHolder.bookmarkDeleteBtn.setVisibility(View.VISIBLE);
            viewHolder.bookmarkDeleteLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bookmarkDeleteBtn.setVisibility(View.GONE);
            viewHolder.bookmarkDeleteLabel.setVisibility(View.GONE);
        }
        // Replaced on every bind so the captured position matches this row. The fragment deletes
        // the stored bookmark, then the entry leaves the local list and the list redraws.
        viewHolder.bookmarkDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBookmarkFragment.deleteVideoBookmark(BookmarkVideoAdapter.this.getItemId(position) + "");
                BookmarkVideoAdapter.this.newsBookmarkList.remove(position);
                BookmarkVideoAdapter.this.notifyDataSetChanged();
            }
        });

        // The image view carries its current News so the click handler reads the row's item from
        // the tag. Rebinding a recycled row replaces it.
        viewHolder.bookmarkListitemImageView.setTag(news);
        viewHolder.bookmarkListitemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                News news = (News) v.getTag();

                // Checks first so an ID is added to watch history only once.
                if (!VideoHistoryManager.getInstance().contains(news.getNewsID())) {
                    VideoHistoryManager.getInstance().add(news.getNewsID()); 
                }

                Video video = news.getVideoList().get(0);
                
                Intent intent = new Intent();
                intent.setClass(mContext, PlayVideoActivity.class);
                
                // PlayVideoActivity receives only the first video's URL, under the key videoLink.
                Bundle bundle = new Bundle();
                bundle.putString("videoLink", video.video);        
                intent.putExtras(bundle);
        
                BookmarkVideoAdapter.this.mContext.startActivity(intent);
            }
        });

        // Pause the banner left from the recycled row before choosing whether this position shows
        // one.
        viewHolder.aMSBannerView.onPause();
        // True for positions 8, 16, 24 and so on, but not 0.
        if ((position % 8 == 0) && (position != 0)) {
            viewHolder.aMSBannerView.setAdsSize(AMSAdsSize.BANNER);
            viewHolder.aMSBannerView.setTag(Advertising.BANNER_VIDEO_NEWS_LIST);
            viewHolder.aMSBannerView.setPosition(position);  // important to set position to redirect same banner
            viewHolder.aMSBannerView.setAMSAdsListener(this); // for banner callback
            
            Integer displayedIndex = adsPosList.get(position);

            // Any remembered index goes between load() and requestAds(), so the new request can
            // reuse the ad shown before.
            viewHolder.aMSBannerView.load();

            if (displayedIndex != null) {
                viewHolder.aMSBannerView.setDisplayedIndex(displayedIndex);
            }
            viewHolder.aMSBannerView.requestAds();

        } else {
            viewHolder.aMSBannerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private BookmarkNewsViewHolder initView(View convertView){

        BookmarkNewsViewHolder viewHolder = new BookmarkNewsViewHolder();
        viewHolder.bookmarkListitemImageView = (ImageView)convertView.findViewById(R.id.bookmarkListitemImageView);
        viewHolder.bookmarkListitemTitleLabel = (TextView)convertView.findViewById(R.id.bookmarkListitemTitleLabel);
        viewHolder.bookmarkListitemDateLabel = (TextView)convertView.findViewById(R.id.bookmarkListitemDateLabel);
        viewHolder.bookmarkDeleteBtn = (ImageButton) convertView.findViewById(R.id.bookmarkDeleteBtn);
        viewHolder.bookmarkDeleteLabel = (TextView)convertView.findViewById(R.id.bookmarkDeleteLabel);
        viewHolder.aMSBannerView = (AMSAdsView)convertView.findViewById(R.id.aMSBannerView);

        // Applied once at inflation. A text size other than NORMAL or LARGE keeps the layout's
        // default.
        if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
            viewHolder.bookmarkListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
            viewHolder.bookmarkListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDateFontSize);
        } else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
            viewHolder.bookmarkListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
            viewHolder.bookmarkListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeDateFontSize);
        }

        return viewHolder;
    }
    
    /**
     * These banner callbacks need no action; only didReceivedURL stores state.
     */
    @Override
    public void didClosed() {
        
    }


    /**
     * Remembers the displayed ad for this tag so a later bind of that position can request it
     * again.
     */
    @Override
    public void didReceivedURL(int tag, int displayedIndex) {
        adsPosList.put(tag, displayedIndex);
        
    }


    @Override
    public void didReceivedSuccessAds() {
        
    }


    @Override
    public void didReceivedFailAds() {
        
    }

}
