/*
 * Builds a two-image, two-choice view of a TestStep by reading its properties once, in the
 * constructor, into two lists of Option and Choice objects.
 */
package com.dravelio.meit.objectmodel;

import java.util.ArrayList;
import java.util.List;

public class TwoChoiceTestStep extends TestStepAdapter {


	/**
	 * Java runs the choices and options initializers after super() and before this body, so
	 * fillOptions finds both lists already created.
	 */
	public TwoChoiceTestStep(TestStep testStep) {
		super(testStep);
		fillOptions();
	}

	/**
	 * Images come from "imagen1" and "imagen2", and choices from "opcion1" and "opcion2", each
	 * choice using the same string as text and value. A missing property gives an entry holding
	 * null, so each list ends with two items.
	 */
	private void fillOptions() {
		TestStep step = getTestStep();
		String image1Url = step.getProperty("imagen1");
		this.addOption(new Option(image1Url));
		String image2Url = step.getProperty("imagen2");
		this.addOption(new Option(image2Url));
		
		String choice = step.getProperty("opcion1");
		this.addChoice(new Choice(choice, choice));

		choice = step.getProperty("opcion2");
		this.addChoice(new Choice(choice, choice));
	}

	private void addChoice(Choice choice) {
		this.getChoices().add(choice);
	}

	private void addOption(Option option) {
		this.getImageOptions().add(option);
	}

	private List<Choice> choices = new ArrayList<Choice>();
	private List<Option> options = new ArrayList<Option>();

	public List<Choice> getChoices() {
		return choices;
	}

	public void setChoices(List<Choice> choices) {
		this.choices = choices;
	}

	public List<Option> getImageOptions() {
		return options;
	}

	public void setImageOptions(List<Option> options) {
		this.options = options;
	}

	/**
	 * result starts null and is set only through setResult.
	 */
	public static class Option {

		private Object result;
		private String image;

		public Option(String image) {
			this.image = image;
		}
		
		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public Object getResult() {
			return result;
		}

		public void setResult(Object result) {
			this.result = result;
		}
	}

	public static class Choice {

		public Choice(String choiceText, String choiceValue) {
			this.setChoiceText(choiceText);
			this.setChoiceValue(choiceValue);
		}

		private String choiceText;
		private String choiceValue;

		public String getChoiceText() {
			return choiceText;
		}

		public void setChoiceText(String choiceText) {
			this.choiceText = choiceText;
		}

		public String getChoiceValue() {
			return choiceValue;
		}

		public void setChoiceValue(String choiceValue) {
			this.choiceValue = choiceValue;
		}
	}
}
