/*
 * Wizard page that shows a four-bars test step in a StepFourBarsFragment. The fragment is built on
 * first request from the step's bundle and kept on the page. canLeave blocks navigation with a
 * help toast until at least two bars hold a positive value, and entering the page starts the
 * fragment's animation before the base class's own entry handling.
 */
package com.dravelio.meit.wizard;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.dravelio.meit.R;
import com.dravelio.meit.components.MeitWizardPage;
import com.dravelio.meit.components.Wizard;
import com.dravelio.meit.fragments.StepFourBarsFragment;
import com.dravelio.meit.objectmodel.FourBarsTestStep;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;

public class StepFourBarsPage extends MeitWizardPage {

	/**
	 * @param wizard
	 * @param app
	 * @param position The position of the page in the wizard
	 * @param testStep The step displayed by the page
	 * @param helpInfo Help info for the page
	 */
	public StepFourBarsPage(Wizard wizard, Application app, int position,
			FourBarsTestStep testStep, Object helpInfo) {
		super(wizard, app, position, helpInfo);
		step = testStep;
	}

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.WizardPage#getPageFragment()
	 */
	@Override
	public Object getPageFragment() {
		StepFourBarsFragment result = (StepFourBarsFragment) getFragment();
		
		// Only the first call builds the fragment; later calls return the stored one, so its
		// arguments are set once.
		if (result == null){
			result = new StepFourBarsFragment();
			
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

		StepFourBarsFragment fragment = null;
		
		if (getFragment() != null) {
			fragment = ((StepFourBarsFragment) getFragment());
			TestQuestionAnswer ansObj = fragment.getQuestionAnswer();

			// A null answer, like a missing fragment, still lets the user leave.
			if (ansObj != null){
				if (!isAtLeastTwoChanged(ansObj)){					
					Toast toast = Toast.makeText(fragment.getActivity(), R.string.four_bars_help_string, Toast.LENGTH_LONG);
					toast.show();
					result = false;
				}
			}
		}
		
		return result;
	}

	/**
	 * Counts items whose value parses to more than zero; for values 0, 3, 5, 0 the count is 2, so
	 * leaving is allowed.
	 */
	private boolean isAtLeastTwoChanged(TestQuestionAnswer ansObj) {
		int moved = 0;
		
		for(TestQuestionAnswer.AnswerItem item:ansObj.getItems()){
			int valueInt = getIntValue(item);
			
			if(valueInt > 0){
				moved++;
			}
		}
		
		return moved >= 2;
	}
	
	private int getIntValue(TestQuestionAnswer.AnswerItem item){
		// A value that is not a decimal integer makes parseInt throw NumberFormatException, which
		// propagates out of canLeave.
		return Integer.parseInt(item.getAnswerValue());
	}

	@Override
	public void onEnterPage() {
		// Uses getFragment rather than getPageFragment, so no fragment is created here; one must
		// already exist.
		StepFourBarsFragment target = (StepFourBarsFragment) getFragment();
		target.startAnimation();
		
		super.onEnterPage();
	}
	
	

}
