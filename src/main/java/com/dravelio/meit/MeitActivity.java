/*
 * Base activity for the app's screens. It removes the title bar, applies the app font to a
 * laid-out screen and gives access to MeitApplication. It also has helpers to start another screen
 * or open the app's website in a browser. Each screen opens a Flurry analytics session in onStart
 * and ends it in onStop.
 */
package com.dravelio.meit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;

import com.dravelio.meit.util.FlurryUtils;
import com.flurry.android.FlurryAgent;

public class MeitActivity extends FragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Requested before super.onCreate, so the feature is already set when a subclass calls
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	public void setupFonts(){
		// Starts from the content root, so the font reaches everything the layout added. Call it
		// only after setContentView.
		ViewGroup vgroup=(ViewGroup)findViewById(android.R.id.content);
		MeitApplication.setAppFont(vgroup);
	}
	
	/**
	 * Action strings that subclasses can put on an Intent to tell the started screen what to show.
	 */
	public static String ActionHow="HOW_ACTION";
	
	public static String ActionImportance="IMPORTANCE_ACTION";

	public static String ActionTest= "TEST_ACTION";
	
	public static String ActionClass= "CLASS_ACTION";
	
	public static String ActionWhats= "WHATS_ACTION";
	
	public static String INFO_ACTION_KEY="INFO_ACTION_KEY";
	
	public MeitApplication getMeitApplication(){
		// Assumes the manifest names MeitApplication as the application class; otherwise this cast
		// throws.
		return  (MeitApplication) getApplication();
	}
	
	protected void startActivity(Class<? extends Activity> clazz, String action) {
		Intent i= new Intent();
		// A null action leaves the intent with only its target class.
		if (action!=null){
			i.setAction(action);
		}
		i.setClass(this, clazz);
		startActivity(i);
	}
	
	protected void gotoMenuActivityInternal(){
		startActivity(MenuActivity.class, null);
	}
	
	public void navigateToDraveLio() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MeitApplication.EMOTIONAL_WEBSITE));
		startActivity(browserIntent);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Each onStart is paired with the onEndSession call in onStop.
	    FlurryAgent.onStartSession(this, FlurryUtils.FLURRY_KEY);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
}
