/*
 * Stand-in for Google Play services' PlusClient (a sign-in service, not served by any registry):
 * connect signs in locally with a stand-in account, with no network, and calls onConnected on the
 * main thread.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {
	/** The account a connect signs in with. */
	public static final String STAND_IN_ACCOUNT = "user@localhost";

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private boolean connected;
	private String accountName;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				connected = true;
				accountName = STAND_IN_ACCOUNT;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void clearDefaultAccount() {
		accountName = null;
	}

	public String getAccountName() {
		return accountName;
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener listener) {
			this.callbacks = callbacks;
		}

		public PlusClient build() {
			return new PlusClient(callbacks);
		}
	}
}
