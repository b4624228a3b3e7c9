/*
 * Robolectric tests that drive the two emotion tests page by page, as a user would, entering
 * through the levels screen and pressing the next button on each page. The static helpers are
 * shared with other tests. testController replays the intent that LevelsActivity starts, next
 * presses the button and then flushes the main looper so the pager has settled, and fields
 * flattens the answers the application has gathered. Each scenario checks which page the pager
 * stays on, which hint toast appears when a page is left unanswered, and which answer fields and
 * page times remain once ResultsActivity is started.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelio.meit.objectmodel.TestQuestionAnswer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainTestActivityTest extends MeitTestCase {

	/** Starts test "1" or "2" through its button on the levels screen, as the user does. */
	public static MainTestActivity startTest(String tag) {
		return testController(tag).get();
	}

	/** As startTest, but gives the controller, e.g. to recreate the activity as a rotation does. */
	public static ActivityController<MainTestActivity> testController(String tag) {
		// The levels screen must be fully set up before its button can be found by tag. The click
		// only records the intent, which is then replayed into MainTestActivity.
		LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class).setup().get();
		levels.getWindow().getDecorView().findViewWithTag(tag).performClick();
		Intent next = shadowOf(levels).getNextStartedActivity();
		return Robolectric.buildActivity(MainTestActivity.class, next).setup();
	}

	public static View page(MainTestActivity activity) {
		return activity.getCurrentStepPageFragment().getView();
	}

	public static void idle() {
		// Posted work such as page changes, toasts and dialog fragments only runs when the paused
		// main looper is idled, so every helper that acts on the UI calls this afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the next button; returns the page shown afterwards. */
	public static int next(MainTestActivity activity) {
		activity.findViewById(R.id.goto_last).performClick();
		idle();
		// When the page is unanswered the pager does not move, so the result equals the page
		// before the press and the latest toast holds that page's hint.
		return activity.mPager.getCurrentItem();
	}

	public static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant. The event is dispatched straight to the
		// view rather than through the activity.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	/** Touches the centre of a cell of the current page's chart. */
	public static void touchChart(MainTestActivity activity, int action, int col, int row) {
		View chart = page(activity).findViewById(R.id.imageViewChart);
		// The chart is split into ten equal columns and cells are taken as square. With a width of
		// 500 a cell is 50, so column 5, row 2 is touched at (275, 125).
		int cell = chart.getWidth() / 10;
		touch(chart, action, col * cell + cell / 2, row * cell + cell / 2);
	}

	/** Drags a label of the two-options page until its corner lies on the target image. */
	public static void drag(View label, View target) {
		int[] from = new int[2];
		int[] to = new int[2];
		label.getLocationOnScreen(from);
		target.getLocationOnScreen(to);
		touch(label, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// The label's place is read before the layout pass its move asks for, so it takes two moves.
		touch(label, MotionEvent.ACTION_MOVE, to[0] + 5, to[1] + 5);
		touch(label, MotionEvent.ACTION_MOVE, to[0] + 5, to[1] + 5);
		touch(label, MotionEvent.ACTION_UP, to[0] + 5, to[1] + 5);
	}

	public static void moveBar(View page, int row) {
		SeekBar bar = (SeekBar) page.findViewById(row).findViewById(R.id.frequency_slider);
		// A single right-arrow key press moves the bar one step, which the page counts as that row
		// having moved.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle();
	}

	/** The answer fields collected so far, as sent (p&lt;n&gt;[-item][suffix]=value). */
	public static List<String> fields(MeitApplication app) {
		List<String> result = new ArrayList<String>();
		// Answers come in the order the pages were left, and each contributes its items in their
		// own order.
		for (TestQuestionAnswer answer : app.getAnswers().getAnswers()) {
			for (TestQuestionAnswer.AnswerItem item : answer.getItems()) {
				result.add(item.toString());
			}
		}
		return result;
	}

	private String toast(int resId) {
		return app().getString(resId);
	}

	@Test
	public void test1AnswersEveryPageInTurnAndOpensResults() {
		// Taken before the test starts, this bounds every page time from above at the end.
		long start = System.currentTimeMillis();
		MainTestActivity activity = startTest("1");
		View help = activity.findViewById(R.id.imageViewInfo);
		assertEquals(View.INVISIBLE, help.getVisibility());
		// The page's info arrow reveals the activity's help image, which starts invisible.
		page(activity).findViewById(R.id.imageViewInfoArrow).performClick();
		idle();
		assertEquals(View.VISIBLE, help.getVisibility());

		// 2opciones: left only once a label lies on an image; option 1 on image 2 is right.
		assertEquals(1, next(activity));
		assertEquals(toast(R.string.two_options_help_string), ShadowToast.getTextOfLatestToast());
		View p = page(activity);
		// Dropping option 1's label on image 2 is the right pairing; without this drop, the next
		// press would stay on page 1.
		drag(p.findViewById(R.id.textTwoOptionsLabel1), p.findViewById(R.id.imageOption2));
		assertEquals(2, next(activity));

		// to4options
		assertEquals(2, next(activity));
		assertEquals(toast(R.string.four_options_help_string), ShadowToast.getTextOfLatestToast());
		// Picking any option unlocks next. The second option view is recorded as p2:1, so options
		// count from zero.
		page(activity).findViewById(R.id.textViewOptions2).performClick();
		assertEquals(3, next(activity));

		// 4barras: two bars must move; the first move shows the help with the refresh image.
		p = page(activity);
		moveBar(p, R.id.barsRow1);
		// The contextual help is a dialog fragment tagged with CTX_INFO_ followed by the fragment
		// class's full name.
		Dialog ctxHelp = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				"CTX_INFO_com.dravelio.meit.fragments.StepFourBarsFragment")).getDialog();
		assertTrue(ctxHelp.isShowing());
		Spanned text = (Spanned) ((TextView) ctxHelp.findViewById(R.id.textViewInfo)).getText();
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The %i% marker in the help string is where the refresh image goes, so the single span
		// starts at the marker's index.
		assertEquals(app().getString(R.string.stepfourbars_ctx_help).indexOf("%i%"), text.getSpanStart(images[0]));
		ctxHelp.findViewById(R.id.buttonOK).performClick();
		idle();
		// With only one bar moved the page is not yet answered, so the pager stays on page 3 and
		// the bars hint is shown.
		assertEquals(3, next(activity));
		assertEquals(toast(R.string.four_bars_help_string), ShadowToast.getTextOfLatestToast());
		moveBar(p, R.id.barsRow2);
		assertEquals(4, next(activity));

		// grafica, the last page: next keeps the test open until the chart is touched, then opens
		// the results.
		next(activity);
		assertEquals(toast(R.string.chart_help_string), ShadowToast.getTextOfLatestToast());
		// Leaving the last page unanswered neither finishes the activity nor starts another one.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Column 5, row 2 of the chart is recorded below as p4-1:5 and p4-2:2.
		touchChart(activity, MotionEvent.ACTION_DOWN, 5, 2);
		next(activity);
		assertEquals(ResultsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The bars page lists its unmoved rows 3 and 4 at 0 before the two moved rows at 1; one
		// key press gives a value of 1.
		assertEquals(Arrays.asList("p1:3", "p2:1", "p3-3:0", "p3-4:0", "p3-1:1", "p3-2:1", "p4-1:5", "p4-2:2"),
				fields(app()));
		// Each page's time runs from entering it to leaving it.
		for (TestQuestionAnswer answer : app().getAnswers().getAnswers()) {
			assertTrue(answer.getTime() >= 0 && answer.getTime() <= System.currentTimeMillis() - start);
		}
	}

	@Test
	public void test2ShowsHelpDialogChartsAndImagesAndOpensResults() {
		MainTestActivity activity = startTest("2");
		// Page 0 adds no answer field, since the fields checked below begin with the chart's p1.
		assertEquals(1, next(activity));

		// The info button shows the test's information step as a dialog that does not page on.
		activity.findViewById(R.id.imageViewInfo).performClick();
		idle();
		// INFO_FRAGMENT is the tag under which the info dialog fragment is added.
		DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("INFO_FRAGMENT");
		Dialog dialog = info.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Your emotional state", ((TextView) dialog.findViewById(R.id.textViewInfoText)).getText().toString());
		dialog.findViewById(R.id.imageViewInfoArrow).performClick();
		dialog.findViewById(R.id.infoDialogButtonOK).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Inside the dialog the arrow must not turn the pager, so page 1 is still shown after both
		// clicks.
		assertEquals(1, activity.mPager.getCurrentItem());

		// grafica2 names the touched cell's label.
		assertEquals(1, next(activity));
		assertEquals(toast(R.string.chart_help_string), ShadowToast.getTextOfLatestToast());
		touchChart(activity, MotionEvent.ACTION_DOWN, 5, 2);
		// Column 5, row 2 is the cell labelled CURIOUS, the same cell recorded as p1-1:5 and
		// p1-2:2.
		assertEquals("CURIOUS", ((TextView) page(activity).findViewById(R.id.textViewEmotion)).getText().toString());
		assertEquals(2, next(activity));

		// grafica3 asks among the touched cell's neighbours once the finger lifts.
		touchChart(activity, MotionEvent.ACTION_DOWN, 5, 2);
		touchChart(activity, MotionEvent.ACTION_UP, 5, 2);
		// Lifting the finger opens the list of choices, and next stays disabled until an item is
		// picked.
		assertFalse(activity.nextButton.isEnabled());
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// The nine items are the 3 by 3 block around the touched cell, read row by row. Item 1 is
		// column 5 of row 1, stored below as p2-1final:5 and p2-2final:1 alongside the touched
		// cell's p2-1:5 and p2-2:2.
		assertArrayEquals(new CharSequence[] { "STARTLED", "SURPRISED", "ENERGIZED", "ALERT", "CURIOUS",
				"EAGER", "TENSE", "INTERESTED", "MOTIVATED" }, shadowOf(choices).getItems());
		shadowOf(choices).clickOnItem(1);
		idle();
		assertTrue(activity.nextButton.isEnabled());
		assertEquals(3, next(activity));

		// 4fotos: the shown image is the answer.
		page(activity).findViewById(R.id.goto_next).performClick();
		idle();
		// 4fotos is the last page, so this press starts ResultsActivity.
		next(activity);
		assertEquals(ResultsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList("p1-1:5", "p1-2:2", "p2-1:5", "p2-2:2", "p2-1final:5", "p2-2final:1", "p3:1"),
				fields(app()));
	}

	@Test
	public void infoDialogStaysADialogAfterRotation() {
		ActivityController<MainTestActivity> controller = testController("2");
		next(controller.get());
		controller.get().findViewById(R.id.imageViewInfo).performClick();
		idle();
		// recreate destroys the activity and builds a new one from its saved state, as a rotation
		// does, and the fragment manager restores the info fragment.
		MainTestActivity activity = controller.recreate().get();
		idle();
		Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("INFO_FRAGMENT")).getDialog();
		// A visible OK button means the restored fragment still shows the info step as a dialog.
		// Its arrow must then still leave the pager on page 1.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.infoDialogButtonOK).getVisibility());
		dialog.findViewById(R.id.imageViewInfoArrow).performClick();
		idle();
		assertEquals(1, activity.mPager.getCurrentItem());
	}

	@Test
	public void pageTimeCountsOnceWhenTheTestGoesToTheBackground() throws Exception {
		ActivityController<MainTestActivity> controller = testController("2");
		MainTestActivity activity = controller.get();
		long start = System.currentTimeMillis();
		next(activity);
		// This 300 ms pause on the chart page is the lower bound the recorded page time must keep.
		Thread.sleep(300);
		// Home key and back: the state is saved, the same page goes on.
		controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
		touchChart(activity, MotionEvent.ACTION_DOWN, 5, 2);
		next(activity);
		long time = app().getAnswers().getAnswers().get(0).getTime();
		// The lower bound fails if the pause and resume restart the page clock. The upper bound
		// fails if the time before the pause is counted twice.
		assertTrue(time >= 300 && time <= System.currentTimeMillis() - start);
	}
}
