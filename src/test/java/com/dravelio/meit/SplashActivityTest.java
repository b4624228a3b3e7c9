/*
 * Checks where the splash screen sends the user. The launcher intent must resolve to it, and after
 * a one-second idle it opens login with no user stored or the menu with one. The last test re-arms
 * the splash's load listener to show that only the info load is awaited, and that load errors move
 * it on once while the first error's text stays shown.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SplashActivityTest extends MeitTestCase {

	@Test
	public void launcherStartsSplashWhichOpensLoginWithNoUserStored() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dravelio.meit");
		// The manifest's launcher entry must be the splash screen.
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Idling the main looper for a second runs the splash's delayed steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashOpensMenuWithUserStored() {
		signUp("ana@example.com", "secret");
		// As on a fresh start, the session manager comes from the stored user.
		app().setSessionManager(null);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void onlyTheInfoIsAwaitedAndTheFirstLoadErrorMovesOnOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Takes the start made during setup, so later checks see only new ones.
		shadowOf(splash).getNextStartedActivity();
		// Listening again, as before the info loaded at start.
		splash.messageSent = false;
		splash.infoLoaded = false;
		app().addOnTestElemsLoadedListener(splash.loadListener);

		app().notifyElemLoaded(MeitApplication.LoadedElem.ELEM_TEST);
		app().notifyElemLoaded(MeitApplication.LoadedElem.ELEM_USER);
		app().notifyElemLoaded(MeitApplication.LoadedElem.ELEM_CLASS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Test, user and classification loads alone start nothing.
		assertNull(shadowOf(splash).getNextStartedActivity());

		app().notifyElemLoaded(MeitApplication.LoadedElem.ELEM_CLASS, new Exception());
		app().notifyElemLoaded(MeitApplication.LoadedElem.ELEM_TEST, new Exception());
		app().notifyElemLoaded(MeitApplication.LoadedElem.ELEM_INFO);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After two errors and the info load, login starts once; the second take finds nothing.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The text shows the classification error, the first one reported, not the test error that
		// followed.
		assertEquals(splash.getString(R.string.splash_class_load_error),
				((TextView) splash.findViewById(R.id.textViewSplashProgress)).getText().toString());
	}
}
