/*
 * Shows the main menu of five tappable option rows and sends each tap to its screen through one
 * shared click listener. On creation and on every resume it reads connectivity and login status
 * from the application object. The classification and run-test rows are enabled only when both
 * hold, and a toast says which condition failed. The other three rows stay usable either way.
 */
package com.dravelio.meit;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MenuActivity extends MeitActivity {

	LinearLayout linearLayoutWhats;
	LinearLayout linearLayoutHow;
	LinearLayout linearLayoutClass;
	LinearLayout linearLayoutSettings;
	LinearLayout linearLayoutTest;

	private OptionClickListener listener = new OptionClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content, so these two
		// calls cannot be swapped.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);

		linearLayoutWhats = (LinearLayout) findViewById(R.id.linearLayoutWhats);
		linearLayoutHow = (LinearLayout) findViewById(R.id.linearLayoutHow);
		linearLayoutClass = (LinearLayout) findViewById(R.id.linearLayoutClass);
		linearLayoutSettings = (LinearLayout) findViewById(R.id.linearLayoutSettings);
		linearLayoutTest = (LinearLayout) findViewById(R.id.linearLayoutTest);

		linearLayoutClass.setOnClickListener(listener);
		linearLayoutTest.setOnClickListener(listener);
		linearLayoutHow.setOnClickListener(listener);
		linearLayoutWhats.setOnClickListener(listener);
		linearLayoutSettings.setOnClickListener(listener);

		setupFonts();
		setupApplicationState();

	}

	private void setupApplicationState() {
		// check application overall state, like connectivity and login
		// status. If not connected, disable buttons and pop up a
		// message
		MeitApplication app = getMeitApplication();
		boolean connected = app.isDeviceConnected();
		boolean logged = app.isLoggedIn();
		// Both conditions must hold; if either is false, the two options that depend on the
		// service are disabled.
		boolean state = connected && logged;
		setClassificationState(state);
		setRunTestState(state);

		if (!state) {
			// When both checks fail, the no-connection message is shown, because connectivity is
			// tested first.
			Toast.makeText(
					this,
					(!connected) ? R.string.error_no_connection
							: R.string.error_no_logged_in, Toast.LENGTH_LONG)
					.show();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on resume so that logging in or reconnecting on another screen re-enables
		// the options when the user comes back.
		setupApplicationState();
	}

	private void setClassificationState(boolean enabled) {
		linearLayoutClass.setEnabled(enabled);
	}

	private void setRunTestState(boolean enabled) {
		linearLayoutTest.setEnabled(enabled);
	}

	private class OptionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// View does not override equals, so this is an identity match against the stored rows;
			// a view that is none of the five is ignored.
			if (v.equals(linearLayoutClass)) {
				startActivity(ClassificationActivity.class, null);
			} else if (v.equals(linearLayoutHow)) {
				startActivity(MyTestsActivity.class, ActionHow);
			} else if (v.equals(linearLayoutTest)) {
				startActivity(LevelsActivity.class, ActionTest);
			} else if (v.equals(linearLayoutWhats)) {
				startActivity(InfoActivity.class, ActionWhats);
			} else if (v.equals(linearLayoutSettings)) {
				startActivity(SettingsActivity.class, null);
			}

		}
	}
}
