/*
 * Tests the levels screen reached from the menu with a logged-in user. Each of the first two run
 * buttons starts MainTestActivity and sets the application's current test. The third button, with
 * no test behind it, only shows a toast and starts nothing.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LevelsActivityTest extends MeitTestCase {

	@Test
	public void testButtonsStartTheirTestAndUntaggedOneIsNotAvailable() {
		MenuActivityTest.logIn(app());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.linearLayoutTest.performClick();
		LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();

		// Tests are named by their order in R.array.tests: test1_en.plist has a two-option step
		// second, test2_en.plist a chart step.
		String[][] buttons = { { "1", "2opciones" }, { "2", "grafica2" } };
		int[] ids = { R.id.imageButtonRunTest1, R.id.imageButtonRunTest2 };
		// getNextStartedActivity removes the intent it returns, so each pass of the loop sees only
		// its own button's start.
		for (int i = 0; i < ids.length; i++) {
			levels.findViewById(ids[i]).performClick();
			Intent next = shadowOf(levels).getNextStartedActivity();
			assertEquals(MainTestActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(buttons[i][0], app().getCurrentTest().getTestName());
			assertEquals(buttons[i][1], app().getCurrentTest().getStep(1).getTestType());
		}
		// No toast so far, so neither available test raised the not-available message.
		assertNull(ShadowToast.getTextOfLatestToast());

		levels.findViewById(R.id.imageButtonRunTest3).performClick();
		assertEquals(levels.getString(R.string.activity_levels_test_not_available),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(levels).getNextStartedActivity());
		// The refused press leaves the current test at the last one started, test 2.
		assertEquals("2", app().getCurrentTest().getTestName());
	}
}
