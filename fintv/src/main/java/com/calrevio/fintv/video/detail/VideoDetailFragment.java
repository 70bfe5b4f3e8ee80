package com.calrevio.fintv.video.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkManager;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Video;
import com.calrevio.fintv.news.detail.video.PlayVideoActivity;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoader;

/**
 * One page of VideoDetailActivity's pager: title, date, the first video's still with a play icon,
 * its length, the description and the bookmark button, in one scrolling view. Shown the way
 * NewsDetailAdapter shows a video item.
 */
public class VideoDetailFragment extends Fragment {

	private News news;

	private ScrollView videoDetailScrollView;
	private TextView videoDetailTitleLabel, videoDetailDateLabel, videoDetailLengthLabel, videoDetailContentLabel;
	private ImageView videoDetailImageView, videoDetailPlayIcon;
	private ImageButton videoDetailBookmarkBtn;

	private BookmarkManager bookmarkManager;

	/**
	 * News can't be put in a Bundle, so the item is kept in a field and the instance is kept
	 * across configuration changes.
	 */
	public static VideoDetailFragment newInstance(News news) {
		VideoDetailFragment fragment = new VideoDetailFragment();
		fragment.news = news;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		bookmarkManager = BookmarkManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video_detail_fragment, container, false);

		videoDetailScrollView = (ScrollView) v.findViewById(R.id.videoDetailScrollView);
		videoDetailTitleLabel = (TextView) v.findViewById(R.id.videoDetailTitleLabel);
		videoDetailDateLabel = (TextView) v.findViewById(R.id.videoDetailDateLabel);
		videoDetailImageView = (ImageView) v.findViewById(R.id.videoDetailImageView);
		videoDetailPlayIcon = (ImageView) v.findViewById(R.id.videoDetailPlayIcon);
		videoDetailLengthLabel = (TextView) v.findViewById(R.id.videoDetailLengthLabel);
		videoDetailBookmarkBtn = (ImageButton) v.findViewById(R.id.videoDetailBookmarkBtn);
		videoDetailContentLabel = (TextView) v.findViewById(R.id.videoDetailContentLabel);

		videoDetailTitleLabel.getPaint().setFakeBoldText(true);
		initTextSize();

		videoDetailTitleLabel.setText(news.getNewsTitle());
		videoDetailDateLabel.setText(news.getNewsDate());

		// As in NewsDetailAdapter, a failure while setting the description is only logged.
		try {
			if (news.getNewsContentType().equalsIgnoreCase("text")) {
				videoDetailContentLabel.setText(news.getNewsDesc());
			} else {
				videoDetailContentLabel.setMovementMethod(LinkMovementMethod.getInstance());
				videoDetailContentLabel.setText(Html.fromHtml(news.getNewsDesc()));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		DownloadBitmap downloadBitmap01 = new DownloadBitmap();
		downloadBitmap01.defaultImage = R.drawable.loading;
		downloadBitmap01.imageview = videoDetailImageView;
		if (news.getVideoList() != null && news.getVideoList().size() > 0) {
			final Video video = news.getVideoList().get(0);

			videoDetailPlayIcon.setVisibility(View.VISIBLE);
			videoDetailLengthLabel.setText(video.length);

			downloadBitmap01.Url = video.image;
			ImageLoader.getInstance(getActivity()).DisplayImage(downloadBitmap01);

			// The still and the play icon both play the first video.
			View.OnClickListener playListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PlayVideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("videoLink", video.video);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			};
			videoDetailImageView.setOnClickListener(playListener);
			videoDetailPlayIcon.setOnClickListener(playListener);
		} else {
			videoDetailPlayIcon.setVisibility(View.GONE);
			videoDetailLengthLabel.setVisibility(View.GONE);

			if (news.getNewsImageList() != null && news.getNewsImageList().size() > 0) {
				downloadBitmap01.Url = (String) news.getNewsImageList().get(0).get("image");
				ImageLoader.getInstance(getActivity()).DisplayImage(downloadBitmap01);
			} else {
				videoDetailImageView.setVisibility(View.GONE);
			}
		}

		// Toggles the bookmark and swaps the icon right away. Video items are video bookmarks,
		// any other type a news bookmark, as in NewsDetailAdapter.
		videoDetailBookmarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = news.getNewsID() + "";
				if (isBookmark()) {
					if (news.getNewsType().equals("video"))
						bookmarkManager.deleteVideoBookmark(id);
					else
						bookmarkManager.deleteNewsBookmark(id);
				} else {
					if (news.getNewsType().equals("video"))
						bookmarkManager.addVideoBookmark(id);
					else
						bookmarkManager.addNewsBookmark(id);
				}
				initBookmarkBtn();
			}
		});

		return v;
	}

	/**
	 * Bookmarks may have been removed on the bookmark screen meanwhile.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initBookmarkBtn();
	}

	private boolean isBookmark() {
		if (news.getNewsType().equals("video"))
			return bookmarkManager.isVideoBookmark(news.getNewsID() + "");
		return bookmarkManager.isNewsBookmark(news.getNewsID() + "");
	}

	/**
	 * "remove" when the item is bookmarked, "add" otherwise.
	 */
	private void initBookmarkBtn() {
		if (isBookmark())
			videoDetailBookmarkBtn.setBackgroundResource(R.drawable.bookmark_remove);
		else
			videoDetailBookmarkBtn.setBackgroundResource(R.drawable.bookmark_add);
	}

	/**
	 * Text sizes of the news detail pages; any value other than NORMAL or LARGE keeps the sizes of
	 * the layout.
	 */
	private void initTextSize() {
		AppSetting appSetting = AppSetting.getSetting(getActivity());
		Resources res = getResources();
		if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			videoDetailTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_title_textsize_small));
			videoDetailDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_textsize_small));
			videoDetailLengthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_textsize_small));
			videoDetailContentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_textsize_small));
		} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			videoDetailTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_title_textsize_large));
			videoDetailDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_textsize_large));
			videoDetailLengthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_textsize_large));
			videoDetailContentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.news_detail_textsize_large));
		}
	}

	public void scrollToTop() {
		videoDetailScrollView.scrollTo(0, 0);
	}
}
