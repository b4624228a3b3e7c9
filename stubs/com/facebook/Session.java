package com.facebook;

import java.util.Map;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 3.x class Session. There is no Facebook here: no session is open or
 * cached until a test opens one with {@link #openActiveSessionForTest(String, Map)}.
 */
public class Session {

	private static Session activeSession;

	private final String accessToken;

	/** The user profile the "me" request answers with: id, name, username, link and others. */
	final Map<String, Object> profile;

	private boolean opened = true;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session(String accessToken, Map<String, Object> profile) {
		this.accessToken = accessToken;
		this.profile = profile;
	}

	/**
	 * Test hook: makes an open session holding the token and profile the active session. Close it
	 * with closeAndClearTokenInformation.
	 */
	public static Session openActiveSessionForTest(String accessToken, Map<String, Object> profile) {
		activeSession = new Session(accessToken, profile);
		return activeSession;
	}

	/**
	 * Like the SDK, a closed session stays the active one until another is opened.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Returns the active session while it is open, else null.
	 */
	public static Session openActiveSessionFromCache(Context context) {
		return activeSession != null && activeSession.opened ? activeSession : null;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return !opened;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		// Only marks the session closed: no status callback is told, whereas in the SDK the
		// session's callbacks hear of CLOSED.
		opened = false;
	}
}
