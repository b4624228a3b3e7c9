/*
 * Exercises the settings screens as reached from the menu, each built from the intent the previous
 * one started, so extras and flags match real navigation. The classification screen's three
 * options write the mode to the application at once and mark only the chosen one with the pressed
 * colours. Logging out clears the stored user and session and restarts at login.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.dravelio.meit.MeitApplication.ClassificationConfig;
import com.dravelio.meit.objectmodel.MeitSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends MeitTestCase {

	private SettingsActivity openFromMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.linearLayoutSettings.performClick();
		// Taking the menu's started intent consumes it, so each call clicks the settings entry
		// afresh.
		return Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private ClassSettingsActivity openClassSettings(SettingsActivity settings) {
		settings.findViewById(R.id.textViewSettingsClass).performClick();
		return Robolectric.buildActivity(ClassSettingsActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** Checks that only the option of the given mode is highlighted. */
	private static void assertHighlighted(ClassSettingsActivity screen, ClassificationConfig mode) {
		// Each row pairs an option view with the mode it selects; == is enough for enum constants.
		Object[][] options = { { screen.textViewSettingsClassAllways, ClassificationConfig.ALWAYS },
				{ screen.textViewSettingsClassNever, ClassificationConfig.NEVER },
				{ screen.textViewSettingsClassAskme, ClassificationConfig.ASK_ME } };
		for (Object[] option : options) {
			TextView view = (TextView) option[0];
			boolean selected = option[1] == mode;
			// The background must be a plain ColorDrawable or the cast throws ClassCastException;
			// unselected options are white with the normal text colour.
			assertEquals(screen.getResources().getColor(selected ? R.color.meit_pressed_button
					: android.R.color.white), ((ColorDrawable) view.getBackground()).getColor());
			assertEquals(screen.getResources().getColor(selected ? R.color.meit_pressed_text_color
					: R.color.meit_text_color), view.getCurrentTextColor());
		}
	}

	@Test
	public void classificationModeIsStoredAndHighlighted() {
		SettingsActivity settings = openFromMenu();
		ClassSettingsActivity screen = openClassSettings(settings);
		// With nothing chosen yet the mode is ALWAYS.
		assertEquals(ClassificationConfig.ALWAYS, app().getClassificationConfig());
		assertHighlighted(screen, ClassificationConfig.ALWAYS);

		screen.textViewSettingsClassNever.performClick();
		assertEquals(ClassificationConfig.NEVER, app().getClassificationConfig());
		assertHighlighted(screen, ClassificationConfig.NEVER);
		screen.textViewSettingsClassAskme.performClick();
		assertEquals(ClassificationConfig.ASK_ME, app().getClassificationConfig());
		assertHighlighted(screen, ClassificationConfig.ASK_ME);

		// The info button finishes the screen; reopening it still highlights ASK_ME, so the
		// highlight comes from the stored mode and not from the finished screen.
		screen.findViewById(R.id.buttonInfoSettings).performClick();
		assertTrue(screen.isFinishing());
		assertHighlighted(openClassSettings(settings), ClassificationConfig.ASK_ME);
	}

	@Test
	public void logOutClearsUserAndOpensLoginOnItsOwn() {
		MenuActivityTest.logIn(app());
		SettingsActivity settings = openFromMenu();
		assertTrue(app().isLoggedIn());

		settings.findViewById(R.id.textViewSettingsLogout).performClick();
		assertFalse(app().isLoggedIn());
		// No session manager is left once logged out.
		assertNull(MeitSessionManager.SessionManagerFactory.getSessionManager(app()));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Exact flags: login starts a new task and clears the old one, so back does not return to
		// settings.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		assertTrue(settings.isFinishing());
	}
}
