/*
 * Both tests start test 1 and move through helpers of MainTestActivityTest. Each result of next is
 * compared with the page index expected after the move, so an unchanged index means the page held
 * the user back.
 */
package com.dravelio.meit.wizard;

import static com.dravelio.meit.MainTestActivityTest.drag;
import static com.dravelio.meit.MainTestActivityTest.fields;
import static com.dravelio.meit.MainTestActivityTest.idle;
import static com.dravelio.meit.MainTestActivityTest.moveBar;
import static com.dravelio.meit.MainTestActivityTest.next;
import static com.dravelio.meit.MainTestActivityTest.page;
import static com.dravelio.meit.MainTestActivityTest.startTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dravelio.meit.MainTestActivity;
import com.dravelio.meit.MeitTestCase;
import com.dravelio.meit.R;
import com.dravelio.meit.components.CustomViewPager;

import org.junit.Test;

import java.util.Arrays;

/**
 * Leave rules of the question pages beyond the plain walk through a test.
 */
public class StepPagesTest extends MeitTestCase {

	@Test
	public void wrongPairingAnswersTwoOptionsAndSnapsTheOtherLabel() {
		MainTestActivity activity = startTest("1");
		next(activity);
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.pager);
		// Swiping is off, and an unanswered page refuses the pager's own moves.
		assertFalse(pager.isPagingEnabled());
		// Asked straight to go to page 2, the pager is expected to stay on the unanswered page 1.
		pager.setCurrentItem(2);
		assertEquals(1, pager.getCurrentItem());

		View page = page(activity);
		// Dropping label 1 on option 1's image answers the page. Label 2 is then expected to snap
		// onto option 2's image, and the page records the single field p1 with 0.
		drag(page.findViewById(R.id.textTwoOptionsLabel1), page.findViewById(R.id.imageOption1));
		RelativeLayout.LayoutParams other = (RelativeLayout.LayoutParams) page.findViewById(
				R.id.textTwoOptionsLabel2).getLayoutParams();
		assertEquals(R.id.imageOption2, other.getRules()[RelativeLayout.ALIGN_TOP]);
		assertEquals(2, next(activity));
		assertEquals(Arrays.asList("p1:0"), fields(app()));
	}

	@Test
	public void fourBarsCountsBarsAboveZeroNotBarsTouched() {
		MainTestActivity activity = startTest("1");
		next(activity);
		drag(page(activity).findViewById(R.id.textTwoOptionsLabel1), page(activity).findViewById(R.id.imageOption2));
		next(activity);
		page(activity).findViewById(R.id.textViewOptions1).performClick();
		next(activity);
		View page = page(activity);
		// Bars 1 and 2 are raised, then the left key is expected to bring bar 2 back to zero. That
		// makes two bars touched but only one above zero, so next stays on page 3. Once bar 4 is
		// raised, two bars are above zero and page 4 is reached.
		moveBar(page, R.id.barsRow1);
		moveBar(page, R.id.barsRow2);
		SeekBar bar2 = (SeekBar) page.findViewById(R.id.barsRow2).findViewById(R.id.frequency_slider);
		bar2.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		idle();
		assertEquals(3, next(activity));
		moveBar(page, R.id.barsRow4);
		assertEquals(4, next(activity));
	}
}
