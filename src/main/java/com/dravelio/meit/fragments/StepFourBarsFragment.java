/*
 * Shows a four-slider rating step. Up to four option labels come from the step, each beside a
 * slider, and each slider's tag (1 to 4) is the answer item it writes. A fresh view zeroes all
 * four answers. A recreated view copies stored values back into the sliders only if at least one
 * is above zero. Dragging a slider stores the new value and raises contextual help, while progress
 * set by code stores nothing. A refresh button replays a one-second crossfade between the step's
 * images, which are loaded in reverse order into a TransitionDrawable.
 */
package com.dravelio.meit.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelio.meit.R;
import com.dravelio.meit.objectmodel.FourBarsTestStep;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StepFourBarsFragment extends StepBaseFragment {

	ImageView imageView;
	TransitionDrawable crossfader;
	/**
	 * Image resource ids in reverse step order; index 0 is the layer the view shows before any
	 * crossfade.
	 */
	Integer resInts[];
	SeekBar bar1;
	SeekBar bar2;
	SeekBar bar3;
	SeekBar bar4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View resultView = inflater.inflate(R.layout.step_fourbars_fragment, null);
		imageView = (ImageView) resultView.findViewById(R.id.imageViewBars);

		FourBarsTestStep step 			= (FourBarsTestStep) getStepAdapter();

		List<TextView> texts = new ArrayList<TextView>();

		TextView textView = (TextView) resultView.findViewById(R.id.textViewBarChoice1);
		texts.add(textView);

		textView = (TextView) resultView.findViewById(R.id.textViewBarChoice2);
		texts.add(textView);

		textView = (TextView) resultView.findViewById(R.id.textViewBarChoice3);
		texts.add(textView);

		textView = (TextView) resultView.findViewById(R.id.textViewBarChoice4);
		texts.add(textView);


		View refreshBars = resultView.findViewById(R.id.refreshButtonBar);

		int posCount = 0;
		// Option i labels row i, so the step must supply at most four options; rows past the
		// option count keep their layout text.
		for (FourBarsTestStep.BarsOption option : step.getOptions()) {
			String optionDescText = option.getDesc();
			texts.get(posCount++).setText(optionDescText);
		}


		int imageCount = 0;

		List<Integer> resources = new ArrayList<Integer>();
		for (FourBarsTestStep.ImageOption option : step.getImages()) {
			String imageIdentifier = option.getImage();
			resources.add(getImageResource(imageIdentifier));
			imageCount++;
		}

		// Reversing puts the step's last image first: images A, B give resInts [B, A], so the view
		// starts on B and fades to A.
		Collections.reverse(resources);
		resInts = resources.toArray(new Integer[0]);

		refreshBars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAnimation();
			}
		});

		Log.d("FOUR_BARS", String.format("Answer: %s", answer));

		hookOnBarOptions(resultView, savedInstanceState != null);

		setupFonts(resultView);

		Log.d("FOUR_BARS", String.format("Answer: %s", answer));

		// crossfader is created here, and startAnimation needs it once the refresh button is
		// pressed.
		initImageView(resInts);

		return resultView;
	}

	private void hookOnBarOptions(View resultView, boolean instanceSaved) {

		// Every row reuses the same slider id, so each slider is looked up inside its own row.
		bar1 = (SeekBar) resultView.findViewById(R.id.barsRow1).findViewById(R.id.frequency_slider);
		bar2 = (SeekBar) resultView.findViewById(R.id.barsRow2).findViewById(R.id.frequency_slider);
		bar3 = (SeekBar) resultView.findViewById(R.id.barsRow3).findViewById(R.id.frequency_slider);
		bar4 = (SeekBar) resultView.findViewById(R.id.barsRow4).findViewById(R.id.frequency_slider);


		// The tag is the 1-based answer item number that setProgressAnswerValue writes and
		// setValueForProgressBar reads.
		bar1.setTag(1);
		bar2.setTag(2);
		bar3.setTag(3);
		bar4.setTag(4);

		// Only a fresh view writes zero answers; a recreated one keeps its stored values for
		// setupUserInterface to restore.
		if (!instanceSaved) {
			setProgressAnswerValue(bar1, 0, false);
			setProgressAnswerValue(bar2, 0, false);
			setProgressAnswerValue(bar3, 0, false);
			setProgressAnswerValue(bar4, 0, false);
		}

		// Restoring progress later still reaches this listener, but it is filtered out because
		// fromUser is false.
		hookBar(bar1);
		hookBar(bar2);
		hookBar(bar3);
		hookBar(bar4);

		setupUserInterface(instanceSaved);

	}

	@Override
	protected void setupUserInterface(boolean instanceSaved) {

		// When every stored value is zero the restore is skipped and the sliders keep their layout
		// default.
		if (instanceSaved && hasNonDefaultValues()) {
			setValueForProgressBar(bar1);
			setValueForProgressBar(bar2);
			setValueForProgressBar(bar3);
			setValueForProgressBar(bar4);
		}
	}

	/**
	 * The result latches, so once any value parses above zero it stays true: values "0", "3", "0"
	 * give false, true, true. A null answer or an empty item list gives false.
	 */
	private boolean hasNonDefaultValues() {
		boolean defaultValue = false;
		boolean result = false;

		if ((answer != null) && !answer.getItems().isEmpty()) {
			for (TestQuestionAnswer.AnswerItem item : answer.getItems()) {
				if (result || Integer.parseInt(item.getAnswerValue()) > 0) {
					result = true;
				} else {
					result = false;
				}
			}
			return result;
		}

		return defaultValue;
	}

	SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {


		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// Filtering on fromUser means that setProgress calls from setValueForProgressBar
			// neither store the value again nor show help.
			if (fromUser) {
				setProgressAnswerValue(seekBar, progress, true);
			}
		}
	};

	/**
	 * Stores progress under the slider's tag, and a slider without a tag is ignored. Help is shown
	 * only for user changes, so the initial zeroing stays silent.
	 */
	private void setProgressAnswerValue(SeekBar seekBar, int progress, boolean userInteraction) {
		Integer order;

		if (seekBar.getTag() != null) {
			order = (Integer) seekBar.getTag();
			Log.d("FOUR_BARS", "Setting answer value: " + progress);
			setAnswerValue(order, progress);

			if (userInteraction) {
				showContextHelpInfo();
			}

		}
	}

	private void setValueForProgressBar(SeekBar seekBar) {

		Integer order;
		TestQuestionAnswer.AnswerItem answerItem;

		if (seekBar != null) {
			if (seekBar.getTag() != null) {
				order = (Integer) seekBar.getTag();
				answerItem = getAnswerItemForItemNumber(order);
				try {
					int progress = Integer.parseInt(answerItem.getAnswerValue());
					Log.d("FOUR_BARS", "Setting progress to: " + progress);
					seekBar.setProgress(progress);
				} catch (NumberFormatException e) {
					Log.d("FOUR_BARS", "progress not a number, reseting..");
					seekBar.setProgress(0);
				}

			}
		}
	}

	private void hookBar(SeekBar seekBar) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void startAnimation() {

		animate(imageView, resInts, 0, false);

	}

	private void animate(ImageView imageView, Integer[] images,
			int imageIndex, boolean forever) {

		// Resetting jumps back to the first layer so every press replays the fade from the start.
		// The Handler then waits one second on the thread that created it, here the UI thread from
		// the click, and runs a 1000 ms fade to the second layer.
		crossfader.resetTransition();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				crossfader.startTransition(1000);
			}
		}, 1000);

	}

	private void initImageView(Integer[] images) {

		Drawable[] drawables = getDrawables(images);
		crossfader = new TransitionDrawable(drawables);

		imageView.setImageDrawable(crossfader);

	}

	/**
	 * Drawables keep the order of the ids, so the layer order follows resInts.
	 */
	private Drawable[] getDrawables(Integer[] imagesResourcesIds) {
		Drawable[] drawables = new Drawable[imagesResourcesIds.length];

		for (int i = 0; i < imagesResourcesIds.length; i++) {
			drawables[i] = getResources().getDrawable(imagesResourcesIds[i]);
		}

		return drawables;
	}

	private void showContextHelpInfo() {
		// The key joins this class's name and the current test name, so help state is kept per
		// fragment type and per test.
		String ctx_help_key = String.format("CTX_HELP_%s_test_%s", this.getClass().getName(), getCurrentTestName());

		// With delete set to true, the stored key is removed first, so the help would show again.
		boolean delete = false;
		if (delete) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor ed = prefs.edit();

			ed.remove(ctx_help_key);
			ed.commit();
		}

		showContextualHelpInfo(R.string.stepfourbars_ctx_help, R.layout.contextual_info_fragment, new int[]{R.drawable.refresh}, ctx_help_key);
	}


}
