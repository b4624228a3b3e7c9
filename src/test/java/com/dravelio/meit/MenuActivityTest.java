/*
 * Tests that each menu option opens the right screen. Classification and running a test must be
 * disabled, with a toast, while offline or logged out. The connection and login state is set
 * before the activity is built, or changed between pause and resume, because the checks run again
 * on resume.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.dravelio.meit.objectmodel.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends MeitTestCase {

	/** Stores a user through the session manager the app uses for its own logins. */
	static void logIn(MeitApplication app) {
		// The user is built locally and stored by the session manager only; it is never sent to
		// the service.
		MeitServiceClientTest.logIn(app, new UserInfo("1", "s1", "Ann", "MEIT"));
	}

	@Test
	public void eachOptionOpensItsScreenWhenConnectedAndLoggedIn() {
		logIn(app());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertTrue(menu.linearLayoutClass.isEnabled());
		assertTrue(menu.linearLayoutTest.isEnabled());
		// No toast is shown when both checks pass.
		assertNull(ShadowToast.getTextOfLatestToast());

		// Each row holds the option's view, the activity it must start and the expected intent
		// action, which is null where the intent carries none.
		Object[][] options = {
				{ menu.linearLayoutWhats, InfoActivity.class, MeitActivity.ActionWhats },
				{ menu.linearLayoutHow, MyTestsActivity.class, MeitActivity.ActionHow },
				{ menu.linearLayoutTest, LevelsActivity.class, MeitActivity.ActionTest },
				{ menu.linearLayoutClass, ClassificationActivity.class, null },
				{ menu.linearLayoutSettings, SettingsActivity.class, null } };
		for (Object[] option : options) {
			((View) option[0]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) option[1]).getName(), next.getComponent().getClassName());
			assertEquals(option[2], next.getAction());
		}
	}

	@Test
	public void classificationAndRunTestDisabledWithMessageWhenOfflineOrLoggedOut() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The current network info is kept so the connection can be restored later.
		shadowOf(cm).setActiveNetworkInfo(null);

		// Offline and logged out: the connection message wins.
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		assertDisabledWith(controller.get(), R.string.error_no_connection);

		// Offline while logged in.
		logIn(app());
		controller.pause().resume();
		// Logging in does not help while offline; the connection message stays.
		assertDisabledWith(controller.get(), R.string.error_no_connection);

		// Connected again, but logged out: checked again on resume.
		shadowOf(cm).setActiveNetworkInfo(network);
		app().logOut();
		controller.pause().resume();
		assertDisabledWith(controller.get(), R.string.error_no_logged_in);

		logIn(app());
		ShadowToast.reset();
		controller.pause().resume();
		assertTrue(controller.get().linearLayoutClass.isEnabled());
		assertTrue(controller.get().linearLayoutTest.isEnabled());
		// Once both conditions hold again, the options are enabled and no toast appears. The toast
		// was reset beforehand so an earlier message cannot be mistaken for a new one.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private static void assertDisabledWith(MenuActivity menu, int message) {
		assertFalse(menu.linearLayoutClass.isEnabled());
		assertFalse(menu.linearLayoutTest.isEnabled());
		assertEquals(menu.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
