/*
 * Runs one test as a wizard of pages inside a pager with swiping turned off, so pages change only
 * through the buttons. A TestWizard defines the pages. WizardAdapter supplies each page's
 * fragment, and its page-change listener is attached through the circle indicator. Each time a
 * page is entered, the info button is shown only if that page's fragment offers help, and tapping
 * it opens the help as a dialog. Answers are reset only on a fresh start, and location tracking
 * runs from onResume to onPause.
 */
package com.dravelio.meit;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravelio.meit.components.WizardAdapter;
import com.dravelio.meit.components.WizardListener;
import com.dravelio.meit.components.WizardPage;
import com.dravelio.meit.components.WizardPager;
import com.dravelio.meit.fragments.MainPagerActivity;
import com.dravelio.meit.fragments.StepBaseFragment;
import com.dravelio.meit.wizard.TestWizard;
import com.viewpagerindicator.CirclePageIndicator;

public class MainTestActivity extends MeitActivity implements
MainPagerActivity  {

	CirclePageIndicator  indicator;
	WizardPager mPager;
	WizardAdapter mAdapter;
	private TestWizard mWizard;
	ImageButton nextButton;
	ImageView imageViewInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_main_test);

		mPager = (WizardPager) findViewById(R.id.pager);

		// The wizard must be set and given its listener before the pager and adapter are built
		// from it below.
		setWizard(new TestWizard(this));

		getWizard().setWizardListener(new WizardListener() {

			@Override
			public void onLeavePage(WizardPage page) {

			}

			@Override
			public void onFinish(WizardPage page) {
				Log.d("WIZARD", "Wizard  finishing");

			}

			@Override
			public void onEnterPage(WizardPage page) {
				updateHelpButtonStatus();
			}
		});

		mPager.setWizard(getWizard());
		mAdapter = new WizardAdapter(getSupportFragmentManager(), this, mPager,
				getWizard());
		mPager.setAdapter(mAdapter);
		// With paging off, the user moves forward only through nextStep and leaves only through
		// the close button.
		mPager.setPagingEnabled(false);

		ImageButton initButton = (ImageButton) findViewById(R.id.goto_first);
		initButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button closes the whole test rather than going back one page.
				finish();
			}
		});

		nextButton = (ImageButton) findViewById(R.id.goto_last);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextStep();
			}
		});


		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setFillColor(getResources().getColor(R.color.meit_blue_bkg));
		
		indicator.setCentered(true);
		indicator.setAutoRadius(true);
		indicator.setOrientation(LinearLayout.HORIZONTAL);

		// The indicator takes over as the pager's page-change listener. That is why the adapter's
		// listener is attached through the indicator further down rather than directly to the
		// pager.
		indicator.setViewPager(mPager);

		indicator.setPageColor(getResources().getColor(R.color.meit_indicator_not_current_page_color1));
		indicator.setReactOnTouch(false);

		ViewPager.OnPageChangeListener listener= mAdapter.getPageChangeListener();
		indicator.setOnPageChangeListener(listener);
		
		// Answers are cleared only on a fresh start. When the activity is recreated, for example
		// after a rotation, savedInstanceState is non-null and the answers given so far are kept.
		if(savedInstanceState == null){
			getMeitApplication().resetAnswers();
		}

		setupInfoButton();
	}




	@Override
	public Fragment getCurrentStepPageFragment() {
		WizardPage page= mPager.getCurrentPage();
		return (Fragment)page.getPageFragment();
	}

	/**
	 * On the finish page the wizard is finished first and then the activity closes, unless the
	 * page refuses to be left. On any other page it moves forward one page.
	 */
	public void nextStep() {
		if (!mPager.isFinishPage()){
			mPager.nextPage();
		}
		else {
			// A false return from finish keeps the user on the finish page.
			if (mPager.finish()) {
				finish();
			}
		}

	}

	private void setupInfoButton() {

		imageViewInfo = (ImageView) findViewById(R.id.imageViewInfo);
		imageViewInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragment= getCurrentStepPageFragment();
				// Nothing happens unless the page is a StepBaseFragment with help, and its help
				// fragment is a DialogFragment.
				if (fragment instanceof StepBaseFragment && ((StepBaseFragment) fragment).hasHelpInfo()) {
					
					Fragment infoFragment= ((StepBaseFragment) fragment).getHelpInfoFragment();
					if (infoFragment instanceof DialogFragment) {
						DialogFragment dialogFragment= (DialogFragment) infoFragment;
						dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
						dialogFragment.show(getSupportFragmentManager(), "INFO_FRAGMENT");
					}
				}
			}
		});
		
		// Sets the button's visibility for the page shown at startup. onEnterPage updates it on
		// later page changes.
		updateHelpButtonStatus();
	}

	private boolean currentPageHasInfoAssociated() {
		WizardPage page= mPager.getCurrentPage();
		Fragment fragment=(Fragment) page.getPageFragment();
		return (fragment instanceof StepBaseFragment) ? ((StepBaseFragment) fragment).hasHelpInfo():false;
	}
	
	private void updateHelpButtonStatus() {
		if (imageViewInfo!=null){
			// INVISIBLE rather than GONE, so the layout keeps the button's space and the header
			// does not shift between pages.
			int visibility= currentPageHasInfoAssociated() ? View.VISIBLE: View.INVISIBLE;
			imageViewInfo.setVisibility(visibility);
		}
	}

	private void startLocation(){
		getMeitApplication().startLocation();
	}

	private  void endLocation() {
		getMeitApplication().endLocation();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Location runs only while this screen is in the foreground. Each onResume starts it and
		// the matching onPause stops it.
		startLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		endLocation();
	}



	public TestWizard getWizard() {
		return mWizard;
	}

	public void setWizard(TestWizard mWizard) {
		this.mWizard = mWizard;
	}

	/**
	 * Must not be called before onCreate has assigned nextButton.
	 */
	public void disableEnableNextButton(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

}
