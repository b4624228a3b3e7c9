/*
 * Base for fragments that show one test step. Their arguments carry a parcelable TestStep, which
 * is turned into a step adapter, plus an optional help step and a page position. Subclasses record
 * answers into a TestQuestionAnswer made on first use, with each item keyed by the step's order as
 * the question number. startTiming and endTiming measure time on the step, and onSaveInstanceState
 * saves the adapter, help info, position, answer and elapsed time so onCreateView can restore them
 * and reattach the fragment to its wizard page.
 */
package com.dravelio.meit.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelio.meit.MainTestActivity;
import com.dravelio.meit.MeitApplication;
import com.dravelio.meit.components.BaseAppWizardPage;
import com.dravelio.meit.components.MeitWizardPage;
import com.dravelio.meit.components.WizardPage;
import com.dravelio.meit.objectmodel.InformationTestStep;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.dravelio.meit.objectmodel.TestStep;
import com.dravelio.meit.objectmodel.TestStepAdapter;
import com.dravelio.meit.objectmodel.TestStepAdapterFactory;
import com.dravelio.meit.objectmodel.TimedObject;

import java.util.Iterator;

public abstract class StepBaseFragment extends DialogFragment implements HelpInfoContainer, TimedObject {

	/**
	 * Argument keys read by setArguments; the STEP_ keys below are used only for saved instance
	 * state.
	 */
	public static String PARCELABLE_STEP = "TEST_STEP";
	public static String PARCELABLE_HELP_INFO = "HELP_INFO";

	protected static String STEP_ADAPTER = "STEP_ADAPTER";
	protected static String STEP_INFO = "STEP_INFO";
	protected static String STEP_ANSWER = "STEP_ANSWERS";
	protected static String STEP_DIFF_TIME= "STEP_DIFF_TIME";
	

	/**
	 * Wall-clock milliseconds set by startTiming and endTiming; beginTime stays 0 until timing
	 * starts, which onSaveInstanceState checks.
	 */
	long beginTime;
	long endTime;

	Object helpInfo;
	Fragment helpInfoFragment;
	TestQuestionAnswer answer = null;
	/**
	 * -1 means no page position is known, so the position is neither saved nor used to look up the
	 * wizard page.
	 */
	protected int position = -1;
	private TestStepAdapter stepAdapter;

	public TestStepAdapter getStepAdapter() {
		return stepAdapter;
	}

	/**
	 * Sets the step adapter 
	 */
	public void setStepAdapter(TestStepAdapter stepAdapter) {
		this.stepAdapter = stepAdapter;
		if(this.stepAdapter==null){
			Log.d("STEP_ADAPTER", "The step adapter shouldnt be null");
		}
	}

	public void setupFonts(ViewGroup vgroup) {
		MeitApplication.setAppFont(vgroup);
	}

	/**
	 * Causes the implementing class to create the user interface
	 */
	protected abstract void setupUserInterface(boolean isPageSelected);

	public void setupFonts(View view) {
		if (view instanceof ViewGroup) {
			setupFonts((ViewGroup) view);
		}
	}

	public MeitApplication getMeitApplication() {
		return ((MeitApplication) this.getActivity().getApplication());
	}

	public TestQuestionAnswer getQuestionAnswer() {
		// The answer is created on first access, so every setAnswerValue call adds to the same
		// answer object.
		if (this.answer == null) {
			createQuestionAnswer();
		}
		return answer;
	}

	protected void setAnswerValue(Integer order, int value) {
		TestQuestionAnswer answer = getQuestionAnswer();
		// The integer value is stored as its decimal string, paired with a QuestionItem built from
		// the step's order and the given order.
		TestQuestionAnswer.AnswerItem item = new TestQuestionAnswer.AnswerItem(Integer.toString(value),
				new TestQuestionAnswer.QuestionItem(getQuestionNumber(), order));
		answer.addItem(item);
		showItemStr(item);
	}

	protected TestQuestionAnswer.AnswerItem getUniqueAnswerItem() {
		TestQuestionAnswer answer = getQuestionAnswer();
		// Returns the first item, or null when nothing has been answered yet.
		return answer.getItems().size()>0 ? answer.getItems().get(0) : null;
	}
	
	protected TestQuestionAnswer.AnswerItem getAnswerItemForItemNumber(int itemNo) {
		TestQuestionAnswer answer = getQuestionAnswer();
		Iterator<TestQuestionAnswer.AnswerItem> iterator = answer.getItems().iterator();
		while(iterator.hasNext()){
			TestQuestionAnswer.AnswerItem item = iterator.next();
			// A linear scan that returns the first item whose question item number matches, or
			// null if none does.
			if(item.getQuestionItem().getItemNo()==itemNo){
				return item;
			}
		}
		return null;
	}

