/*
 * Shows one step as a swipeable gallery of the step's images, with the selected page index stored
 * as the answer. Image resource ids and identifiers are collected in step order into parallel
 * lists. These lists feed both a wizard and the pager adapter, and the adapter takes its page
 * count from the wizard. A page indicator bound to the pager relays page selections to the answer,
 * and previous and next buttons move the pager. A fresh view stores page 0 as the answer, while a
 * recreated view moves the pager to the stored page.
 */
package com.dravelio.meit.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.meit.R;
import com.dravelio.meit.components.Wizard;
import com.dravelio.meit.components.WizardPager;
import com.dravelio.meit.objectmodel.FourBarsTestStep;
import com.dravelio.meit.objectmodel.FourImagesTestStep;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StepFourImagesFragment extends StepBaseFragment {

	private Wizard imagesWizard;
	private ImagesPagerAdapter imagesAdapter;
	private WizardPager imagesPager;

	private CirclePageIndicator indicator;

	TextView labelInstructions;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View resultView = inflater.inflate(R.layout.step_fourimages_fragment,
				null);

		FourImagesTestStep step 			= (FourImagesTestStep) getStepAdapter();

		Log.d("IMAGES_STEP", "creating step view:" + step.toString());

		List<FourBarsTestStep.ImageOption> images = step.getImages();

		// Both lists share indexes: position p has resource imagesResources[p] and identifier
		// imagesNames[p].
		List<Integer> imagesResources = new ArrayList<Integer>();
		List<String> imagesNames = new ArrayList<String>();
		int resource;

		for (FourBarsTestStep.ImageOption io : images) {

			String imageIdentifier = io.getImage();
			resource = getImageResource(imageIdentifier);

			imagesResources.add(resource);

			imagesNames.add(imageIdentifier);
		}

		imagesPager = (WizardPager) resultView.findViewById(R.id.imagesPager);
		// Create the initial imagesWizard pages
		imagesWizard = new ImagesWizard(imagesResources, imagesNames);
		imagesPager.setWizard(imagesWizard);

		imagesAdapter = new ImagesPagerAdapter(imagesWizard, getActivity(),
				imagesResources, imagesNames);

		imagesPager.setAdapter(imagesAdapter);
		indicator = (CirclePageIndicator) resultView.findViewById(R.id.indicator);
		// setViewPager takes the pager's only listener slot, so the answer listener goes through
		// the indicator, which hands every page event on.
		indicator.setViewPager(imagesPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The answer is the zero-based page index as a string, so the third image stores
				// "2".
				setAnswerValue(Integer.toString(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		indicator.setFillColor(getResources().getColor(R.color.meit_blue_bkg));
		indicator.setCentered(true);
		indicator.setAutoRadius(true);
		indicator.setOrientation(LinearLayout.HORIZONTAL);

		indicator.setPageColor(getResources().getColor(R.color.meit_indicator_not_current_page_color1));
		indicator.setReactOnTouch(false);
		indicator.setShowTextInCircle(false);
		indicator.setPageColor(Color.WHITE);
		indicator.setPaintStrokeEnable(false);

		ImageButton btnPrev = (ImageButton) resultView.findViewById(R.id.goto_prev);
		ImageButton btnNext = (ImageButton) resultView.findViewById(R.id.goto_next);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any click not from goto_next moves back, so only these two buttons may share
				// this listener.
				if (v.getId() == R.id.goto_next) {
					imagesPager.nextPage();
				} else {
					imagesPager.prevPage();
				}

			}
		};

		btnPrev.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);

		TextView label = (TextView) resultView.findViewById(R.id.textViewEmotion);

		label.setText(step.getOptionFeeling());

		setupFonts(resultView);

		// This call comes after the pager and indicator are wired, so a stored page can be shown
		// or the default answer stored.
		setupUserInterface(savedInstanceState != null);

		return resultView;
	}

	@Override
	protected void setupUserInterface(boolean instanceSaved) {
		if (instanceSaved) {
			setImageForValue();
		} else {
			// we need this to know that the imageset is different from
			// undefined, so it will send the first by default
			setAnswerValue(Integer.toString(0));
		}
	}

	private void setImageForValue() {
		// Only the single answer item is read; with none, the pager stays on its current page.
		TestQuestionAnswer.AnswerItem answer = getUniqueAnswerItem();

		if (answer != null) {
			String answerValue = answer.getAnswerValue();

			try {

				imagesPager.setCurrentItem(Integer.parseInt(answerValue));

			} catch (NumberFormatException e) {
				// non-numeric value: keep the current page
			}
		}


	}

	/**
	 * Builds one center-cropped, full-size ImageView per page from the resource list. The page
	 * count comes from the wizard, so the wizard must not report more pages than there are
	 * resources.
	 */
	public static class ImagesPagerAdapter extends PagerAdapter {

		public ImagesPagerAdapter(Wizard wizard, Context ctx,
				List<Integer> imagesResources, List<String> options) {
			this.wizard = wizard;
			context = ctx;
			this.imagesResources = imagesResources;
			setImagesNames(options);

		}

		private Wizard wizard;
		private Context context;
		private List<Integer> imagesResources;
		private List<String> imagesNames;

		@Override
		public int getCount() {
			return wizard.getPageCount();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// position indexes imagesResources directly, matching the order used to build the
			// wizard.
			view.setImageResource(imagesResources.get(position));

			((ViewPager) collection).addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection)
			.removeView((ImageView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page view matches only the exact ImageView object returned by instantiateItem.
			return view == ((ImageView) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter saves no state of its own; the shown page comes back from the stored
			// answer in setImageForValue instead.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		public List<String> getImagesNames() {
			return imagesNames;
		}

		public void setImagesNames(List<String> imagesNames) {
			this.imagesNames = imagesNames;
		}

	}


}
