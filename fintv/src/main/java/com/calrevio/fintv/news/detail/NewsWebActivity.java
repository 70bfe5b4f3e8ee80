/*
 * Shows one piece of content in a WebView, with back, bookmark and search buttons. The launching
 * Intent must carry "webContent", "type" and "title" extras. A "pdf" type passes webContent to
 * NetworkAddress.PDF and loads the resulting URL; any other type renders webContent as HTML. While
 * the search view is open, Back closes it instead of leaving.
 */
package com.calrevio.fintv.news.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;
import com.calrevio.fintv.bookmark.BookmarkActivity;
import com.calrevio.fintv.news.search.SearchFragment;
import com.calrevio.fintv.tools.Network.NetworkAddress;

public class NewsWebActivity extends BaseActivity implements OnClickListener {

	private WebView newsDetailWebView;

	private TextView newsDetailTitleLabel;
	private ImageButton backBtn;
	private SearchFragment searchFragment;
	private ImageButton bookmarkBtn;
	private ImageButton searchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_web_layout);

		searchFragment = (SearchFragment) getSupportFragmentManager()
				.findFragmentById(R.id.searchFragment);
		newsDetailWebView = (WebView) findViewById(R.id.newsDetailWebView);
		newsDetailTitleLabel = (TextView) findViewById(R.id.newsDetailTitleLabel);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		bookmarkBtn = (ImageButton) findViewById(R.id.bookmarkBtn);
		searchBtn = (ImageButton) findViewById(R.id.searchBtn);

		// The extras must be present; a missing bundle or a missing type throws
		// NullPointerException below.
		Bundle bundle = getIntent().getExtras();

		String webContent = bundle.getString("webContent");
		String type = bundle.getString("type");
		String title = bundle.getString("title");

		// JavaScript is enabled for both the PDF URL and the inline HTML.
		newsDetailWebView.getSettings().setJavaScriptEnabled(true);
		if (type.equalsIgnoreCase("pdf")) {
			newsDetailWebView.loadUrl(NetworkAddress.PDF(webContent));
		} else {
			// Uses an empty base URL and an empty history URL, with the content given as UTF-8
			// HTML.
			newsDetailWebView.loadDataWithBaseURL("", webContent, "text/html",
					"utf-8", "");
		}

		newsDetailTitleLabel.setText(title);

		backBtn.setOnClickListener(this);
		bookmarkBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Identifies the tapped view by reference against the three stored buttons.
		if (v == backBtn) {
			finish();
		} else if (v == bookmarkBtn) {
			Intent intent = new Intent();
			intent.setClass(this, BookmarkActivity.class);
			startActivity(intent);
		} else if (v == searchBtn) {
			searchFragment.openSearchView();
		}
	}

	@Override
	public void onBackPressed() {

		// Back leaves the screen only when the search view is hidden; otherwise it just closes the
		// search view.
		if (searchFragment.getSearchVisibility() == View.GONE) {
			super.onBackPressed();
		} else {
			searchFragment.closeSearchView();
		}
	}
}
