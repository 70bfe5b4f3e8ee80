/*
 * Stand-in for Google Play services' PlusShare (not served by any registry): the builder gives a
 * plain ACTION_SEND intent with the text and the content URL.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private CharSequence text;
		private Uri contentUrl;

		public Builder(Activity activity) {
		}

		public Builder setText(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Intent getIntent() {
			String url = contentUrl == null ? "" : contentUrl.toString();
			intent.putExtra(Intent.EXTRA_TEXT, text == null ? url : text + " " + url);
			return intent;
		}
	}
}
