/*
 * Robolectric tests of the info screen, opened through the menu's "what" entry. page turns the
 * ViewPager without animation and idles the main looper. It then takes the child whose left edge
 * equals the pager's scroll position as the page on screen. The tests check page order and opening
 * text from the info asset, the start-test button's intent, and the Spanish asset under the es
 * qualifier.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class InfoActivityTest extends MeitTestCase {

	/** Opens the info screen the way the menu's "what" option does. */
	private InfoActivity openFromMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.linearLayoutWhats.performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(InfoActivity.class, next).setup().get();
	}

	/** Turns the pager to the page and returns its title and paragraph. */
	private static String[] page(InfoActivity info, int position) {
		ViewPager pager = (ViewPager) info.findViewById(R.id.infopager);
		// false turns off smooth scrolling, so the scroll position is final once the looper idles.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The pager also keeps neighbouring pages as children; only the shown one starts at
			// the scroll offset.
			if (child.getLeft() == pager.getScrollX()) {
				return new String[] {
						((TextView) child.findViewById(R.id.textViewTitle)).getText().toString(),
						((TextView) child.findViewById(R.id.textViewParagraph1)).getText().toString() };
			}
		}
		throw new AssertionError("page " + position + " not shown");
	}

	@Test
	public void threePagesFromInfoAssetAndStartTestOpensLevels() {
		InfoActivity info = openFromMenu();
		assertEquals(3, ((ViewPager) info.findViewById(R.id.infopager)).getAdapter().getCount());
		// The asset holds what, importance and how, in that order; the pages show what, how, importance.
		String[][] expected = {
				{ info.getString(R.string.info1label), "This app measures your emotional intelligence" },
				{ info.getString(R.string.info3label), "Each test is a short series of steps" },
				{ info.getString(R.string.info2label), "Knowing emotions helps you" } };
		for (int i = 0; i < 3; i++) {
			String[] shown = page(info, i);
			assertEquals(expected[i][0], shown[0]);
			// Only the paragraph's opening is compared, so the rest of the asset text can change
			// without breaking the test.
			assertTrue(shown[1].startsWith(expected[i][1]));
		}

		info.findViewById(R.id.startTestInfoButton).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(LevelsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MeitActivity.ActionTest, next.getAction());
	}

	@Test
	@Config(qualifiers = "es")
	public void spanishLocaleReadsSpanishAsset() {
		InfoActivity info = openFromMenu();
		assertTrue(page(info, 0)[1].startsWith("Esta aplicación mide"));
		// Page 2 shows the importance text in Spanish too, the same order as in English.
		assertTrue(page(info, 2)[1].startsWith("Conocer las emociones"));
	}
}
