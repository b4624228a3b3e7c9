package com.dravelio.meit.wizard;

import android.app.Application;
import android.os.Bundle;

import com.dravelio.meit.components.MeitWizardPage;
import com.dravelio.meit.components.Wizard;
import com.dravelio.meit.fragments.StepFourImagesFragment;
import com.dravelio.meit.objectmodel.FourImagesTestStep;

/**
 * Wizard page for a four-image step. No answer is required to leave it.
 */
public class StepFourImagesPage extends MeitWizardPage {

	/**
	 * @param wizard
	 * @param app
	 * @param position The position of the page in the wizard
	 * @param testStep The step displayed by the page
	 * @param helpInfo Help info for the page
	 */
	public StepFourImagesPage(Wizard wizard, Application app, int position,
			FourImagesTestStep testStep, Object helpInfo) {
		super(wizard, app, position, helpInfo);
		step = testStep;
	}

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.WizardPage#getPageFragment()
	 */
	@Override
	public Object getPageFragment() {
		// The fragment is built once and cached, so its arguments are set only on the first call.
		StepFourImagesFragment result = (StepFourImagesFragment) getFragment();
		
		if (result == null){
			result = new StepFourImagesFragment();
			
			Bundle args = getStepBundle(step.getTestStep());

			result.setArguments(args);

			setFragment(result);
		}
		
		return result;
	}
	

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.WizardPage#getPageTitle()
	 */
	@Override
	public String getPageTitle() {
		return null;
	}

	

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.WizardPage#canLeave()
	 */
	@Override
	public boolean canLeave() {
		// Leaving is never blocked on this page, whatever was selected.
		return true;
	}

}
