package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics class FlurryAgent: the calls only write to android.util.Log
 * while logging is enabled; nothing is sent anywhere.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled;

	private static int logLevel = Log.WARN;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		log("session ended: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		log("event: " + eventId);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		log("error " + errorId + ": " + message + " (" + exception + ")");
	}

	public static void onError(String errorId, String message, String errorClass) {
		log("error " + errorId + ": " + message + " (" + errorClass + ")");
	}

	private static void log(String message) {
		if (logEnabled) {
			// Each message is printed at the set level, whereas in Flurry setLogLevel is the least
			// level its own log shows.
			Log.println(logLevel, TAG, message);
		}
	}
}