	protected void setAnswerValue(Integer order, String subfix, int value) {
		TestQuestionAnswer answer = getQuestionAnswer();
		TestQuestionAnswer.AnswerItem item = new TestQuestionAnswer.AnswerItem(Integer.toString(value),
				new TestQuestionAnswer.QuestionItem(getQuestionNumber(), subfix, order));
		answer.addItem(item);
		showItemStr(item);
	}

	protected void setAnswerValue(String value) {
		TestQuestionAnswer answer = getQuestionAnswer();
		TestQuestionAnswer.AnswerItem item = new TestQuestionAnswer.AnswerItem(value, new TestQuestionAnswer.QuestionItem(
				getQuestionNumber(), -1));
		answer.addItem(item);
		showItemStr(item);

	}

	private boolean debug = true;
	/**
	 * Extra elapsed time carried over from saved state and added in getTimeElapsed.
	 */
	long difftime=0;

	private void showItemStr(TestQuestionAnswer.AnswerItem item) {
		if (debug) {
			Log.d("ANSWER_ITEM", item.toString());
		}
	}

	/**
	 * returns the number of the question The method knows the question that
	 * it is working with (according to the step adapter)
	 */
	protected int getQuestionNumber() {
		// Needs a step adapter that has a test step, so this works only after setArguments or a
		// state restore has set one.
		int order = getStepAdapter().getTestStep().getOrder();
		return order;
	}

	private void createQuestionAnswer() {
		setQuestionAnswer(new TestQuestionAnswer());
	}

	public void setQuestionAnswer(TestQuestionAnswer answer) {
		this.answer = answer;
	}

	/**
	 * BUILDING FRAGMENT FOR STEP
	 */

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		TestStep step = args.getParcelable(PARCELABLE_STEP);
		setStepAdapter(TestStepAdapterFactory.getAdapterFromStep(step));

