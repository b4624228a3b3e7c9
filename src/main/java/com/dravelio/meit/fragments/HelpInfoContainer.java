package com.dravelio.meit.fragments;

import android.support.v4.app.Fragment;

/**
 * This interface has to be implemented by fragments that can provide help information
 */
public interface HelpInfoContainer {

	/**
	 * Help info is a plain Object. Implementers decide which types become a fragment.
	 */
	public boolean hasHelpInfo();

	public Fragment getHelpInfoFragment();

	public void setHelpInfoFragment(Fragment infoFragment);

	/**
	 * Sets the Help Information Object to be used when creating the Help Info Fragment
	 */
	public void setHelpInfo(Object helpInfo);
	
	public Object getHelpInfo();
}
