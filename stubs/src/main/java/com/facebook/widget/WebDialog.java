/*
 * Stand-in for the Facebook SDK 3 WebDialog's feed dialog (a share service, not served by any
 * registry): show posts the feed locally, keeping its parameters in lastFeed, and answers the
 * listener on the main thread with a new post id, or with an error when the session is not open.
 * No page is shown and nothing leaves the process.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** The parameters of the last feed posted, or null before one. */
	public static Bundle lastFeed;

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		final Bundle values = new Bundle();
		final FacebookException error;
		if (session != null && !session.isClosed()) {
			lastFeed = parameters;
			values.putString("post_id", UUID.randomUUID().toString());
			error = null;
			Log.i("WebDialog", "feed posted: " + parameters);
		} else {
			error = new FacebookException("no open session");
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onComplete(error == null ? values : null, error);
				}
			});
		}
	}

	public static class FeedDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}
}