		TestStep helpInfoTestStep = args.getParcelable(PARCELABLE_HELP_INFO);
		if (helpInfoTestStep != null) {
			// The help step is kept as its adapter, and setupHelpFragment builds a fragment only
			// when that object is an InformationTestStep.
			helpInfo = TestStepAdapterFactory.getAdapterFromStep(helpInfoTestStep);
		}
		// A missing position gives -1, the value that means none.
		this.position = args.getInt(BaseAppWizardPage.PAGE_POSITION, -1);
	}

	public int getImageResource(String imageIdentifier) {
		String imgResName = imageIdentifier;
		// The drawable is found by name after ".png" is dropped, for example "arrow.png" becomes
		// "arrow"; getIdentifier returns 0 when no such drawable exists.
		if (imageIdentifier.contains(".png")) {
			imgResName = imageIdentifier.replace(".png", "");
		}

		int resId = this.getActivity().getResources()
				.getIdentifier(imgResName, "drawable", this.getActivity().getPackageName());
		return resId;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean hasHelpInfo() {
		return helpInfo != null;
	}

	@Override
	public Fragment getHelpInfoFragment() {
		if (helpInfoFragment == null) {
			// Built on first request from helpInfo; it stays null when there is no help info or
			// when that info is not an InformationTestStep.
			setupHelpFragment();
		}
		return helpInfoFragment;
	}

	@Override
	public void setHelpInfoFragment(Fragment infoFragment) {
		this.helpInfoFragment = infoFragment;

	}

	@Override
	public void setHelpInfo(Object helpInfo) {
		this.helpInfo = helpInfo;

	}

	public Bundle getStepBundle(TestStep step) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(StepBaseFragment.PARCELABLE_STEP, step);
		return bundle;
	}

	private void setupHelpFragment() {
		if (helpInfo != null) {
			if (helpInfo instanceof InformationTestStep) {
				StepInformationFragment infoFragment = new StepInformationFragment();
				InformationTestStep step = (InformationTestStep) helpInfo;
				Bundle bundle = getStepBundle(step.getTestStep());
				infoFragment.setArguments(bundle);
				setHelpInfoFragment(infoFragment);
			}
		}
	}

	@Override
	public Object getHelpInfo() {
		return helpInfo;
	}
	
	@Override
	public long getTimeElapsed(){
		// Example: begin 1000, end 4000 and difftime 2000 give 5000 ms.
		return (endTime-beginTime)+difftime;
	}
	
	@Override
	public void startTiming(){
		beginTime = System.currentTimeMillis();
	}

	@Override
	public void endTiming() {
		endTime = System.currentTimeMillis();
	}


	/**
	 * STATE SAVING
	 * 
	 */
	 
	 @Override
	 public void onSaveInstanceState(Bundle saveBundle){
	 super.onSaveInstanceState(saveBundle);
	 saveBundle.putParcelable(STEP_ADAPTER, stepAdapter);
	 // Help info is saved only when it is a TestStepAdapter, the type that setArguments gives it.
	 if(helpInfo instanceof TestStepAdapter){
		 saveBundle.putParcelable(STEP_INFO, (TestStepAdapter)helpInfo); 
	 }
	 if(position!=-1){
		 saveBundle.putInt(BaseAppWizardPage.PAGE_POSITION, position);
	 }
	 if(answer!=null){
		 saveBundle.putParcelable(STEP_ANSWER, answer);
	 }
	 // A beginTime of 0 means timing never started, so nothing is added. Otherwise the time since
	 // start is saved on top of difftime. The fields stay as they are, since this instance may go
	 // on timing without being recreated.
	 if(beginTime!=0){
		 // Example: difftime 2000 and 3000 ms since beginTime saves 5000.
		 saveBundle.putLong(STEP_DIFF_TIME, difftime+(System.currentTimeMillis()-beginTime));
	 }
	 
	 }
	  
	 /**
	 * CREATING VIEW
	 */
	 @Override
	 public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
	 // retrieves possible state
		 if (savedInstanceState != null) {
			 // Each field is taken from saved state only while it still holds its default, so
			 // values set again through setArguments win.
			 if(stepAdapter==null){
			 stepAdapter = savedInstanceState.getParcelable(STEP_ADAPTER);
			 }
			 if(helpInfo==null){
			 helpInfo = savedInstanceState.getParcelable(STEP_INFO);
			 }
			 if(position==-1){
			 position = savedInstanceState.getInt(BaseAppWizardPage.PAGE_POSITION, -1);
			 }
			 // After recreation, the wizard page at the restored position in a MainTestActivity is
			 // pointed back at this new instance.
			 if((getActivity()!=null) && position!=-1){
			 Activity act = getActivity();
			 if(act instanceof MainTestActivity){
			 MainTestActivity actMain = (MainTestActivity)act;
			 WizardPage page = actMain.getWizard().getPage(position);
			 if(page instanceof MeitWizardPage){
			 ((MeitWizardPage)page).setFragment(this);
			 }
			 }
			 }
			 if(answer==null){
			 answer = savedInstanceState.getParcelable(STEP_ANSWER);
			 }

			 // The saved elapsed time becomes difftime and timing restarts now, so getTimeElapsed
			 // counts the time both before and after recreation.
			 this.difftime  = savedInstanceState.getLong(STEP_DIFF_TIME, 0);
			 this.startTiming();
		 }
	 return super.onCreateView(inflater, container, savedInstanceState);
	 }
	 

	 public void showContextualHelpInfo(int messageResource, int layoutResource, int[] imageResources,String ctx_help_key) {

		// The tag uses the concrete class name, so the fragment manager is searched for at most
		// one contextual dialog per subclass.
		String fragmentTAG = String.format("CTX_INFO_%s", this.getClass().getName());
		
		Fragment frg = this.getFragmentManager().findFragmentByTag(fragmentTAG);
		if(frg==null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
			// the contextual help is shown only once per key
			if( !prefs.contains(ctx_help_key) ){
			// The key is stored with commit before the dialog shows, so it is marked as seen even
			// if the dialog is closed at once.
			SharedPreferences.Editor edt = prefs.edit();
			edt.putBoolean(ctx_help_key, true);
			edt.commit();
			
			ContextualInfoFragment ctxInfo = new ContextualInfoFragment();
			Bundle params =  new Bundle();
			params.putInt(ContextualInfoFragment.LAYOUT_RESOURCE_KEY, layoutResource);
			params.putInt(ContextualInfoFragment.MESSAGE_RESOURCE_KEY, messageResource);
			// Images are optional; without them, ContextualInfoFragment leaves its image array
			// unset.
			if(imageResources!=null){
				params.putIntArray(ContextualInfoFragment.IMAGES_RESOURCE_KEY, imageResources);
			}
			ctxInfo.setArguments(params);
			ctxInfo.show(this.getFragmentManager(), fragmentTAG);
			
			}
		} 
		
	}

	public String getCurrentTestName() {
		// Needs the application to have a current test set.
		return this.getMeitApplication().getCurrentTest().getTestName();
	}

	
	}
