package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x enum SessionState, with only the states this stand-in reports.
 */
public enum SessionState {
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
