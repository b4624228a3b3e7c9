/*
 * Wizard page for a chart test step, backed by a StepGraphicFragment built on first request from
 * the step's bundle. Leaving requires the answer to hold at least two items, otherwise a help
 * toast is shown and the page stays. On entry the fragment's selector position is initialised
 * before the base class runs its entry logic.
 */
package com.dravelio.meit.wizard;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.dravelio.meit.R;
import com.dravelio.meit.components.MeitWizardPage;
import com.dravelio.meit.components.Wizard;
import com.dravelio.meit.fragments.StepGraphicFragment;
import com.dravelio.meit.objectmodel.ChartTestStep;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;

public class StepGraphicPage extends MeitWizardPage {

	/**
	 * @param wizard
	 * @param app
	 * @param position The position of the page in the wizard
	 * @param testStep The step displayed by the page
	 * @param helpInfo Help info for the page
	 */
	public StepGraphicPage(Wizard wizard, Application app, int position,
			ChartTestStep testStep, Object helpInfo) {
		super(wizard, app, position, helpInfo);
		step = testStep;
	}

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.WizardPage#getPageFragment()
	 */
	@Override
	public Object getPageFragment() {
		StepGraphicFragment result = (StepGraphicFragment) getFragment();
		
		if (result == null){
			result = new StepGraphicFragment();
			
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

		StepGraphicFragment fragment = null;
		
		if (getFragment() != null) {
			fragment = ((StepGraphicFragment) getFragment());
			TestQuestionAnswer ansObj = fragment.getQuestionAnswer();

			// Without a fragment or with a null answer, canLeave returns true; an answer with one
			// item or none shows the toast and returns false.
			if (ansObj != null){
				if (ansObj.getItems().size() < 2){					
					Toast toast = Toast.makeText(fragment.getActivity(), R.string.chart_help_string, Toast.LENGTH_LONG);
					toast.show();
					result = false;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void onEnterPage() {
		// getPageFragment creates the fragment when none exists, so this works even if the page is
		// entered before the fragment was requested.
		StepGraphicFragment target = (StepGraphicFragment) getPageFragment();
		target.initSelectorPosition();
		
		super.onEnterPage();
	}


}
