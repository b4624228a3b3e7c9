/*
 * Shows an information step: two texts and an image taken from the InformationTestStep, with an
 * arrow that moves the host MainTestActivity to the next step. The same fragment can be shown as a
 * dialog through either show overload. Then the arrow does nothing, a close button dismisses it,
 * and dismissal restarts the timing of the step page currently shown by MainPagerActivity.
 */
package com.dravelio.meit.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelio.meit.MainTestActivity;
import com.dravelio.meit.R;
import com.dravelio.meit.objectmodel.InformationTestStep;

public class StepInformationFragment extends StepBaseFragment {

	ImageView imageViewInfoArrow;
	/**
	 * Set by either show overload, and restored on recreation. It decides whether the arrow
	 * advances and whether the close button appears.
	 */
	boolean isShownAsDialog = false;

	/**
	 * The flag is read on each click, so it reflects show calls made after the listener was
	 * attached.
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// the arrow only advances when the fragment
			// is not being shown as a dialog
			//
			if (!isShownAsDialog)
				gotoNext();
		}
	};

	/**
	 * Does nothing when the host is not MainTestActivity.
	 */
	private void gotoNext() {
		Activity act = getActivity();
		if (act instanceof MainTestActivity) {
			((MainTestActivity) act).nextStep();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View resultView = inflater.inflate(R.layout.step_info_fragment,
				null);		

		TextView textInfo = (TextView) resultView.findViewById(R.id.textViewInfoText);
		InformationTestStep stepInfo = (InformationTestStep) getStepAdapter();
		String informationalTestText = stepInfo.getText1();
		textInfo.setText(informationalTestText);

		String text2 = stepInfo.getText2();
		TextView textView2 = (TextView) resultView.findViewById(R.id.textView2);
		textView2.setText(text2);

		ImageView imageInfo = (ImageView) resultView.findViewById(R.id.imageView1);
		imageViewInfoArrow = (ImageView) resultView.findViewById(R.id.imageViewInfoArrow);
		imageViewInfoArrow.setOnClickListener(arrowClickListener);

		// specify the image to use
		String imageIdentifier = stepInfo.getImage().getImage();
		// The step's image identifier is turned into a drawable resource id by getImageResource.
		int resource = getImageResource(imageIdentifier);
		imageInfo.setImageResource(resource);

		// setup the font for the items in this view.
		setupFonts(resultView);

		// A fragment recreated by the system, e.g. on rotation, takes the flag back from the state
		// DialogFragment keeps.
		if (savedInstanceState != null) {
			isShownAsDialog = getShowsDialog();
		}

		// Runs after the flag is restored, since the button's visibility and listener depend on
		// it.
		setupCloseButton(resultView);

		return resultView;
	}

	private void setupCloseButton(View resultView) {
		ImageButton buttonClose = (ImageButton) resultView.findViewById(R.id.infoDialogButtonOK);		
		// In dialog mode the button is visible and dismisses the dialog; otherwise GONE removes it
		// from the layout.
		if ( isShownAsDialog ){
			buttonClose.setVisibility(View.VISIBLE);
			buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
			});
		}else
			buttonClose.setVisibility(View.GONE);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		isShownAsDialog = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Here the flag is set before the transaction is committed, whereas the FragmentManager
		// overload sets it after super.show.
		isShownAsDialog = true;
		return super.show(transaction, tag);
	}

	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Starts timing again on the current step page, but only when the host is
		// MainPagerActivity and that page is a StepBaseFragment.
		restartTiming();
	}

	private void restartTiming() {
		FragmentActivity activity = getActivity();
		if ( activity instanceof MainPagerActivity ){
			Fragment fragment = ((MainPagerActivity)activity).getCurrentStepPageFragment();
			if (fragment instanceof StepBaseFragment)
				((StepBaseFragment)fragment).startTiming();
		}
	}

	@Override
	protected void setupUserInterface(boolean instanceSaved) {
		//nothing to do here
	}

}
