package com.dravelio.meit.wizard;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.dravelio.meit.R;
import com.dravelio.meit.components.MeitWizardPage;
import com.dravelio.meit.components.Wizard;
import com.dravelio.meit.fragments.StepTwoOptionsFragment;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.dravelio.meit.objectmodel.TwoChoiceTestStep;

/**
 * Wizard page for a two-choice step. The page may only be left with exactly one choice made.
 */
public class StepTwoChoicesPage extends MeitWizardPage {

	/**
	 * @param wizard
	 * @param app
	 * @param position The position of the page in the wizard
	 * @param testStep The step displayed by the page
	 * @param helpInfo Help info for the page
	 */
	public StepTwoChoicesPage(Wizard wizard, Application app, int position,
			TwoChoiceTestStep testStep, Object helpInfo) {
		super(wizard, app, position, helpInfo);
		step = testStep;
	}

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.WizardPage#getPageFragment()
	 */
	@Override
	public Object getPageFragment() {
		// The fragment is built once and cached, so its arguments are set only on the first call.
		StepTwoOptionsFragment result = (StepTwoOptionsFragment) getFragment();
		
		if (result == null){
			result = new StepTwoOptionsFragment();
			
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
		boolean result = true;

		StepTwoOptionsFragment fragment = null;
		
		if (getFragment() != null) {
			fragment = ((StepTwoOptionsFragment) getFragment());
			TestQuestionAnswer ansObj = fragment.getQuestionAnswer();

			// With no fragment or no answer, leaving is allowed. Any count other than one blocks
			// it and shows the help toast.
			if (ansObj != null){
				if (ansObj.getItems().size() != 1){					
					Toast toast = Toast.makeText(fragment.getActivity(), R.string.two_options_help_string, Toast.LENGTH_LONG);
					toast.show();
					result = false;
				}
			}
		}
		
		return result;
	}

}
