/*
 * Hosts the news detail pages in a flip view controller, backed by a NewsDetailAdapter created in
 * onCreateView; the host must be a NewsDetailActivity. The activity supplies items through
 * setNewsList and jumps to an item through setNewsSelection. When the adapter's image loads
 * finish, onComplete redraws the tagged page. Each flip records the item in the reading history
 * and, on the last page, asks the activity for more news.
 */
package com.calrevio.fintv.news.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.news.NewsHistoryManager;
import com.calrevio.fintv.tools.ImageLoader.DownloadBitmap;
import com.calrevio.fintv.tools.ImageLoader.ImageLoadListener;
import com.calrevio.fintv.tools.flipAnimation.regularFlip.RegularFlipViewController;

import java.util.ArrayList;

public class NewsDetailFragment extends Fragment implements
		ImageLoadListener, RegularFlipViewController.ViewFlipListener {

	private NewsDetailAdapter newsDetailAdapter;
	private RegularFlipViewController newsDetailFlipViewController;

	/**
	 * Read by onViewFlipped, so setType must be called before the first flip; a null type throws
	 * there.
	 */
	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_detail_fragment, container,
				false);

		newsDetailFlipViewController = (RegularFlipViewController) v
				.findViewById(R.id.newsDetailFlipViewController);
		newsDetailAdapter = new NewsDetailAdapter(getActivity(), this);

		NewsDetailActivity activity = (NewsDetailActivity) getActivity();
		newsDetailAdapter.setCategory(activity.getCategoryId());

		newsDetailFlipViewController.setAdapter(newsDetailAdapter);
		newsDetailFlipViewController.setOnViewFlipListener(this);

		return v;
	}

	@Override
	public void onPause() {
		// Pause and resume forward to the controller, toggle the adapter's banner flag and rebind
		// the pages.
		newsDetailFlipViewController.onPause();
		newsDetailAdapter.setIsShowBanner(false);
		newsDetailAdapter.notifyDataSetChanged();
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		newsDetailFlipViewController.onResume();
		newsDetailAdapter.setIsShowBanner(true);
		newsDetailAdapter.notifyDataSetChanged();

	}

	public void setType(String _type) {
		type = _type;
	}

	public void setNewsList(ArrayList<News> newsList) {
		newsDetailAdapter.setData(newsList);
		newsDetailAdapter.notifyDataSetChanged();
	}

	public void setTitle(String title) {
		newsDetailAdapter.setPageTitle(title);
	}

	public void showBookmarkPage() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BookmarkActivity.class);
		getActivity().startActivity(intent);
	}

	public void openSearchView() {
		NewsDetailActivity newsActivity = (NewsDetailActivity) getActivity();
		newsActivity.openSearchView();
	}

	/**
	 * Moves to the position, then redraws every page so they match the new selection.
	 */
	public void setNewsSelection(int position) {
		newsDetailFlipViewController.setSelection(position);
		newsDetailFlipViewController.refreshAllPages();
	}

	public void reloadTexture(int position) {
		newsDetailFlipViewController.refreshAllPages();
	}

	@Override
	public void onComplete(DownloadBitmap downloadBitmap) {
		// The tag is the adapter position that getView stored, so only that page is redrawn.
		newsDetailFlipViewController.refreshPage((Integer) downloadBitmap.tag);
	}

	@Override
	public void onError(DownloadBitmap downloadBitmap) {

	}

	@Override
	public void onViewFlipped(View view, int position) {
		Log.v("onViewFlipped", "type = " + type);

		// History and paging run only for these types, compared without regard to case; flips of
		// any other type do nothing here.
		if (type.equalsIgnoreCase("video")
				|| type.equalsIgnoreCase("NEWS")
				|| type.equalsIgnoreCase("BREAKING_NEWS")
				|| type.equalsIgnoreCase("feature_news") || type.equalsIgnoreCase("SEARCH")) {
			Log.v("onViewFlipped", "step 1");
			News news = newsDetailAdapter.getItem(position);
			// getItem returns null past the end of the list, so history is recorded only for a
			// real item.
			if (news != null) {
				Log.v("onViewFlipped", "step 2");
				NewsHistoryManager.getInstance().add(news.getNewsID());

			}

			Log.v("onViewFlipped", "position = " + position + " total = "
					+ newsDetailAdapter.getCount());

			// On the last page, for example position 9 of 10, this asks the activity for the next
			// batch, passing that position.
			if (position == newsDetailAdapter.getCount() - 1) {
				((NewsDetailActivity) getActivity()).requstNewsJson(position);
			}
		}
	}

	public void refreshData() {
		newsDetailAdapter.notifyDataSetChanged();
	}
}
