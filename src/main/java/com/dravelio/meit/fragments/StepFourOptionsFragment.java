/*
 * Shows a single-choice step: an image plus up to four option buttons. Pressing a button selects
 * it alone, changes the instruction text and stores its zero-based position ("0" to "3") as the
 * answer. On recreation the stored value is mapped back to the same button and reselected. A fresh
 * view stores no answer until a button is pressed.
 */
package com.dravelio.meit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelio.meit.R;
import com.dravelio.meit.objectmodel.FourChoicesTestStep;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;

import java.util.ArrayList;
import java.util.List;

public class StepFourOptionsFragment extends StepBaseFragment {

	/**
	 * Buttons in option order; a button's index here equals the answer value it stores.
	 */
	List<Button> buttons;

	TextView labelInstructions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View resultView = inflater.inflate(
				R.layout.step_fouroptions_fragment, null);

		FourChoicesTestStep step;

		labelInstructions = (TextView) resultView.findViewById(R.id.labelInstructions);
		buttons = new ArrayList<Button>();

		Button button = (Button) resultView.findViewById(R.id.textViewOptions1);
		buttons.add(button);
		button = (Button) resultView.findViewById(R.id.textViewOptions2);
		buttons.add(button);
		button = (Button) resultView.findViewById(R.id.textViewOptions3);
		buttons.add(button);
		button = (Button) resultView.findViewById(R.id.textViewOptions4);
		buttons.add(button);

		step = (FourChoicesTestStep) getStepAdapter();

		int posCount = 0;
		// Option i goes to button i, and only buttons that receive an option get the click
		// listener, so with fewer than four options the rest do not respond.
		for (FourChoicesTestStep.ButtonOption option : step.getButtonOptions()) {
			String optionDescText = option.getDesc();
			button = buttons.get(posCount++);
			button.setText(optionDescText);
			setListener(button);
		}

		ImageView imageView = (ImageView) resultView
				.findViewById(R.id.imageViewOptions);

		String imageIdentifier = step.getImage().getImage();

		int resource = getImageResource(imageIdentifier);

		imageView.setImageResource(resource);


		setupFonts(resultView);

		setupUserInterface(savedInstanceState != null);

		return resultView;
	}

	@Override
	protected void setupUserInterface(boolean instanceSaved) {
		if (instanceSaved) {
			setButtonPressedFromValue();
		}

	}

	private void setButtonPressedFromValue() {
		// Only the first answer item is read.
		List<TestQuestionAnswer.AnswerItem> items = getQuestionAnswer().getItems();
		TestQuestionAnswer.AnswerItem item;
		String value;
		int intValue;
		int buttonId = 0;

		if (items != null && items.size() > 0) {
			item = items.get(0);
			value = item.getAnswerValue();

			intValue = Integer.parseInt(value);

			// Maps the value back to the button that stores it, so "2" selects textViewOptions3.
			// Any other value leaves buttonId at 0, which matches no generated view id, so every
			// button is deselected.
			switch (intValue) {
			case 0:
				buttonId = R.id.textViewOptions1;
				break;
			case 1:
				buttonId = R.id.textViewOptions2;
				break;
			case 2:
				buttonId = R.id.textViewOptions3;
				break;
			case 3:
				buttonId = R.id.textViewOptions4;
				break;
			}

			setButtonPressed(buttonId);

		}


	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View pressed) {
			setButtonPressed(pressed);
			labelInstructions.setText(R.string.pulsaFlecha);
			// The value written is the button's position, mirroring the switch in
			// setButtonPressedFromValue.
			switch (pressed.getId()) {

			case R.id.textViewOptions1:
				setAnswerValue("0");
				break;
			case R.id.textViewOptions2:
				setAnswerValue("1");
				break;
			case R.id.textViewOptions3:
				setAnswerValue("2");
				break;
			case R.id.textViewOptions4:
				setAnswerValue("3");
				break;

			default:
				break;
			}

		}
	};

	private void setButtonPressed(View pressed) {

		for (Button button : buttons) {
			// Compares by identity, so the pressed button ends up as the only one selected and the
			// others are cleared.
			button.setSelected(pressed == button);
		}

	}

	private void setButtonPressed(int pressedId) {

		for (Button button : buttons) {
			button.setSelected(pressedId == button.getId());
		}

	}

	private void setListener(Button button) {
		button.setOnClickListener(listener);
	}

}
