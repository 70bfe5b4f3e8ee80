/*
 * Stand-in for the Facebook SDK 3 FacebookOperationCanceledException (not served by any registry):
 * the error reported when the user cancels.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
