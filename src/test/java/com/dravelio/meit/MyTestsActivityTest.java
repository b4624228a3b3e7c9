/*
 * Checks that MyTestsActivity lists the logged-in user's past results, newest first. Each row
 * shows the test image, the time taken, the test's average, the score, and a progress bar tinted
 * by the score. Results are posted to StandInService through MeitServiceClientTest's helpers
 * before the screen is opened from the menu, and the rows are then built straight from the list's
 * adapter.
 */
package com.dravelio.meit;

import static com.dravelio.meit.MeitApplication.ClassificationConfig.ALWAYS;
import static com.dravelio.meit.MeitServiceClientTest.answer;
import static com.dravelio.meit.MeitServiceClientTest.answers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelio.meit.objectmodel.TestAnswers;
import com.dravelio.meit.objectmodel.TestQuestionAnswer.QuestionItem;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.serviceclient.MeitServiceClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import webservice.StandInService;

public class MyTestsActivityTest extends MeitTestCase {

	/**
	 * Posts the user's answers to the test as one answer worth the score, taking the given time.
	 */
	private static void post(UserInfo user, String test, int score, long millis) throws Exception {
		// No scores are passed to answers, so the only answer is the one added next.
		TestAnswers answers = answers(user, test, ALWAYS);
		answers.addAnswer(answer(new QuestionItem(1, -1), score, millis));
		new MeitServiceClient().getResultObj(answers);
	}

	@Test
	public void pastTestsShowDateTimeAverageAndScoreColouredByThresholds() throws Exception {
		UserInfo user = MeitServiceClientTest.logIn(app(), MeitServiceClientTest.signUp("ann", false));
		// The other user's result is not listed but still counts toward test 1's average.
		UserInfo other = MeitServiceClientTest.signUp("bob", false);
		// 3725000 ms is 1 h, 2 min, 5 s. Of the later posts, 65400 ms shows as 1 min, 5 s and 4600
		// ms as 5 s, rounded to whole seconds.
		post(user, "1", 100, 3725000);
		post(other, "1", 80, 1000);
		post(user, "2", 95, 65400);
		post(user, "1", 94, 4600);

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.linearLayoutHow.performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		MyTestsActivity myTests = Robolectric.buildActivity(MyTestsActivity.class, next).setup().get();
		ListView list = myTests.listViewMyTests;
		// The list fills once the results come back from the service, so the test waits for the
		// adapter.
		await(() -> list.getAdapter() != null);

		assertEquals(3, list.getAdapter().getCount());
		// Newest first: test 1 at 94, test 2 at 95, test 1 at 100.
		Object[][] rows = {
				{ R.drawable.testn1, "5 s", "Average: 91.33", "94", R.color.meit_low_score_text_color, 72 },
				{ R.drawable.testn2, "1 min, 5 s", "Average: 95.0", "95", R.color.meit_mean_score_text_color, 73 },
				{ R.drawable.testn1, "1 h, 2 min, 5 s", "Average: 91.33", "100", R.color.meit_high_score_text_color, 77 } };
		// Test 1's average is (100 + 80 + 94) / 3 = 91.33 and test 2's is 95.0. The bar shows the
		// score out of 130, rounded: 94 gives 72, 95 gives 73 and 100 gives 77. Scores of 94, 95
		// and 100 fall in the low, mean and high colours.
		View[] views = new View[rows.length];
		for (int i = 0; i < rows.length; i++) {
			views[i] = list.getAdapter().getView(i, null, list);
		}
		// A recycled row is bound again to its own test.
		views[0] = list.getAdapter().getView(0, views[0], list);
		for (int i = 0; i < rows.length; i++) {
			View row = views[i];
			// Only the day part of the service's stored date, before the space, is shown.
			assertEquals(StandInService.results.get(3 - i).date.split(" ")[0], text(row, R.id.textViewMyTestDate));
			ImageView testNumber = (ImageView) row.findViewById(R.id.imageViewMyTestsTestNumber);
			assertEquals(rows[i][0], shadowOf(testNumber.getDrawable()).getCreatedFromResId());
			assertEquals(rows[i][1], text(row, R.id.textViewMyTestTime));
			assertEquals(rows[i][2], text(row, R.id.textViewMyTestMeanScore));
			assertEquals(rows[i][3], text(row, R.id.textViewMyTestsScore));
			assertEquals(myTests.getResources().getColor((Integer) rows[i][4]),
					((TextView) row.findViewById(R.id.textViewMyTestsScore)).getCurrentTextColor());
			ProgressBar bar = (ProgressBar) row.findViewById(R.id.scoreProgress);
			assertEquals(rows[i][5], bar.getProgress());
			// Each row's bar is filled to its score out of 130, in its score's colour.
			ClipDrawable fill = (ClipDrawable) ((LayerDrawable) bar.getProgressDrawable())
					.findDrawableByLayerId(android.R.id.progress);
			// The fill's level is the progress times 100, so a progress of 72 gives 7200 out of a
			// clip drawable's 10000.
			assertEquals((Integer) rows[i][5] * 100, fill.getLevel());
			assertEquals(new PorterDuffColorFilter(myTests.getResources().getColor((Integer) rows[i][4]),
					PorterDuff.Mode.SRC_ATOP), fill.getDrawable().getColorFilter());
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
