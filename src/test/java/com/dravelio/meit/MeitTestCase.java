/*
 * Before every test, StandInService is restarted and the app's static singletons are cleared by
 * reflection; after it, any Facebook session is closed. The signUp and await helpers let
 * subclasses wait, on the test thread, for work that comes back from background threads via the
 * main looper.
 */
package com.dravelio.meit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.TestManager;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import webservice.StandInService;

/**
 * Runs each test against an empty web-service stand-in, with the app's process-wide singletons
 * (session managers, test manager, Facebook session) cleared, as on a fresh start of the app.
 */
@RunWith(MeitTestRunner.class)
public abstract class MeitTestCase {

	@Before
	public void startService() throws Exception {
		// Stopping first ends any service left running by the previous test, so each test starts
		// with no users or results.
		StandInService.stop();
		StandInService.start();
		clearStatic(MeitSessionManager.SessionManagerFactory.class, "facebookSessionManager");
		clearStatic(MeitSessionManager.SessionManagerFactory.class, "meitSessionManager");
		clearStatic(TestManager.class, "instance");
	}

	@After
	public void closeFacebookSession() {
		if (Session.getActiveSession() != null) {
			// Closing and clearing the token keeps one test's Facebook login out of the next test.
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	/**
	 * Signs a user up as the sign-up screen does, under the app's own session manager, and waits
	 * until the user is stored.
	 */
	protected void signUp(String email, String password) {
		MeitApplication app = app();
		app.setSessionManager(MeitSessionManager.SessionManagerFactory.getMeitSessionManager(app));
		SignupInfo info = new SignupInfo();
		info.setName("Ana");
		info.setEmail(email);
		info.setPassword(password);
		info.setAge("18");
		info.setGender("female");
		app.doSignup(info);
		// The wait ends once the session manager has stored a user, which may come before the
		// listeners have run.
		await(() -> MeitSessionManager.BaseSessionManager.getUserInfo(app) != null);
	}

	protected MeitApplication app() {
		return (MeitApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds, giving background calls to the stand-in
	 * time to come back.
	 */
	protected void await(BooleanSupplier condition) {
		// At most 200 rounds of 25 ms, about five seconds of sleeping, before the test fails.
		for (int i = 0; i < 200; i++) {
			// Idling first delivers callbacks that background threads posted to the main looper,
			// so the condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	private static void clearStatic(Class<?> clazz, String name) throws Exception {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		// A null target is how reflection sets a static field.
		field.set(null, null);
	}
}
