/*
 * Robolectric tests of the login screen against the service. Most tests sign a user up and log out
 * first; then login fills the two fields and presses the button. The tests check the stored
 * UserInfo and menu start after a good login, and the toasts for an empty or wrong password.
 * Further tests cover a login screen left with back, the forgot-password link, Facebook sign-up
 * with a refused repeat, and server error codes. awaitBackgroundCalls is shared with the ranking
 * tests.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.MeitSessionManager.BaseSessionManager;
import com.dravelio.meit.objectmodel.MeitSessionManager.SessionManagerFactory;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.util.Constants;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class LoginActivityTest extends MeitTestCase {

	/**
	 * Waits until the background calls started so far have come back: the app's tasks run one
	 * after another, so a marker run after them ends last.
	 */
	static void awaitBackgroundCalls(MeitTestCase test) {
		// A no-op task that only marks its place in the serial queue.
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the marker is done only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		test.await(marker::isDone);
		// The tasks' onPostExecute calls are posted to the main looper, so it must idle before
		// their results land.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LoginActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editTextLoginNameOrEmail)).setText(email);
		((TextView) login.findViewById(R.id.editTextLoginPassword)).setText(password);
		login.findViewById(R.id.loginBtnLogin).performClick();
		return login;
	}

	@Test
	public void loginWithEmailAndPasswordOpensMenuAndStoresUser() {
		signUp("ana@example.com", "secret");
		app().logOut();

		LoginActivity login = login("ana@example.com", "secret");
		// peek leaves the intent in place for the getNextStartedActivity below.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(MenuActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		UserInfo user = BaseSessionManager.getUserInfo(app());
		assertEquals("Ana", user.getName());
		assertEquals(SignupInfo.LOGIN_FROM_MEIT, user.getLoginFrom());
	}

	@Test
	public void emptyFieldsAndWrongPasswordGiveTheirMessages() {
		signUp("ana@example.com", "secret");
		app().logOut();

		// The empty password is caught before any call, so the toast is checked at once, without
		// waiting.
		LoginActivity login = login("ana@example.com", "");
		assertEquals(login.getString(R.string.login_must_specify_login_and_pass),
				ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.editTextLoginPassword)).setText("wrong");
		login.findViewById(R.id.loginBtnLogin).performClick();
		// The wrong password comes back as a server error, shown as "Error occurred: " followed by
		// the error_log_user message.
		String expected = "Error occurred: " + login.getString(R.string.error_log_user);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(BaseSessionManager.getUserInfo(app()));
	}

	@Test
	public void loginScreenLeftWithBackOpensNoMenuOnALaterLogin() {
		signUp("ana@example.com", "secret");
		app().logOut();
		ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
		// This screen is left with back and destroyed before the second one is built.
		left.get().onBackPressed();
		left.pause().stop().destroy();

		// Only the screen the user logs in from opens the menu.
		LoginActivity login = login("ana@example.com", "secret");
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
		// Exactly one start is recorded: the menu; a second get must find nothing.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordOpensTheWebsite() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginTextViewForgotPass).performClick();
		Intent site = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(MeitApplication.EMOTIONAL_WEBSITE, site.getDataString());
	}

	@Test
	public void facebookSessionSignsUpThroughServiceAndOpensMenu() {
		// A user before, so the service's id for the Facebook user ("2") differs from the one the
		// Facebook manager stores first ("1").
		signUp("ana@example.com", "secret");
		app().logOut();
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("id", "fb-7");
		profile.put("name", "Bo Face");
		profile.put("email", "bo@example.com");
		profile.put("gender", "male");
		// Opens a Facebook session with the token and profile map, so the login screen finds an
		// open session as soon as it is built.
		Session.openActiveSessionForTest("token", profile);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The menu starts during setup, before the service answers, so no wait comes before this
		// check.
		assertEquals(MenuActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Waits on the stored id rather than the menu, because the user is stored again only when
		// the service's sign-up answer arrives.
		await(() -> "2".equals(BaseSessionManager.getUserInfo(app()).getId()));
		UserInfo user = BaseSessionManager.getUserInfo(app());
		assertEquals("fb-7", user.getSocialId());
		assertEquals("Bo Face", user.getName());
		assertEquals(SignupInfo.LOGIN_FROM_FB, user.getLoginFrom());
		assertTrue(SessionManagerFactory.getSessionManager(app())
				instanceof MeitSessionManager.FacebookSessionManager);

		// Logged out and in again with Facebook: the service refuses the second sign-up, which is
		// dropped without a message, and the user is stored again.
		app().logOut();
		Session.openActiveSessionForTest("token", profile);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MenuActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		awaitBackgroundCalls(this);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(app().isLoggedIn());
		// The Facebook user is still stored under the same social id after the refused sign-up.
		assertEquals("fb-7", BaseSessionManager.getUserInfo(app()).getSocialId());
	}

	@Test
	public void serverErrorCodesMapToMessagesIgnoringCase() {
		Exception wrongPassword = new Exception("error_log_user");
		// The exception's message is the code itself, which isServerException recognizes.
		assertTrue(Constants.ServerErrors.isServerException(wrongPassword));
		assertEquals(app().getString(R.string.error_log_user),
				Constants.ServerErrors.getErrorMessageString(wrongPassword, app()));
		assertEquals(R.string.error_user_already_exists, Constants.ServerErrors
				.getMessageStringResource(Constants.ServerErrors.ERROR_USER_ALREADY_EXISTS));
		// The upper-case code maps to the same message, since matching ignores case.
		assertEquals(R.string.error_undef_variable_fin,
				Constants.ServerErrors.getMessageStringResource("ERROR_UNDEF_VARIABLE_FIN"));

		assertFalse(Constants.ServerErrors.isServerMessageCode("ERROR_UNKNOWN"));
		// An unknown code throws instead of giving a default message.
		try {
			Constants.ServerErrors.getMessageStringResource("ERROR_UNKNOWN");
			fail("an unknown code has no message");
		} catch (RuntimeException expected) {
		}
	}
}
