package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x class UiLifecycleHelper. Only onResume acts: it tells the
 * callback OPENED when the active session is open.
 */
public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * The SDK only registers the callback here; this stub calls it on each resume.
	 */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			callback.call(session, SessionState.OPENED, null);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
