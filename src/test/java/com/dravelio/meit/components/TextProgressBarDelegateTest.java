/*
 * Checks that the text colour passed to a multi-text progress bar delegate reaches the paint that
 * draws its text.
 */
package com.dravelio.meit.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.dravelio.meit.MeitTestCase;

import org.junit.Test;

public class TextProgressBarDelegateTest extends MeitTestCase {

	@Test
	public void textIsDrawnInTheColorGivenAtConstruction() {
		TextProgressBarDelegate delegate = new TextProgressBarDelegate.MultiTextProgressBarDelegate(
				Color.RED, -1F, 70, false, app(), false);
		assertEquals(Color.RED, delegate.textPaint.getColor());
	}
}
