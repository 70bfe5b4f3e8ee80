/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not served by any registry): opening
 * the active session signs in locally at once, with no network, and tells the given callback on
 * the main thread, as the real login screen's result would.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state;
	private final StatusCallback callback;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(callback);
		activeSession = session;
		Log.i("Session", "signed in for " + activity.getPackageName());
		session.setState(SessionState.OPENED);
		return session;
	}

	/** The stand-in's sign-in starts no screen, so no result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public void close() {
		if (state != SessionState.CLOSED) {
			setState(SessionState.CLOSED);
		}
	}

	/** The stand-in caches no token, so this only closes the session. */
	public void closeAndClearTokenInformation() {
		close();
	}

	private void setState(final SessionState newState) {
		state = newState;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}
}
