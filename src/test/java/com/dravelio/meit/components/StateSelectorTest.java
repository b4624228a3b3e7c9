/*
 * Checks that a selector built in code, once measured with no size limits, can place its thumb.
 */
package com.dravelio.meit.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dravelio.meit.MeitTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StateSelectorTest extends MeitTestCase {

	@Test
	public void selectorMadeInCodeMeasuresAndTakesACell() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StateSelector selector = new StateSelector(activity);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		selector.measure(spec, spec);
		selector.setThumbAtRowCol(3, 4);
		// The expected 4 and 6 follow the chart page's mapping: horizontal is 3 plus 1, vertical
		// is 10 minus 4.
		assertEquals(4, selector.getHorizontalProgressBar().getProgress());
		assertEquals(6, selector.getVerticalProgressBar().getProgress());
	}
}
