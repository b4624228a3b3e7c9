package com.dravelio.meit.wizard;

import android.app.Application;
import android.os.Bundle;

import com.dravelio.meit.components.MeitWizardPage;
import com.dravelio.meit.components.Wizard;
import com.dravelio.meit.fragments.StepInformationFragment;
import com.dravelio.meit.objectmodel.InformationTestStep;
import com.dravelio.meit.util.Constants;

/**
 * Wizard page showing an information step. It has no answer and is passed as help info to the
 * question pages that follow it.
 */
public class StepInformationPage extends MeitWizardPage{

	/**
	 * @param wizard
	 * @param app
	 * @param position The position of the page in the wizard
	 * @param testStep The step displayed by the page
	 * @param helpInfo Help info for the page
	 */
	public StepInformationPage(Wizard wizard, Application app, int position,
			InformationTestStep testStep, Object helpInfo) {
		super(wizard, app, position, helpInfo);
		this.step = testStep;
	}

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.WizardPage#getPageFragment()
	 */
	@Override
	public Object getPageFragment() {
		StepInformationFragment result = (StepInformationFragment) getFragment();
		
		if (result == null){
			result = new StepInformationFragment();

			// Besides the step data, the fragment receives this page's position in the wizard
			// under PAGE_ORDER.
			Bundle args = getStepBundle(step.getTestStep());
			args.putInt(Constants.PAGE_ORDER, position);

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

	

}
