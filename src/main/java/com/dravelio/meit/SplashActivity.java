/*
 * Splash screen that starts the application's data loading and shows status text as each load
 * finishes. loadListener is registered before doLoadAll, and every success callback records its
 * element. Navigation is scheduled once the initial info has loaded or as soon as any load fails.
 * sendMessage fires only once and removes the listener. After a 500 ms delay the handler opens the
 * login screen or the menu depending on isLoggedIn, and closes the splash.
 */
package com.dravelio.meit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

public class SplashActivity extends MeitActivity {
	TextView textViewSplashProgress;
	SplashHandler mHandler;
	/**
	 * Set by sendMessage so navigation is posted only once.
	 */
	Boolean messageSent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Created on the main thread here, so the handler delivers its delayed message on the main
		// thread, where starting an activity and finishing are allowed.
		mHandler = new SplashHandler();
		setContentView(R.layout.activity_splash);
		textViewSplashProgress = (TextView) findViewById(R.id.textViewSplashProgress);
		// The listener is added before doLoadAll so that no callback fired during loading is
		// missed.
		MeitApplication app = (MeitApplication) getApplicationContext();
		app.addOnTestElemsLoadedListener(loadListener);
		app.doLoadAll();
		setupFonts();
	}

	/**
	 * Success flags and count written by addLoaded; navigation depends only on infoLoaded through
	 * isAllLoaded.
	 */
	int loadedCount = 0;
	boolean testLoaded = false;
	boolean userLoaded = false;
	boolean infoLoaded = false;
	boolean classLoaded = false;

	MeitApplication.OnTestLoadedListener loadListener = new MeitApplication.OnTestLoadedListener() {

		@Override
		public void onTestLoadedError(Object error) {
			setText(R.string.splash_test_load_error);
			handleLoadError(MeitApplication.LoadedElem.ELEM_TEST, error);
		}

		@Override
		public void onTestLoaded() {
			addLoaded(MeitApplication.LoadedElem.ELEM_TEST);
			checkAllLoaded();
			setText(R.string.splash_test_loaded);
		}

		private void checkAllLoaded() {
			if (isAllLoaded()) {
				sendMessage(mHandler);
			}
		}

		@Override
		public void onInitialInfoLoadedError(Object error) {
			setText(R.string.splash_info_load_error);
			handleLoadError(MeitApplication.LoadedElem.ELEM_INFO, error);
		}

		@Override
		public void onInitialInfoLoaded() {
			addLoaded(MeitApplication.LoadedElem.ELEM_INFO);
			checkAllLoaded();
			setText(R.string.splash_info_loaded);
		}

		// Unlike the other error callbacks, a user load failure changes no status text before
		// navigating.
		@Override
		public void onCurrentUserLoadedError(Object error) {
			handleLoadError(MeitApplication.LoadedElem.ELEM_USER, error);

		}

		@Override
		public void onCurrentUserLoaded() {
			addLoaded(MeitApplication.LoadedElem.ELEM_USER);
			setText(R.string.splash_user_loaded);
			checkAllLoaded();
		}

		@Override
		public void onClassificationLoadedError(Object error) {
			setText(R.string.splash_class_load_error);
			handleLoadError(MeitApplication.LoadedElem.ELEM_CLASS, error);
		}

		@Override
		public void onClassificationLoaded() {
			addLoaded(MeitApplication.LoadedElem.ELEM_CLASS);
			setText(R.string.splash_class_loaded);
			checkAllLoaded();
		}
	};

	/**
	 * Only the initial info gates navigation; test, user and classification results do not delay
	 * it.
	 */
	boolean isAllLoaded() {
		return infoLoaded;
	}

	/**
	 * Records which element succeeded and counts successes.
	 */
	void addLoaded(MeitApplication.LoadedElem elem) {
		switch (elem) {
		case ELEM_TEST:
			testLoaded = true;
			break;
		case ELEM_INFO:
			infoLoaded = true;
			break;
		case ELEM_CLASS:
			classLoaded = true;
			break;
		case ELEM_USER:
			userLoaded = true;
			break;
		}
		loadedCount++;
	}

	/**
	 * A failure of any known element navigates just as success does, so the splash never waits on
	 * a failed load. Any other enum value throws.
	 */
	void handleLoadError(MeitApplication.LoadedElem elem, Object error) {
		switch (elem) {
		case ELEM_TEST:
		case ELEM_INFO:
		case ELEM_CLASS:
		case ELEM_USER:
			Log.d("LOAD_ERROR", "Error loading " + elem);
			sendMessage(mHandler);
			break;
		default:
			throw new RuntimeException(
					"Unknown element in switch  handleLoadError");
		}
	}

	/**
	 * Removes the listener if the activity is destroyed before any callback has triggered
	 * sendMessage.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninstallListener();
	}

	public void uninstallListener() {
		MeitApplication app = (MeitApplication) getApplication();
		app.removeOnTestElemsLoadedListener(loadListener);
	}

	/**
	 * Picks the next screen from the login state at delivery time, then finishes so the splash is
	 * not left on the back stack.
	 */
	private class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MeitApplication app = (MeitApplication) getApplication();
			Class<? extends Activity> activityClass;
			if (!app.isLoggedIn()) {
				activityClass = LoginActivity.class;
			} else {
				activityClass = MenuActivity.class;
			}
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, activityClass);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Synchronized with the flag so that only the first success or error schedules navigation.
	 * Later callbacks do nothing, and the listener is removed on the first call or at onDestroy.
	 */
	synchronized private void sendMessage(SplashHandler handler) {
		if (!messageSent) {
			uninstallListener();
			Message msg = new Message();
			msg.what = 0;
			// The 500 ms delay keeps the last status text visible briefly before the next screen
			// opens.
			handler.sendMessageDelayed(msg, 500);
			messageSent = true;
		}
	}

	/**
	 * Sets the status line from a string resource.
	 */
	private void setText(int textResource) {
		textViewSplashProgress.setText(textResource);
		textViewSplashProgress.invalidate();
	}
}
