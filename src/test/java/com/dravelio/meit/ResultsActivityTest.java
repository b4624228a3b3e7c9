package com.dravelio.meit;

import static com.dravelio.meit.MeitServiceClientTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dravelio.meit.MeitApplication.ClassificationConfig;
import com.dravelio.meit.objectmodel.Classification;
import com.dravelio.meit.objectmodel.TestQuestionAnswer.QuestionItem;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.serviceclient.MeitServiceClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import webservice.StandInService;

public class ResultsActivityTest extends MeitTestCase {

	/**
	 * Prepares the answers to test 1 as the test pages leave them and opens the results as the
	 * wizard's last page does.
	 */
	private ResultsActivity openResults(int first, int second) {
		// Resetting before adding matters when a test opens results twice: without it the second
		// screen would total four answers, so 70 and 50 would give 225 instead of 120.
		app().setCurrentTest("1");
		app().resetAnswers();
		app().addAnswer(answer(new QuestionItem(1, -1), first, 2500));
		app().addAnswer(answer(new QuestionItem(2, 0), second, 1500));
		// setup takes the screen through its start-up, after which the score is filled in
		// asynchronously, hence awaitScore.
		return Robolectric.buildActivity(ResultsActivity.class,
				new Intent().setClass(app(), ResultsActivity.class)).setup().get();
	}

	private void awaitScore(ResultsActivity results) {
		// The score view reads "0" until a post succeeds and a failed post leaves it at "0", so
		// callers use this wait only where the post is expected to succeed.
		await(() -> !results.textViewResultsScore.getText().toString().equals("0"));
	}

	@Test
	public void answersArePostedAndTheScoreShownWithHomeAndWebsiteLinks() throws Exception {
		// Nothing stored: the first result after a start goes out in the default mode, ALWAYS.
		UserInfo user = MeitServiceClientTest.logIn(app(), MeitServiceClientTest.signUp("ann", false));
		ResultsActivity results = openResults(60, 45);
		awaitScore(results);

		// 105 is 60 plus 45; the expected time of 4.0 below is the answers' 2500 and 1500 summed,
		// 4000, over 1000.
		assertEquals("105", results.textViewResultsScore.getText().toString());
		StandInService.Result posted = StandInService.results.get(0);
		assertEquals(user.getSocialId(), posted.socialId);
		assertEquals("1", posted.nTest);
		assertEquals(4.0, posted.time, 0);
		// In the default mode the result is posted to appear, so the ranking holds it and no
		// question dialog is shown.
		assertTrue(posted.appear);
		assertEquals(1, new MeitServiceClient().getClassificationForTestObjs("1").size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Sharing stays disabled for a user who signed up in the app; the Facebook test sees it
		// enabled.
		assertFalse(results.buttonResultsShare.isEnabled());

		results.buttonResultsHome.performClick();
		Intent home = shadowOf(results).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
		// Comparing the whole flag set means the menu is started with CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

		results.textViewEmotionnalSite.performClick();
		Intent site = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(MeitApplication.EMOTIONAL_WEBSITE, site.getDataString());
	}

	@Test
	public void askMeModeAsksAndOnlyYesPutsTheResultInTheRanking() throws Exception {
		MeitServiceClientTest.logIn(app(), MeitServiceClientTest.signUp("ann", false));
		app().setClassificationConfig(ClassificationConfig.ASK_ME);

		// The first dialog is answered No and the second Yes; each open resets the answers, so the
		// scores are 105 and 120.
		awaitScore(openResults(60, 45));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitScore(openResults(70, 50));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The Yes reply takes effect asynchronously, so the test waits until the second stored
		// result is marked to appear.
		await(() -> StandInService.results.get(1).appear);

		assertFalse(StandInService.results.get(0).appear);
		List<Classification> ranking = new MeitServiceClient().getClassificationForTestObjs("1");
		// Only the result answered Yes ranks: one row, scored 70 plus 50.
		assertEquals(1, ranking.size());
		assertEquals(120, ranking.get(0).getScore());
	}

	@Test
	public void shareOnFacebookPublishesTheScoreWithAnOpenSession() {
		MeitServiceClientTest.logInWithFacebook(this, "fb1", "Fay Lee");
		// NEVER mode keeps the ranking question away, so the latest dialog after the click is the
		// share feed.
		app().setClassificationConfig(ClassificationConfig.NEVER);
		ResultsActivity results = openResults(60, 45);
		awaitScore(results);
		assertTrue(results.buttonResultsShare.isEnabled());

		results.buttonResultsShare.performClick();
		AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(feed).getMessage().toString();
		// The feed message carries the user's display name in the title and the score, 105, in the
		// description.
		assertTrue(message.contains(results.getString(R.string.ShareFacebookTitle, "Fay Lee")));
		assertTrue(message.contains(results.getString(R.string.ShareFacebookDescription, "105")));
		feed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Publishing finishes asynchronously, and the toast appears once it has.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(results.getString(R.string.results_activity_story_published),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noTestGoesBackToTheMenuAndAFailedPostShowsItsMessage() throws Exception {
		// Built before any current test is set, the screen sends the user straight back to the
		// menu.
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		assertEquals(MenuActivity.class.getName(),
				shadowOf(results).getNextStartedActivity().getComponent().getClassName());

		MeitServiceClientTest.logIn(app(), MeitServiceClientTest.signUp("ann", false));
		StandInService.stop();
		results = openResults(60, 45);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(results).getNextStartedActivity());
		assertEquals("0", results.textViewResultsScore.getText().toString());
		assertTrue(StandInService.results.isEmpty());
	}
}
