/*
 * Shows the score of a just-finished test. On first creation it takes the prepared answers from
 * the application and sends them asynchronously. On success it stores the returned result,
 * switches to the result view and, when configured to ask, offers to list the test in the
 * classification. The result is kept in the instance state, so a recreated activity shows it
 * without sending the answers again. Sharing opens a Facebook feed dialog and is enabled only when
 * the device is connected and the session manager is the Facebook one.
 */
package com.dravelio.meit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.TestAnswers;
import com.dravelio.meit.objectmodel.TestResult;
import com.dravelio.meit.objectmodel.UserData;
import com.dravelio.meit.serviceclient.AsyncResult;
import com.dravelio.meit.util.FlurryUtils;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;

public class ResultsActivity extends MeitActivity {

	/**
	 * Bundle key for the parcelled result; the three strings below are passed unchanged as the
	 * feed dialog's link, picture and name.
	 */
	private static String RESULT_KEY = "RESULT_KEY";
	private static String link = "http://www.sample-vendor.example/";
	private static String picture = "http://sample-vendor.example/apps/meit/MEIT.png";
	private static String name = "MEIT - Mobile Emotional Intelligence Test";

	TextView textViewResultsTitle;
	TextView textViewResultsScore;
	TextView textViewResultsParagraph1;
	TextView textViewResultParagraph3;
	TextView textViewResultsParagraph2;
	Button buttonResultsHome;
	Button buttonResultsShare;
	TextView textViewEmotionnalSite;

	ViewSwitcher viewSwitcherResults;
	LinearLayout linearLayoutButtons;

