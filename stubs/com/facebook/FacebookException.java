package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x class FacebookException: the error a feed dialog reports.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
