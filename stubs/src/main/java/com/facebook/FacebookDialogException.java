/*
 * Stand-in for the Facebook SDK 3 FacebookDialogException (not served by any registry): the error
 * reported when a dialog's page fails to load, with that page's address.
 */
package com.facebook;

public class FacebookDialogException extends FacebookException {
	private final String failingUrl;

	public FacebookDialogException(String message, String failingUrl) {
		super(message);
		this.failingUrl = failingUrl;
	}

	public String getFailingUrl() {
		return failingUrl;
	}
}
