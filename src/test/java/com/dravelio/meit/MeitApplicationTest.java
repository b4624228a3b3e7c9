/*
 * Tests of MeitApplication's list of login and signup listeners, of how it reports a failed
 * signup, and of how setCurrentTest treats an unknown test name. Each test runs against a freshly
 * started StandInService.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.serviceclient.AbstractAsyncClient;
import com.dravelio.meit.serviceclient.MeitServiceClient;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MeitApplicationTest extends MeitTestCase {

	@Test
	public void listenerRemovingItselfDuringOnLoginGetsThatEventOnly() {
		final MeitApplication app = app();
		final List<String> events = new ArrayList<String>();
		// The app's own session manager is set so that the signup and both logins go through it.
		app.setSessionManager(MeitSessionManager.SessionManagerFactory.getMeitSessionManager(app));
		app.addOnLoginEvents(new MeitApplication.SignupEventAdapter() {
			@Override
			public void onSignup(UserInfo user) {
				events.add("signup");
			}

			@Override
			public void onSignupError(Object error) {
				events.add("signupError");
			}
		});
		SignupInfo signup = new SignupInfo();
		signup.setName("Ann");
		signup.setEmail("ann@mail.example");
		signup.setPassword("secret");
		signup.setAge("30");
		app.doSignup(signup);
		// Signing up first creates the account that the two logins below use.
		await(() -> events.contains("signup"));

		app.addOnLoginEvents(new MeitApplication.LoginEventAdapter() {
			@Override
			public void onLogin(UserInfo user) {
				events.add("once " + user.getName());
				// Removing itself while the login event is being delivered must not stop the next
				// listener from receiving the same event.
				app.removeOnLoginEvents(this);
			}

			@Override
			public void onLoginError(Object error) {
			}
		});
		app.addOnLoginEvents(new MeitApplication.LoginEventAdapter() {
			@Override
			public void onLogin(UserInfo user) {
				events.add("always " + user.getName());
			}

			@Override
			public void onLoginError(Object error) {
			}
		});
		app.doLogin("ann@mail.example", "secret");
		// The first login reaches both listeners in the order they were added, the self-removing
		// one first.
		await(() -> events.contains("always Ann"));
		app.doLogin("ann@mail.example", "secret");
		// The second login reaches only the remaining listener. The signup adapter, still
		// registered, adds nothing on logins, so there are four events in total.
		await(() -> events.size() >= 4);
		assertEquals("[signup, once Ann, always Ann, always Ann]", events.toString());
	}

	@Test
	public void facebookSignupFailingWithoutMessageIsReportedAsASignupError() throws Exception {
		// The private client field holds the synchronous client that the async wrapper calls.
		// Swapping it makes every signup fail with an IOException that has no message.
		Field client = AbstractAsyncClient.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(app().getServiceClient(), new MeitServiceClient() {
			@Override
			public UserInfo doSignup(SignupInfo signupInfo) throws IOException {
				throw new IOException();
			}
		});
		final List<Object> errors = new ArrayList<Object>();
		app().addOnLoginEvents(new MeitApplication.SignupEventAdapter() {
			@Override
			public void onSignup(UserInfo user) {
			}

			@Override
			public void onSignupError(Object error) {
				errors.add(error);
			}
		});
		SignupInfo signup = new SignupInfo();
		// Marking the signup as coming from Facebook takes the Facebook signup path. The test
		// passes once one error has reached onSignupError.
		signup.setLoginFrom(SignupInfo.LOGIN_FROM_FB);
		app().doSignup(signup);
		await(() -> errors.size() == 1);
	}

	@Test
	public void unknownTestNameKeepsThePreviousTest() {
		// With no current test, an unknown name returns false and leaves the current test null.
		assertFalse(app().setCurrentTest("9"));
		assertNull(app().getCurrentTest());
		assertTrue(app().setCurrentTest("1"));
		// Once test 1 is current, the unknown name returns true, yet test 1 stays current.
		assertTrue(app().setCurrentTest("9"));
		assertEquals("1", app().getCurrentTest().getTestName());
	}
}
