/*
 * Turns a test step's properties into a single image and four button options at construction. Its
 * ImageOption is a non-static inner class, separate from FourBarsTestStep.ImageOption, and needs
 * an enclosing FourChoicesTestStep instance.
 */
package com.dravelio.meit.objectmodel;

import java.util.ArrayList;
import java.util.List;

public class FourChoicesTestStep extends TestStepAdapter {
	
	private ImageOption image;
	
	private List<ButtonOption> buttonOptions = new ArrayList<ButtonOption>();

	public FourChoicesTestStep(TestStep testStep) {
		super(testStep);
		fillOptions();
	}

	/**
	 * The image comes from "imagen". Buttons come from "opcion1" to "opcion4" in that order, each
	 * keyed by its property name and holding the property value as desc.
	 */
	private void fillOptions() {
		TestStep step = getTestStep();
		String property = "imagen";
		String imageName = step.getProperty(property);
		image = new ImageOption(imageName);
		
		property = "opcion1";
		String option = step.getProperty(property);
		getButtonOptions().add(new ButtonOption(property, option));
		property = "opcion2";
		option = step.getProperty(property);
		getButtonOptions().add(new ButtonOption(property, option));
		property = "opcion3";
		option = step.getProperty(property);
		getButtonOptions().add(new ButtonOption(property, option));
		property = "opcion4";
		option = step.getProperty(property);
		getButtonOptions().add(new ButtonOption(property, option));
	
	}

	/**
	 * Returns the live list, so changes made by callers show up in this step.
	 */
	public List<ButtonOption> getButtonOptions() {
		return buttonOptions;
	}

	public void setButtonOptions(List<ButtonOption> buttonOptions) {
		this.buttonOptions = buttonOptions;
	}

	public ImageOption getImage() {
		return image;
	}

	public void setImage(ImageOption image) {
		this.image = image;
	}

	/**
	 * value is left null by the constructor and changes only through setValue.
	 */
	public static class ButtonOption {
		
		private String key;
		private String desc;
		private Object value;

		public ButtonOption(String key, String desc) {
			setKey(key);
			setDesc(desc);
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
		
		
	}
	
	public class ImageOption {
		
		
		private String image;

		public ImageOption(String image) {
			setImage(image);
		}
		
		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
		
	}
}
