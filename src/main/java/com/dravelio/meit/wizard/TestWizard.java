/*
 * Builds and drives the wizard for the application's current test. The constructor turns each step
 * adapter of that test into a page of the matching type. As pages are entered and left, timed
 * fragments are started and stopped, and each non-information answer is stamped with its elapsed
 * time and handed to the application. Finishing the wizard opens ResultsActivity.
 */
package com.dravelio.meit.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dravelio.meit.MeitApplication;
import com.dravelio.meit.ResultsActivity;
import com.dravelio.meit.components.BaseWizard;
import com.dravelio.meit.components.WizardPage;
import com.dravelio.meit.fragments.StepBaseFragment;
import com.dravelio.meit.fragments.StepInformationFragment;
import com.dravelio.meit.objectmodel.ChartTestStep;
import com.dravelio.meit.objectmodel.FourBarsTestStep;
import com.dravelio.meit.objectmodel.FourChoicesTestStep;
import com.dravelio.meit.objectmodel.FourImagesTestStep;
import com.dravelio.meit.objectmodel.InformationTestStep;
import com.dravelio.meit.objectmodel.TestDefinition;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.dravelio.meit.objectmodel.TestStepAdapter;
import com.dravelio.meit.objectmodel.TestStepAdapterFactory;
import com.dravelio.meit.objectmodel.TimedObject;
import com.dravelio.meit.objectmodel.TwoChoiceTestStep;

import java.util.List;

public class TestWizard extends BaseWizard {
	
	/**
	 * The context using this wizard
	 */
	Context ctx;
	
	
	public TestWizard(Context ctx){
		this.ctx = ctx;
		
		// The application context is expected to be a MeitApplication; the cast throws
		// ClassCastException otherwise.
		MeitApplication app = (MeitApplication) ctx.getApplicationContext();
		
		TestDefinition test = app.getCurrentTest();
		
		fillPages(test, this.pages.size());
	}
	
	public void fillPages(TestDefinition test, int startIndex){
		TestStepAdapterFactory factory = TestStepAdapterFactory.getFactory(test);
		List<TestStepAdapter> stepAdapters = factory.getStepAdapters();
		
		// Holds the latest information step seen; each later question page receives it as help
		// info until the next information step replaces it, and pages before any information step
		// get null.
		InformationTestStep infoStep = null;
		boolean first = false;
		// Types are tested in this order; an adapter of none of these types adds no page.
		for(TestStepAdapter adapter:stepAdapters){
			if (adapter instanceof InformationTestStep){
				infoStep = (InformationTestStep) adapter;
				// The position is taken as pages.size() before the page is added.
				addPage(new StepInformationPage(this, getApplication(), pages.size(), infoStep, null));
			}
			else{
				if (adapter instanceof FourChoicesTestStep){
					addPage(new StepFourOptionsPage(this, getApplication(), pages.size(), (FourChoicesTestStep) adapter, infoStep));
				}
				else{
					if (adapter instanceof FourBarsTestStep){
						addPage(new StepFourBarsPage(this, getApplication(), pages.size(), (FourBarsTestStep) adapter, infoStep));
					}
					else{
						if (adapter instanceof ChartTestStep){
							addPage(new StepGraphicPage(this, getApplication(), pages.size(), (ChartTestStep) adapter, infoStep));							
						}
						else{
							if (adapter instanceof TwoChoiceTestStep){
								addPage(new StepTwoChoicesPage(this, getApplication(), pages.size(), (TwoChoiceTestStep) adapter, infoStep));
							}
							else{
								if (adapter instanceof FourImagesTestStep){
									if (!first){										
										addPage(new StepFourImagesPage(this, getApplication(), pages.size(), (FourImagesTestStep) adapter, infoStep));
									}
									first = false;
								}
							}
						}
					}
				}
			}
		}
	}
	
	private MeitApplication getApplication(){
		return (MeitApplication) ctx.getApplicationContext();
	}
	
	public Context getContext(){
		return ctx;
	}
	
	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.BaseWizard#onLeavePage(com.dravelio.meit.components.WizardPage)
	 */
	@Override
	public void onLeavePage(WizardPage page) {
		super.onLeavePage(page);
		
		MeitApplication app = getApplication();
		
		// Timing is ended after super.onLeavePage; for an information fragment the time is
		// measured but not recorded.
		Fragment fr = (Fragment) page.getPageFragment();
		long elapsedTime = endTiming(page);
		
		if (fr instanceof StepBaseFragment) {
			if(!(fr instanceof StepInformationFragment)){
				StepBaseFragment baseFrag = (StepBaseFragment) fr;
				// For a timed fragment the answer gets the fragment's elapsed time, otherwise -1
				// from endTiming.
				TestQuestionAnswer ansObj = baseFrag.getQuestionAnswer();
				ansObj.setTime(elapsedTime);
				
				Log.d("ADD_ANSWER_WIZZ", ansObj.toString());
				app.addAnswer(ansObj);
			}
		}
	}

	/**
	 * Stops the fragment's timer and reads its elapsed time; fragments that are not TimedObject
	 * yield -1, so their answers carry that marker.
	 */
	private long endTiming(WizardPage page) {
		Fragment fr = ((Fragment) page.getPageFragment());
		long result = -1;
		
		if (fr instanceof TimedObject){
			((TimedObject) fr).endTiming();
			result = ((TimedObject) fr).getTimeElapsed();
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.dravelio.meit.components.BaseWizard#onEnterPage(com.dravelio.meit.components.WizardPage)
	 */
	@Override
	public void onEnterPage(WizardPage page) {
		super.onEnterPage(page);
		
		startTiming(page);
		
		int pageNum = page.getPagePosition();
		int lastPageNum = pages.size() - 1;//zero based count
		
		if (pageNum == lastPageNum){
			boolean isActivity = ctx instanceof Activity;
		}
	}

	/**
	 * Called after super.onEnterPage, so the page's timer starts only once the base entry handling
	 * has returned.
	 */
	private void startTiming(WizardPage page) {
		Fragment fr = ((Fragment) page.getPageFragment());
		
		if (fr instanceof TimedObject){
			((TimedObject) fr).startTiming();
		}
	}
	
	
	@Override
	public void onFinish(WizardPage lastPage) {
		super.onFinish(lastPage);

		// The explicit Intent targets ResultsActivity using the context passed to the constructor.
		Intent resultShower = new Intent();
		resultShower.setClass(ctx, ResultsActivity.class);
		ctx.startActivity(resultShower);
	}

}
