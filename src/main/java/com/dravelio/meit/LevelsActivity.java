/*
 * Shows the level buttons and opens the test screen for the level the user picks. All nine buttons
 * share one click listener. It reads the test name from the tapped button's view tag and passes it
 * to the application as the current test. MainTestActivity is launched only when that step
 * succeeds.
 */
package com.dravelio.meit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

public class LevelsActivity extends MeitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// the next line.
		getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_levels);
		setListenerTo(R.id.imageButtonRunTest1);
		setListenerTo(R.id.imageButtonRunTest2);
		setListenerTo(R.id.imageButtonRunTest3);
		setListenerTo(R.id.imageButtonRunTest4);
		setListenerTo(R.id.imageButtonRunTest5);
		setListenerTo(R.id.imageButtonRunTest6);
		setListenerTo(R.id.imageButtonRunTest7);
		setListenerTo(R.id.imageButtonRunTest8);
		setListenerTo(R.id.imageButtonRunTest9);

		setupFonts();
		
	}

	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The test screen opens only when the tag named a test and the application accepted
			// it. Otherwise the user stays on this screen.
			if(setCurrentTestFromViewTag(v)){
				Intent i= new Intent();
				i.setClass(LevelsActivity.this, MainTestActivity.class);
				startActivity(i);
			}
			
		}
	};


	
	private void setListenerTo(int resId) {
		ImageButton imageButtonRunTest = (ImageButton) findViewById(resId);
		imageButtonRunTest.setOnClickListener(listener);
	}
	

	private boolean setCurrentTestFromViewTag(View v) {
		// The tag is cast to String, so a tag of any other type would throw a ClassCastException
		// here.
		String testName= (String) v.getTag();
		
		// A missing or empty tag marks a level that cannot be played yet. The user gets a long
		// toast and no screen opens.
		if (testName==null || testName.isEmpty()) {
			Toast.makeText(this, R.string.activity_levels_test_not_available, Toast.LENGTH_LONG).show();
			return false;
		}
		
		// A rejection by the application is only logged, so the tap gives no visible feedback.
		if (!getMeitApplication().setCurrentTest(testName)) {
			Log.d("MEIT_APP", "setCurrentTest(" + testName + ") returned null");
			return false;
		} else {
			return true;
		}
	}




}
