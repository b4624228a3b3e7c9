/*
 * Wizard page for a test step, backed by a support Fragment and an optional help object.
 * getStepBundle packs the step, the help step when the help object is an InformationTestStep, and
 * the page position into fragment arguments. When the page is left while the application has a
 * current test and a step adapter is set, a Flurry event named from the step type, order and test
 * name is logged.
 */
package com.dravelio.meit.components;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dravelio.meit.MeitApplication;
import com.dravelio.meit.fragments.StepBaseFragment;
import com.dravelio.meit.objectmodel.InformationTestStep;
import com.dravelio.meit.objectmodel.TestDefinition;
import com.dravelio.meit.objectmodel.TestStep;
import com.dravelio.meit.objectmodel.TestStepAdapter;
import com.dravelio.meit.util.FlurryUtils;
import com.flurry.android.FlurryAgent;

public abstract class MeitWizardPage extends BaseAppWizardPage {

	Fragment fragment;
	private Object helpInfo;
	protected TestStepAdapter step;
	
	public void setFragment(Fragment _fragment) {
		this.fragment = _fragment;
	}
	
	public Fragment getFragment() {
		return fragment;
	}
	
	public MeitWizardPage(Wizard wizard, Application application, int position, Object _helpInfo) {
		super(wizard, application, position);

		setHelpInfo(_helpInfo);
	}

	public Bundle getStepBundle(TestStep step) {
		Bundle arguments = new Bundle();
		arguments.putParcelable(StepBaseFragment.PARCELABLE_STEP, step);

		// Help objects of any other type are left out of the bundle; the instanceof check already
		// rules out null.
		if (helpInfo != null && helpInfo instanceof InformationTestStep) {
			InformationTestStep stepInfo = (InformationTestStep) helpInfo;
			arguments.putParcelable(StepBaseFragment.PARCELABLE_HELP_INFO, stepInfo.getTestStep());
		}
		
		// Stored under the key declared in BaseAppWizardPage.
		arguments.putInt(BaseAppWizardPage.PAGE_POSITION, position);
		
		return arguments;
	}

	public Object getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(Object _helpInfo) {
		this.helpInfo = _helpInfo;
	}
	
	public String toString() {
		return String.format("PageClass:%s, Page: %s, hasHelpInfo: %s, Fragment: %s",
				getClass().getSimpleName(),
				Integer.toString(position),
				Boolean.toString(helpInfo != null),
				fragment==null?"no fragment":fragment.toString());
	}
	
	@Override
	public void onLeavePage() {
		super.onLeavePage();
		
		// The cast expects a MeitApplication; any other Application type throws
		// ClassCastException.
		MeitApplication app = (MeitApplication) getApplication();
		if (app != null) {
			TestDefinition def = app.getCurrentTest();
			
			if (def != null) {
				//flurry
				if  (step != null) {
					TestStep testStep = step.getTestStep(); 
					int order = testStep.getOrder();
					String testName = def.getTestName();
					String type = testStep.getTestType();

					String eventId =  FlurryUtils.getEventIdForStep(type, order, testName);

					Log.d("FLURRY_EVENT", eventId);
					FlurryAgent.logEvent(eventId);
				}
			}
		}
	}

}
