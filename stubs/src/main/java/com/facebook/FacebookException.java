/*
 * Stand-in for the Facebook SDK 3 FacebookException (not served by any registry): the error a
 * Facebook call reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
