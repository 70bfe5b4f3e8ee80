/*
 * Supplies rows for a list of bookmarked news items. Each row shows a date, a title, an optional
 * thumbnail, delete controls that appear only in edit mode, and a banner ad on every eighth row
 * after the first. The owner fills it through setData and toggles setEditMode, then getView binds
 * each News, reusing row views through a holder built once per inflated row. Tapping delete asks
 * BookmarkFragment to remove the bookmark by its ID, drops the row from the shared list and
 * redraws. The adapter also listens to its banners and remembers which ad each one displayed, so a
 * recycled row can ask for it again.
 */
package com.calrevio.fintv.bookmark;

import android.content.Context;
import android.content.res.Resources;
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
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.Advertising;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkNewsAdapter extends BaseAdapter implements AMSAdsListener{

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated, not on
     * every bind.
     */
    static class BookmarkNewsViewHolder {
        TextView bookmarkNewsListitemDateLabel;
        TextView bookmarkNewsListitemTitleLabel;
        ImageButton bookmarkNewsDeleteBtn;
        TextView bookmarkNewsDeleteLabel;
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
     * Ad index last reported by didReceivedURL, keyed by the tag it reports; getView reads it back
     * by list position before requesting ads.
     */
    private HashMap<Integer, Integer> adsPosList;
    
    public BookmarkNewsAdapter(Context context, BookmarkFragment bookmarkFragment){

        this.mContext = context;
        this.mBookmarkFragment = bookmarkFragment;
        this.newsBookmarkList = new ArrayList<News>();
        li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context);
        
        // Thumbnail size in pixels for 150dp; on a screen with density 2.0 this is 300.
        imageViewPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics());
        editMode = false;

        appSetting = AppSetting.getSetting(context);
        Resources res = context.getResources();
        // Sizes are read once in pixels and applied with COMPLEX_UNIT_PX in initView, so no second
        // scaling is done.
        normalTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_small);
        largeTitleFontSize = res.getDimension(R.dimen.video_list_textsize_title_large);
        normalDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_small);
        largeDateFontSize = res.getDimension(R.dimen.video_list_textsize_date_large);

        adsPosList = new HashMap<Integer, Integer>();
        
    }
    
    
    /**
     * Keeps the given list itself, not a copy, so delete clicks also remove entries from the
     * caller's list. It does not call notifyDataSetChanged; the caller must.
     */
    public void setData(ArrayList<News> newsBookmarkList){
        this.newsBookmarkList = newsBookmarkList;
    }

    /**
     * Only changes the flag; visible rows pick it up the next time getView binds them.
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
     * The bookmark's news ID, which the delete handler turns into a string for BookmarkFragment.
     */
    @Override
    public long getItemId(int position) {    	
        
        return newsBookmarkList.get(position).getNewsID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BookmarkNewsViewHolder viewHolder = null;

        // Inflate and build a holder only for new rows; recycled rows carry their holder in the
        // view tag.
        if(convertView == null){
            convertView = li.inflate(R.layout.bookmark_news_listitem, parent, false);
            viewHolder = initView(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (BookmarkNewsViewHolder)convertView.getTag();
        }

        News news = getItem(position);
        
        viewHolder.bookmarkNewsListitemDateLabel.setText(news.getNewsDate());
        viewHolder.bookmarkNewsListitemTitleLabel.setText(news.getNewsTitle());

        // Uses the thumbnail entry of the first image. With no images the view is set GONE, so the
        // row collapses instead of showing the picture from its previous binding.
        if(news.getNewsImageList().size() > 0){
            viewHolder.bookmarkListitemImageView.setVisibility(View.VISIBLE);

            DownloadBitmap downloadBitmap = new DownloadBitmap();
            downloadBitmap.Url = (String) news.getNewsImageList().get(0).get("thumbnail");
            downloadBitmap.tag = position;
            downloadBitmap.imageview = viewHolder.bookmarkListitemImageView;
            downloadBitmap.imageSize = imageViewPX;
            imageLoader.DisplayImage(downloadBitmap);
        } else {
            viewHolder.bookmarkListitemImageView.setVisibility(View.GONE);
        }

        if(editMode){
            viewHolder.bookmarkNewsDeleteBtn.setVisibility(View.VISIBLE);
            viewHolder.bookmarkNewsDeleteLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bookmarkNewsDeleteBtn.setVisibility(View.GONE);
            viewHolder.bookmarkNewsDeleteLabel.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so the captured position is the one this row now
        // shows. The fragment removes the stored bookmark first, then the local entry is removed
        // and the list redraws.
        viewHolder.bookmarkNewsDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBookmarkFragment.deleteNewsBookmark(BookmarkNewsAdapter.this.getItemId(position) + "");
                BookmarkNewsAdapter.this.newsBookmarkList.remove(position);
                BookmarkNewsAdapter.this.notifyDataSetChanged();
            }
        });

        // Pause whatever banner the recycled row held before deciding whether this position gets
        // one.
        viewHolder.aMSBannerView.onPause();
        // Banners go on positions 8, 16, 24 and so on; position 0 is excluded even though 0 % 8 is
        // 0.
        if ((position % 8 == 0) && (position != 0)) {
            viewHolder.aMSBannerView.setAdsSize(AMSAdsSize.BANNER);
            viewHolder.aMSBannerView.setTag(Advertising.BANNER_VIDEO_NEWS_LIST);
            viewHolder.aMSBannerView.setPosition(position);  // important to set position to redirect same banner
            viewHolder.aMSBannerView.setAMSAdsListener(this); // for banner callback
            
            Integer displayedIndex = adsPosList.get(position);

            // The remembered index, if any, is set after load() and before requestAds(), so the
            // request for a row scrolled back into view can use it.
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
        viewHolder.bookmarkNewsListitemDateLabel = (TextView)convertView.findViewById(R.id.bookmarkNewsListitemDateLabel);
        viewHolder.bookmarkNewsListitemTitleLabel = (TextView)convertView.findViewById(R.id.bookmarkNewsListitemTitleLabel);
        viewHolder.bookmarkNewsDeleteBtn = (ImageButton)convertView.findViewById(R.id.bookmarkNewsDeleteBtn);
        viewHolder.bookmarkNewsDeleteLabel = (TextView)convertView.findViewById(R.id.bookmarkNewsDeleteLabel);
        viewHolder.aMSBannerView = (AMSAdsView)convertView.findViewById(R.id.aMSBannerView);

        // Text size is set only when a row is inflated. Values other than NORMAL and LARGE leave
        // the layout's own size.
        if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
            viewHolder.bookmarkNewsListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDateFontSize);
            viewHolder.bookmarkNewsListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleFontSize);
        } else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
            viewHolder.bookmarkNewsListitemDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeDateFontSize);
            viewHolder.bookmarkNewsListitemTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleFontSize);
        }

        return viewHolder;
    }
    
    /**
     * Close, success and failure callbacks need no action here; only didReceivedURL stores state.
     */
    @Override
    public void didClosed() {
        
    }


    /**
     * Records which ad a banner displayed so getView can restore it when that position is bound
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
