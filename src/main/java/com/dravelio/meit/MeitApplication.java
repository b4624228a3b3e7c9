/*
 * Central application object that loads shared test content, tracks the session and user answers,
 * and reports loading and login outcomes to listeners. Local assets (labels, localized initial
 * info) are read lazily on first access. Login, signup, classification and result calls go through
 * one async service client, and their callbacks update the session before notifying listeners.
 * Answers collected through addAnswer are combined with the current test, user, GPS location and
 * stored classification setting by getPreparedAnswers before submission. Location fixes come from
 * a GPS listener that replaces userLocation only when isBetterLocation accepts the new fix.
 */
package com.dravelio.meit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelio.meit.objectmodel.Classification;
import com.dravelio.meit.objectmodel.LabelsDefinition;
import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.TestAnswers;
import com.dravelio.meit.objectmodel.TestDefinition;
import com.dravelio.meit.objectmodel.TestManager;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.dravelio.meit.objectmodel.TestReader;
import com.dravelio.meit.objectmodel.TestResult;
import com.dravelio.meit.objectmodel.UserData;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.serviceclient.AsyncResult;
import com.dravelio.meit.serviceclient.MeitAsyncServiceClient;
import com.dravelio.meit.serviceclient.MeitServiceClient;
import com.dravelio.meit.util.Constants;
import com.dravelio.meit.util.FlurryUtils;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class MeitApplication extends Application {
	
	public static String EMOTIONAL_WEBSITE = "http://developer-site.example";

	/**
	 * Shared by every setAppFont call and created at most once, from the first container's assets.
	 */
	static Typeface mFont = null;

	private ClassificationConfig classificationConfig;
	private AsyncResult<List<Classification>> classificationResult;

	/**
	 * Looked up lazily by isDeviceConnected and then reused.
	 */
	ConnectivityManager cm;

	private MeitAsyncServiceClient client = new MeitAsyncServiceClient();

	/**
	 * Stays null until a classification request succeeds, so callers of getClassificationList must
	 * handle null.
	 */
	private List<Classification> classificationList = null;

	/**
	 * Written only by the location listener and read by getPreparedAnswers, so it is null until
	 * the first GPS fix arrives.
	 */
	public Location userLocation;

	private List<OnLoginEvents> loginEvents = new ArrayList<OnLoginEvents>();
	/**
	 * Listeners removed while a login notification is running wait here until that loop ends,
	 * which avoids a ConcurrentModificationException on loginEvents.
	 */
	private List<OnLoginEvents> deferredLoginEvents = new ArrayList<OnLoginEvents>();
	private MeitSessionManager sessionManager;

	/**
	 * True only inside a notify loop; removeOnLoginEvents reads it to choose between removing at
	 * once and deferring.
	 */
	private boolean notifying = false;

	List<OnTestLoadedListener> listeners = new ArrayList<OnTestLoadedListener>();
	private static String testInfoInicial_EN = "infoInicial_en.plist";
	private static String testInfoInicial_ES = "infoInicial_es.plist";
	private LabelsDefinition labelsDefinition;
	private TestDefinition currentTest;

	TestReader.InfoInitial infoInitial = null;

	/**
	 * A single answers object reused across the session; resetAnswers clears it rather than
	 * replacing it.
	 */
	TestAnswers answers = new TestAnswers();

	/**
	 * When true, the next isLoggedIn call logs out once and then clears the flag.
	 */
	boolean clearLoginDebug = false;

	/**
	 * Stored in preferences by ordinal, so reordering these constants changes what saved values
	 * mean.
	 */
	public enum ClassificationConfig {
		NEVER, ALWAYS, ASK_ME
	}

	private static String CLASS_CONFIG = "CLASS_CONFIG";

	private static String CLASS_CONFIG_VALUE = "CLASS_CONFIG_VALUE";

	/**
	 * Flurry logging is configured here, so it is set before onCreate and before any error report.
	 */
	public MeitApplication() {
		super();
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.DEBUG);
	}

	/**
	 * Returns false when there is no active network or the connectivity service is unavailable.
	 */
	public boolean isDeviceConnected() {
		if (cm == null) {
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		boolean result = false;
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			result = (ni == null ? false : ni.isAvailable());
		}

		return result;
	}

	/**
	 * Only the localized initial info is loaded here; labels and classifications load on demand.
	 */
	public void doLoadAll() {

		loadInitialInfo();
	}

	/**
	 * The success callback stores the list and then notifies ELEM_CLASS. The failure callback
	 * notifies ELEM_CLASS with the exception, reports it to Flurry, and logs the message, falling
	 * back to the class name when the message is null.
	 */
	private AsyncResult<List<Classification>> loadClassificationInet() {
		AsyncResult<List<Classification>> result = new AsyncResult<List<Classification>>(
				null) {

			@Override
			public void onSuccess(List<Classification> result) {
				MeitApplication.this.setClassificationList(result);
				MeitApplication.this.notifyElemLoaded(LoadedElem.ELEM_CLASS);
			}

			@Override
			public void onFailure(Exception ex) {
				MeitApplication.this.notifyElemLoaded(LoadedElem.ELEM_CLASS, ex);
				MeitApplication.this.handleError(ex);
				String message = ex.getMessage();
				if (message == null)
					message = ex.getClass().getCanonicalName();
				Log.e("LOADING_SCORES", message);
			}
		};

		client.getClassificationsAsync(result);
		return result;
	}

	/**
	 * Synchronized with add and remove, so the listener list cannot change from another thread
	 * during the loop. Removals made by callbacks are applied after the loop, and the finally
	 * block resets the flag even if a listener throws.
	 */
	private synchronized void notifyLogin(UserInfo user) {
		notifying = true;
		try {
			for (OnLoginEvents evt : loginEvents) {
				evt.onLogin(user);
			}
			checkDeferredDeletions();
		} finally {
			notifying = false;
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("MEIT_APP", "Application terminate");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MEIT_APP", "Application onCreate");
	}

	/**
	 * Same notify, defer and reset pattern as notifyLogin, for login failures.
	 */
	private synchronized void notifyLoginError(Object error) {
		notifying = true;
		try {
			for (OnLoginEvents evt : loginEvents) {
				evt.onLoginError(error);
			}
			checkDeferredDeletions();
		} finally {
			notifying = false;
		}
	}

	/**
	 * Same pattern as notifyLogin, for successful signups.
	 */
	private synchronized void notifySignup(UserInfo user) {
		notifying = true;
		try {
			for (OnLoginEvents evt : loginEvents) {
				evt.onSignup(user);
			}
			checkDeferredDeletions();
		} finally {
			notifying = false;
		}
	}

	/**
	 * Same pattern as notifyLogin, for signup failures.
	 */
	private synchronized void notifySignupError(Object error) {
		notifying = true;
		try {
			for (OnLoginEvents evt : loginEvents) {
				evt.onSignupError(error);
			}
			checkDeferredDeletions();
		} finally {
			notifying = false;
		}
	}

	/**
	 * Duplicate registrations are ignored, so each listener is called at most once per event.
	 */
	public synchronized void addOnLoginEvents(OnLoginEvents listener) {
		if (!loginEvents.contains(listener)) {
			loginEvents.add(listener);
		}
	}

	/**
	 * Callers hold the instance lock, since this runs only from the synchronized notify methods.
	 */
	private void checkDeferredDeletions() {
		if (deferredLoginEvents.size() > 0) {
			loginEvents.removeAll(deferredLoginEvents);
			deferredLoginEvents.clear();
		}
	}

	/**
	 * A listener that is not registered is ignored. During a notification the removal is queued,
	 * so that listener still receives the event in progress.
	 */
	public synchronized void removeOnLoginEvents(OnLoginEvents listener) {
		if (loginEvents.contains(listener)) {
			if (notifying) {
				deferredLoginEvents.add(listener);
			} else {
				loginEvents.remove(listener);
			}
		}
	}

	enum LoadedElem {
		ELEM_TEST, ELEM_INFO, ELEM_CLASS, ELEM_USER
	}

	public interface OnTestLoadedListener {
		void onTestLoaded();

		void onTestLoadedError(Object error);

		void onCurrentUserLoaded();

		void onCurrentUserLoadedError(Object error);

		void onClassificationLoaded();

		void onClassificationLoadedError(Object error);

		void onInitialInfoLoaded();

		void onInitialInfoLoadedError(Object error);
	}

	public interface OnLoginEvents {
		void onLogin(UserInfo user);

		void onLoginError(Object error);

		void onSignup(UserInfo user);

		void onSignupError(Object error);
	}

	/**
	 * Lets login-only listeners skip the two signup callbacks.
	 */
	public abstract static class LoginEventAdapter implements OnLoginEvents {

		@Override
		public void onSignup(UserInfo user) {
		}

		@Override
		public void onSignupError(Object error) {
		}

	}

	/**
	 * Lets signup-only listeners skip the two login callbacks.
	 */
	public abstract static class SignupEventAdapter implements OnLoginEvents {

		@Override
		public void onLogin(UserInfo user) {

		}

		@Override
		public void onLoginError(Object error) {

		}

	}

	/**
	 * Implements every callback except the two current-user ones, which subclasses must still
	 * provide.
	 */
	public abstract static class OnUserLoadAdapter implements
			OnTestLoadedListener {

		@Override
		public void onTestLoaded() {
		}

		@Override
		public void onTestLoadedError(Object error) {
		}

		@Override
		public void onClassificationLoaded() {
		}

		@Override
		public void onClassificationLoadedError(Object error) {
		}

		@Override
		public void onInitialInfoLoaded() {
		}

		@Override
		public void onInitialInfoLoadedError(Object error) {
		}

	}

	/**
	 * Unlike the login listeners, this list has no deferred removal: notifyElemLoaded walks a
	 * copy, so a listener removed from inside a callback still hears the current event.
	 */
	public void addOnTestElemsLoadedListener(OnTestLoadedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeOnTestElemsLoadedListener(OnTestLoadedListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void notifyElemLoaded(LoadedElem elem) {
		notifyElemLoaded(elem, null);
	}

	/**
	 * A null error selects the success callback for the element, and a non-null one selects the
	 * matching error callback. Iterating a copy lets callbacks add or remove listeners safely.
	 */
	public void notifyElemLoaded(LoadedElem elem, Object error) {
		for (OnTestLoadedListener lst : new ArrayList<OnTestLoadedListener>(listeners)) {
			switch (elem) {
			case ELEM_TEST:
				if (error == null)
					lst.onTestLoaded();
				else
					lst.onTestLoadedError(error);
				break;
			case ELEM_INFO:
				if (error == null)
					lst.onInitialInfoLoaded();
				else
					lst.onInitialInfoLoadedError(error);
				break;
			case ELEM_CLASS:
				if (error == null)
					lst.onClassificationLoaded();
				else
					lst.onClassificationLoadedError(error);
				break;
			case ELEM_USER:
				if (error == null)
					lst.onCurrentUserLoaded();
				else
					lst.onCurrentUserLoadedError(error);
				break;
			default:
				break;
			}
		}
	}

	public void getTestResultAsync(AsyncResult<TestResult> result,
			TestAnswers answers) {
		client.getTestResultAsync(result, answers);
	}

	/**
	 * Throwable is checked first, so any error object that is also a Throwable takes that branch.
	 * Objects matching none of the three types are ignored.
	 */
	public void handleError(Object e) {
		if (e instanceof Throwable) {
			FlurryAgent.onError(FlurryUtils.FLURRY_ERROR_HANDLED,
					((Throwable) e).getMessage(), (Throwable) e);
		} else if (e instanceof FacebookError) {
			FlurryAgent.onError(FlurryUtils.FLURRY_ERROR_HANDLED,
					((FacebookError) e).getMessage(), ((FacebookError) e)
							.getCause());
		} else if (e instanceof FacebookException) {
			FlurryAgent.onError(FlurryUtils.FLURRY_ERROR_HANDLED,
					((FacebookException) e).getMessage(),
					(FacebookException) e);
		}
	}

	private Locale getLocale() {
		return this.getResources().getConfiguration().locale;
	}

	/**
	 * On an IOException or parse error the field stays null, so the next getLabelsDefinition()
	 * tries loading again.
	 */
	private void loadLabelsDefinition() {
		String labelsFileName = this.getResources().getString(
				R.string.testLabelDefinitions);
		try {
			InputStream is = getResources().getAssets().open(labelsFileName);
			try {
				setLabelsDefinition(TestReader.readLabelsDocument(is));
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An unknown name keeps the previous test. For example, if test "A" is current and "X" is not
	 * found, the error is reported but the method still returns true because "A" remains selected.
	 * It returns false only when no test was ever set.
	 */
	public boolean setCurrentTest(String testName) {
		TestDefinition test = getTestsManager().getTestByName(testName);
		if (test != null)
			this.currentTest = test;
		else {
			handleError("Setting test to null", "Test name: " + testName);
		}
		return currentTest != null;
	}

	public TestDefinition getCurrentTest() {
		return currentTest;
	}

	/**
	 * Loads the labels on first access; the result may still be null if loading failed.
	 */
	public LabelsDefinition getLabelsDefinition() {
		if (labelsDefinition == null) {
			loadLabelsDefinition();
		}
		return labelsDefinition;
	}

	public void setLabelsDefinition(LabelsDefinition labelsDefinition) {
		this.labelsDefinition = labelsDefinition;
	}

	/**
	 * Returns an empty string rather than null when the initial info could not be loaded.
	 */
	public String getHow() {
		String result = "";
		getInfoInitial();
		if (infoInitial != null)
			result = infoInitial.getHow();
		return result;
	}

	public String getImportance() {
		String result = "";
		getInfoInitial();
		if (infoInitial != null)
			result = infoInitial.getImportance();
		return result;
	}

	public String getWhats() {
		String result = "";
		getInfoInitial();
		if (infoInitial != null)
			result = infoInitial.getWhats();
		return result;
	}

	/**
	 * Retries loading on every call while the previous attempt has left the field null.
	 */
	private TestReader.InfoInitial getInfoInitial() {
		if (infoInitial == null) {
			loadInitialInfo();
		}
		return infoInitial;
	}

	/**
	 * Spanish locales matched by MeitServiceClient.sameLocale get the ES file, and any other
	 * locale falls back to EN. ELEM_INFO listeners are notified only after a successful read; on
	 * an IOException nothing is notified and the field stays null.
	 */
	private void loadInitialInfo() {
		Locale locale = getLocale();
		String infoInitialFileName;
		if (MeitServiceClient.sameLocale(locale, MeitServiceClient.ES)) {
			infoInitialFileName = testInfoInicial_ES;
		} else
			infoInitialFileName = testInfoInicial_EN;

		try {
			InputStream is = getResources().getAssets()
					.open(infoInitialFileName);
			try {
				infoInitial = TestReader.readInfoInitialDocument(is);
			} finally {
				is.close();
			}
			notifyElemLoaded(LoadedElem.ELEM_INFO);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public List<Classification> getClassificationList() {
		return classificationList;
	}

	public void setClassificationList(List<Classification> classificationList) {
		this.classificationList = classificationList;
	}

	/**
	 * Fills and returns the shared answers object that addAnswer writes to. The location may be
	 * null before the first GPS fix. The classification config is the stored setting.
	 */
	public TestAnswers getPreparedAnswers() {
		if (this.getCurrentTest() == null) {
			throw new RuntimeException(
					"A test must be selected to call this function");
		}
		getAnswers().setUser(getCurrentUser());

		TestAnswers result = getAnswers();
		String testId = this.getCurrentTest().getTestName();
		result.setTestId(testId);
		result.setLocation(this.userLocation);
		result.setClassConfig(getClassificationConfig());
		return result;
	}

	public TestAnswers getAnswers() {
		return answers;
	}

	public void resetAnswers() {
		answers.resetAnswers();
	}

	/**
	 * Returns null until a session manager exists, which happens once isLoggedIn or
	 * setSessionManager has run.
	 */
	public UserInfo getCurrentUser() {
		return sessionManager != null ? sessionManager.getUserInfo() : null;
	}

	public UserData getCurrentUserData() {
		return sessionManager != null ? sessionManager.getUserData() : null;
	}

	protected void handleError(FacebookRequestError error) {
		handleError((Object) error);
		Log.d("FB_ERROR", error.getErrorMessage());
	}

	/**
	 * Sends the message pair to Flurry and also logs the error text under a tag derived from the
	 * Flurry key.
	 */
	protected void handleError(String message, String error) {
		FlurryAgent.onError(FlurryUtils.FLURRY_ERROR_HANDLED, message, error);
		Log.d(FlurryUtils.FLURRY_ERROR_HANDLED + "_LOG", error);
	}

	public void addAnswer(TestQuestionAnswer answer) {
		answers.addAnswer(answer);
	}

	public MeitAsyncServiceClient getServiceClient() {
		return client;
	}

	/**
	 * The typeface is created once from fonts/futura.ttf and cached statically for all later
	 * calls.
	 */
	public static final void setAppFont(ViewGroup mContainer) {
		if (mFont == null) {
			mFont = Typeface.createFromAsset(mContainer.getContext()
					.getAssets(), "fonts/futura.ttf");
		}
		setAppFont(mContainer, mFont);
	}

	/**
	 * Views that are not containers are left unchanged.
	 */
	public static final void setAppFont(View mContainer) {
		if (mContainer instanceof ViewGroup) {
			setAppFont((ViewGroup) mContainer);
		}

	}

	/**
	 * Recurses depth-first, so TextViews nested at any depth get the font. A null container or
	 * font returns without changes.
	 */
	public static final void setAppFont(ViewGroup mContainer, Typeface mFont) {
		if (mContainer == null || mFont == null)
			return;

		final int mCount = mContainer.getChildCount();

		// Loop through all of the children.
		for (int i = 0; i < mCount; ++i) {
			final View mChild = mContainer.getChildAt(i);
			if (mChild instanceof TextView) {
				// Set the font if it is a TextView.
				((TextView) mChild).setTypeface(mFont);
			} else if (mChild instanceof ViewGroup) {
				// Recursively attempt another ViewGroup.
				setAppFont((ViewGroup) mChild, mFont);
			}
		}

	}

	public AsyncResult<List<Classification>> getClassificationResult() {
		return classificationResult;
	}

	public void setClassificationResult(
			AsyncResult<List<Classification>> classificationResult) {
		this.classificationResult = classificationResult;
	}

	/**
	 * The session manager must already be set, because the success callback logs the user in
	 * before notifying listeners. A Facebook signup that fails with the user-already-exists error
	 * is silently ignored, so no signup error reaches listeners in that case.
	 */
	public void doSignup(final SignupInfo signupInfo) {

		AsyncResult<UserInfo> result = new AsyncResult<UserInfo>(null) {

			@Override
			public void onSuccess(UserInfo result) {
				MeitApplication.this.sessionManager.login(result);
				MeitApplication.this.notifySignup(result);
			}

			@Override
			public void onFailure(Exception ex) {
				if (!(signupInfo.isLoginWithFacebook() && Constants.ServerErrors.ERROR_USER_ALREADY_EXISTS
						.equalsIgnoreCase(ex.getMessage()))) {
					
					Log.e("SIGNUP_USER", String.valueOf(ex.getMessage()));
					MeitApplication.this.notifySignupError(ex);
				}
			}
		};

		client.doSignupAsync(signupInfo, result);

	}

	/**
	 * The signup request is asynchronous, so login listeners are notified right away with the
	 * session's current user, before the signup callback runs.
	 */
	public void doSignupFB() {
		SignupInfo signupInfo = sessionManager.getSignupInfo();
		doSignup(signupInfo);
		this.notifyLogin(sessionManager.getUserInfo());
	}

	/**
	 * On success the session is updated before listeners are notified, so listeners calling
	 * getCurrentUser see the new user.
	 */
	public void doLogin(String user, String pass) {

		AsyncResult<UserInfo> result = new AsyncResult<UserInfo>(null) {

			@Override
			public void onSuccess(UserInfo result) {
				MeitApplication.this.sessionManager.login(result);
				MeitApplication.this.notifyLogin(result);
			}

			@Override
			public void onFailure(Exception ex) {
				MeitApplication.this.handleError(ex);
				Log.e("LOGING_USER", String.valueOf(ex.getMessage()));
				MeitApplication.this.notifyLoginError(ex);
			}
		};

		client.doLoginAsync(user, pass, result);
	}

	public void logOut() {
		if (sessionManager != null)
			sessionManager.logout();

	}

	/**
	 * Creates the session manager lazily through its factory, so this call is what makes
	 * getCurrentUser and the login and signup callbacks usable.
	 */
	public boolean isLoggedIn() {
		boolean result = false;
		if (this.sessionManager == null) {
			this.sessionManager = MeitSessionManager.SessionManagerFactory
					.getSessionManager(this);
		}
		if (clearLoginDebug && sessionManager != null) {
			sessionManager.logout();
			clearLoginDebug = false;
		}
		result = sessionManager != null ? sessionManager.isLoggedIn() : result;
		return result;
	}

	public void setSessionManager(MeitSessionManager manager) {
		this.sessionManager = manager;
	}

	public MeitSessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Must receive the same listener instance that startLocation registered in order to stop
	 * updates.
	 */
	public void endLocation() {
		getLocationManager().removeUpdates(locationListener);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocation() {
		// Acquire a reference to the system Location Manager
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Register the listener with the Location Manager to receive location
		// updates
		String locationProvider = LocationManager.GPS_PROVIDER;
		// A minimum time and distance of 0 requests every GPS update; each one is then filtered by
		// isBetterLocation.
		locationManager.requestLocationUpdates(locationProvider, 0, 0,
				locationListener);
	}

	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (isBetterLocation(location, userLocation)) {
				userLocation = location;
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * 120000 milliseconds, the window within which fixes are compared by accuracy instead of by
	 * age alone.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the
	 *            new one
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean result = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			result = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				result = true;
				// If the new location is more than two minutes older, it must
				// be worse
			} else if (isSignificantlyOlder) {
				result = false;
			} else {

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(), currentBestLocation
								.getProvider());

				if (isMoreAccurate) {
					result = true;
				} else if (isNewer && !isLessAccurate) {
					result = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					result = true;
				}
			}
		}
		return result;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * When nothing is stored, ALWAYS is the default. A stored ordinal that matches no constant
	 * leaves the field unchanged, which can return null if it was never set.
	 */
	public ClassificationConfig getClassificationConfig() {
		SharedPreferences pref = getSharedPreferences(CLASS_CONFIG, Context.MODE_PRIVATE);
		int value = pref.getInt(CLASS_CONFIG_VALUE,
				ClassificationConfig.ALWAYS.ordinal());
		for (ClassificationConfig val : ClassificationConfig.values()) {
			if (val.ordinal() == value)
				classificationConfig = val;
		}
		return classificationConfig;
	}

	/**
	 * Updates the cached field and the preference together. commit writes synchronously, so the
	 * next getClassificationConfig reads the new value.
	 */
	public void setClassificationConfig(
			ClassificationConfig classificationConfig) {
		this.classificationConfig = classificationConfig;
		SharedPreferences pref = getSharedPreferences(CLASS_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(CLASS_CONFIG_VALUE, classificationConfig.ordinal());
		editor.commit();
	}
	
	/**
	 * Only failures are acted on: they are reported to Flurry, and a successful reply is ignored.
	 */
	public void setAppearInClassification(String testId){
		AsyncResult<Boolean> result = new AsyncResult<Boolean>(null) {

			@Override
			public void onSuccess(Boolean result) {
				
			}

			@Override
			public void onFailure(Exception ex) {
				MeitApplication.this.handleError(ex);
				
			}
		};
		client.makeAppearInClassification(testId, result);
	}
	
	public TestManager getTestsManager(){
		return TestManager.getTestManager(this);
	}

}
