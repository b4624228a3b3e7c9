/*
 * Base activity that removes the window title, applies the app font on request, and provides
 * shortcuts to the application object and to activity navigation.
 */
package com.dravelio.meit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;

public class MeitFragmentActivity extends FragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Call after setContentView, since it walks the views already under the content root.
	 */
	public void setupFonts(){
		ViewGroup vgroup = (ViewGroup) findViewById(android.R.id.content);
		MeitApplication.setAppFont(vgroup);		
	}
	
	public MeitApplication getMeitApplication(){
		return (MeitApplication) getApplication();
	}
	
	/**
	 * Builds an explicit intent for the given class, adding the action only when it is non-null.
	 */
	protected void startActivity(Class<? extends Activity> activityClass, String action){
		Intent intent = new Intent();
		if (action != null) {
			intent.setAction(action);
		}		
		intent.setClass(this, activityClass);
		startActivity(intent);
	}
	
	public void gotoMenuActivity() {
		startActivity(MenuActivity.class, null);
	}

}
