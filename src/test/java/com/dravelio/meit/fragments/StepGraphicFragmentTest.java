/*
 * Drives test 2 through the wizard helpers to its chart pages, touching the chart and reading the
 * selected cell, its label and the answer fields the application records. Touch coordinates map to
 * a 10 by 10 grid with row 0 at the top and column 9 at the right. On the second page lifting the
 * finger opens a dialog of neighbouring labels. Each label maps back to one cell, and the choice
 * or its cancellation decides what is stored.
 */
package com.dravelio.meit.fragments;

import static com.dravelio.meit.MainTestActivityTest.fields;
import static com.dravelio.meit.MainTestActivityTest.idle;
import static com.dravelio.meit.MainTestActivityTest.next;
import static com.dravelio.meit.MainTestActivityTest.page;
import static com.dravelio.meit.MainTestActivityTest.startTest;
import static com.dravelio.meit.MainTestActivityTest.testController;
import static com.dravelio.meit.MainTestActivityTest.touch;
import static com.dravelio.meit.MainTestActivityTest.touchChart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravelio.meit.MainTestActivity;
import com.dravelio.meit.MeitTestCase;
import com.dravelio.meit.R;
import com.dravelio.meit.components.StateSelector;
import com.dravelio.meit.objectmodel.LabelsDefinition;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The chart pages: which cell a touch gives, which label a cell gives, and the neighbour choices.
 */
public class StepGraphicFragmentTest extends MeitTestCase {

	@Test
	public void chartStartsAtDefaultCellAndIgnoresTouchesOffTheGrid() {
		MainTestActivity activity = startTest("2");
		// The first next moves onto the chart page.
		next(activity);
		View page = page(activity);
		StateSelector selector = (StateSelector) page.findViewById(R.id.selectorComponent);
		// Entering the page puts the thumb on the lowest, leftmost cell without answering.
		assertEquals(0, selector.getCurrentCol());
		assertEquals(9, selector.getCurrentRow());
		assertEquals(1, selector.getHorizontalProgressBar().getProgress());
		assertEquals(1, selector.getVerticalProgressBar().getProgress());
		// The default cell is not an answer, so next is expected to give 1 here.
		assertEquals(1, next(activity));

		// Row 0 is the highest activation, column 9 the highest sensation.
		View chart = page.findViewById(R.id.imageViewChart);
		// One pixel inside the right edge at the top: column 9, row 0, both bars at 10.
		touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 0);
		TextView emotion = (TextView) page.findViewById(R.id.textViewEmotion);
		assertEquals("ECSTATIC", emotion.getText().toString());
		assertEquals(10, selector.getHorizontalProgressBar().getProgress());
		assertEquals(10, selector.getVerticalProgressBar().getProgress());
		// Dragging past the chart's edge keeps the last cell.
		touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() + 5, 0);
		assertEquals(9, selector.getCurrentCol());
		assertEquals("ECSTATIC", emotion.getText().toString());
	}

	@Test
	public void neighbourChoicesStopAtTheGridEdgesAndMapBackToTheirCells() {
		LabelsDefinition labels = app().getLabelsDefinition();
		StepGraphicFragment.ChoicesDialogFragment dialog = new StepGraphicFragment.ChoicesDialogFragment();
		dialog.setLabelsDefinition(labels);
		// A corner cell gives itself and its three neighbours, 4 labels.
		dialog.setIndexes(0, 0);
		assertEquals(Arrays.asList("TERRIFIED", "FURIOUS", "HORRIFIED", "LIVID"), dialog.getChoices());
		dialog.setIndexes(9, 9);
		assertEquals(Arrays.asList("RELAXED", "SERENE", "SOOTHED", "BLISSFUL"), dialog.getChoices());
		// An edge cell gives a 3 by 2 block, 6 labels; an inner cell gives 9, as the rotation test
		// shows.
		dialog.setIndexes(4, 0);
		assertEquals(6, dialog.getChoices().size());

		// A picked (upper-cased) label goes back to its own cell, so no label may repeat.
		for (int pos = 0; pos < 100; pos++) {
			assertEquals(pos, labels.getLabelPosition(labels.getLabelAt(pos).toUpperCase()));
		}
		// The lower-case label's position gives row 1 and column 5.
		assertEquals(1, StepGraphicFragment.getPositionRow(labels.getLabelPosition("surprised")));
		assertEquals(5, StepGraphicFragment.getPositionColumn(labels.getLabelPosition("surprised")));
		// An unknown label gives 100, one past the last of the 100 cells.
		assertEquals(100, labels.getLabelPosition("nowhere"));
	}

	@Test
	public void cancellingTheNeighbourChoiceKeepsTheTouchedCellAndFreesNextButton() {
		MainTestActivity activity = startTest("2");
		next(activity);
		// On the first page (5, 2) is recorded as p1-1:5 and p1-2:2.
		touchChart(activity, MotionEvent.ACTION_DOWN, 5, 2);
		next(activity);
		View nextButton = activity.findViewById(R.id.goto_last);
		// Lifting at (3, 7) opens the choices, and next stays disabled until the dialog closes.
		touchChart(activity, MotionEvent.ACTION_UP, 3, 7);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(nextButton.isEnabled());
		// The back key cancels the dialog.
		touchChart(activity, MotionEvent.ACTION_UP, 4, 6);
		assertFalse(nextButton.isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue(nextButton.isEnabled());
		// The stored second-page answer is the last touch, 4 and 6, not a choice from the
		// cancelled dialogs.
		assertEquals(3, next(activity));
		assertEquals(Arrays.asList("p1-1:5", "p1-2:2", "p2-1:4", "p2-2:6"), fields(app()));
	}

	@Test
	public void neighbourChoicesOutliveRotationAndStillAnswer() {
		ActivityController<MainTestActivity> controller = testController("2");
		next(controller.get());
		// After this touch the chart's help dialog, found by its tag, is dismissed before moving
		// on.
		touchChart(controller.get(), MotionEvent.ACTION_DOWN, 5, 2);
		((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(
				"CTX_INFO_" + StepGraphicFragment.class.getName())).dismiss();
		next(controller.get());
		touchChart(controller.get(), MotionEvent.ACTION_UP, 5, 2);
		// Recreating the activity must restore the open choices dialog.
		MainTestActivity activity = controller.recreate().get();
		idle();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Nine items, because (5, 2) is an inner cell.
		assertEquals(9, shadowOf(choices).getItems().length);
		shadowOf(choices).clickOnItem(1);
		idle();
		assertEquals(3, next(activity));
		// Item 1 stores 5 and 1 as the final answer, one less than the touched 2 in the second
		// field.
		assertTrue(fields(app()).containsAll(Arrays.asList("p2-1final:5", "p2-2final:1")));
	}
}
