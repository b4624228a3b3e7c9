package com.facebook.android;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.android.FacebookError. Nothing here throws
 * it; the app only checks for it when reporting errors.
 */
public class FacebookError extends RuntimeException {
}
