package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x class FacebookRequestError: the error a request answers with.
 */
public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
