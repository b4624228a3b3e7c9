package com.dravelio.meit.fragments;

import android.support.v4.app.Fragment;

/**
 * This interface was created to identified activities that have a main ViewPager
 */
public interface MainPagerActivity {
	
	/**
	 * Called when we want to retrieve a fragment representing the current step page
	 */
	public Fragment getCurrentStepPageFragment();

}
