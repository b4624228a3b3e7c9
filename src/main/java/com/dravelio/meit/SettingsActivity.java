/*
 * Wires the settings screen's three controls in onCreate. The home button finishes the activity.
 * The classification label starts ClassSettingsActivity through MeitActivity's two-argument
 * startActivity. The logout label calls logOut.
 */
package com.dravelio.meit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings screen: opens the classification settings or logs the user out.
 */
public class SettingsActivity extends MeitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		LinearLayout btnHome = (LinearLayout) findViewById(R.id.buttonSettingsHome);
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes only this screen, so the activity below it shows again.
				finish();
			}
		});

		TextView textViewSettingsClass = (TextView) findViewById(R.id.textViewSettingsClass);
		textViewSettingsClass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays on the back stack, so the classification settings' back button returns
				// here.
				startActivity(ClassSettingsActivity.class, null);
			}
		});

		TextView textViewSettingsLogout = (TextView) findViewById(R.id.textViewSettingsLogout);
		textViewSettingsLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logOut();
			}
		});

		// Runs after setContentView, so the layout's views are in place.
		setupFonts();
	}

	/**
	 * Clears the stored user and opens the login screen in a new task, so no screen of the
	 * logged-out user stays below it.
	 */
	private void logOut() {
		// The application drops the user before any login screen is started.
		getMeitApplication().logOut();
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(loginIntent);
		finish();
	}
}