	/**
	 * Stays null until the server answers or the state is restored; the share action, the dialog
	 * listener and the state saving all check it.
	 */
	TestResult result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_results);
		fillComponents();

		if (savedInstanceState == null) {
			// Test is already completed. We have the answers only, so they
			// have to be sent to get the result
			final MeitApplication application = getMeitApplication();
			try {
				TestAnswers answers = application.getPreparedAnswers(); // may
																		// fail
				AsyncResult<TestResult> asyncResult = new AsyncResult<TestResult>(
						null) {

					@Override
					public void onFailure(Exception ex) {
						// A null exception is ignored; otherwise the error goes to the
						// application's handler and is also shown as a long toast.
						if (ex != null) {
							String message = ex.getMessage();
							if (message == null) {
								message = ex.getClass().getName();
							}
							Log.d("ERROR_SENDING_RESULTS", message);
							application.handleError(ex);
							Toast toast = Toast.makeText(ResultsActivity.this,
									message, Toast.LENGTH_LONG);
							toast.show();
						}
					}

					@Override
					public void onSuccess(TestResult result) {
						ResultsActivity.this.result = result;
						setupTestResult(result);
						// Asked only after the result exists, because a yes answer needs the
						// result's test id.
						askForPublishPermission();
					}
				};
				application.getTestResultAsync(asyncResult, answers);
			} catch (Exception e) {
				// If preparing the answers throws, there is nothing to send, so the user is
				// returned to the menu.
				application.handleError(e);
				gotoMenuActivityInternal();
			}
		} else {
			// No request is sent again on recreation; if no result was saved, the switcher stays
			// on its first view.
			loadState(savedInstanceState);
		}
		setupFonts();

	}

	private void setupTestResult(TestResult result) {
		// In this method we need the state to be loaded
		viewSwitcherResults.showNext();
		String score = Integer.toString(result.getScore());
		textViewResultsScore.setText(score);
		MeitApplication application = getMeitApplication();
		// Both conditions are needed, because the feed dialog uses a Facebook session that only
		// this session manager supplies.
		if (application.isDeviceConnected()
				&& application.getSessionManager() instanceof MeitSessionManager.FacebookSessionManager) {
			buttonResultsShare.setEnabled(true);
		}

	}

	private void loadState(Bundle savedInstanceState) {
		result = savedInstanceState.getParcelable(RESULT_KEY);
		if (result != null) {
			setupTestResult(result);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The result is saved only once it has arrived.
		if (result != null) {
			outState.putParcelable(RESULT_KEY, result);
			Log.d("MEIT_APP", "Saving activity result state.");
		}
	}

	private void askForPublishPermission() {
		MeitApplication application = getMeitApplication();
		// With any other configuration no dialog is shown, so nothing here changes the
		// classification.
		if (application.getClassificationConfig().equals(
				MeitApplication.ClassificationConfig.ASK_ME)) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			AlertDialog dlg = b
					.setTitle(R.string.results_activity_appear_class_result_title)
					.setMessage(
							R.string.results_activity_appear_class_result_message)
					.setNegativeButton(
							R.string.results_activity_appear_class_result_no,
							dialogListener)
					.setPositiveButton(
							R.string.results_activity_appear_class_result_yes,
							dialogListener).create();
			dlg.show();

		}
	}

	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both dialog buttons share this listener; only the positive one acts, while the
			// negative just dismisses the dialog.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				if (result != null) {
					String testId = result.getTestId();
					MeitApplication app = getMeitApplication();
					app.setAppearInClassification(testId);
				}
			}

		}

	};

	private void fillComponents() {
		textViewResultsTitle = (TextView) findViewById(R.id.textViewResultsTitle);
		textViewResultsScore = (TextView) findViewById(R.id.textViewResultsScore);
		textViewResultsParagraph1 = (TextView) findViewById(R.id.textViewResultsParagraph1);
		buttonResultsHome = (Button) findViewById(R.id.buttonResultsHome);
		buttonResultsShare = (Button) findViewById(R.id.buttonResultsShare);
		// Stays disabled until setupTestResult finds a connection and a Facebook session manager.
		buttonResultsShare.setEnabled(false); // default disabled
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.equals(buttonResultsHome)) {
					Intent goHomeIntent = new Intent(ResultsActivity.this,
							MenuActivity.class);
					// CLEAR_TOP finishes the activities above an existing menu instance in the
					// task, instead of stacking a new menu on top.
					goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ResultsActivity.this.startActivity(goHomeIntent);
				} else if (v.equals(buttonResultsShare)) {
					doShare();
				}
			}
		};

		viewSwitcherResults = (ViewSwitcher) findViewById(R.id.viewSwitcherResults);
		// Zero is shown until the real score arrives.
		textViewResultsScore.setText(Integer.toString(0));

		buttonResultsHome.setOnClickListener(listener);
		buttonResultsShare.setOnClickListener(listener);

		textViewEmotionnalSite = (TextView) findViewById(R.id.textViewEmotionnalSite);
		textViewEmotionnalSite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(FlurryUtils.FLURRY_EVENT_VISIT_WEBSITE);
				navigateToDraveLio();
			}
		});

	}

	private void doShare() {
		if (result != null)
			facebookFeedDialog(result);
	}

	private String getCaptionQuestion() {
		UserData userData = ((MeitApplication) getApplication())
				.getCurrentUserData();
		// Uses a fixed name in place of the user's full name when the application has no user
		// data.
		return getString(R.string.ShareFacebookTitle,
				userData != null ? userData.getFullName() : "your friend");
	}

	private String getDescription() {
		return getString(R.string.ShareFacebookDescription,
				Integer.toString(result.getScore()));
	}

	private void facebookFeedDialog(final TestResult result) {
		Bundle params = new Bundle();

		params.putString("name", name);
		params.putString("caption", getCaptionQuestion());
		params.putString("description", getDescription());
		params.putString("link", link);
		params.putString("picture", picture);

		// Prefers the SDK's active session. Only when there is none and the app uses the Facebook
		// manager is a session taken from that manager; otherwise null is passed to the builder.
		Session fbSession = Session.getActiveSession();
		if (fbSession == null
				&& getMeitApplication().getSessionManager() instanceof MeitSessionManager.FacebookSessionManager) {

			MeitSessionManager.FacebookSessionManager fbManager = (MeitSessionManager.FacebookSessionManager) getMeitApplication()
					.getSessionManager();
			fbSession = fbManager.getFacebookSession(false);
		}

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				fbSession, params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// The confirmation toast and the analytics event happen only when the
						// dialog ends without error and returns a post id.
						if (error == null) {
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(
										ResultsActivity.this,
										getResources()
												.getString(
														R.string.results_activity_story_published),
										Toast.LENGTH_SHORT).show();

								FlurryAgent
										.logEvent(FlurryUtils.FLURRY_EVENT_SHARE_IN_FB);
							}
						}
					}
				}).build();
		feedDialog.show();
	}

}
