/*
 * Turns a test step's flat properties into two image options and four bar options at construction.
 * The order of each list follows the order in which fillOptions reads the properties. The nested
 * ImageOption is static and is also used by FourImagesTestStep.
 */
package com.dravelio.meit.objectmodel;

import java.util.ArrayList;
import java.util.List;

public class FourBarsTestStep extends TestStepAdapter {
	
	/**
	 * The getters hand out these live lists, so callers can add or remove entries; the setters
	 * replace them wholesale.
	 */
	private List<ImageOption> images = new ArrayList<ImageOption>();
	
	private List<BarsOption> options = new ArrayList<BarsOption>();

	public FourBarsTestStep(TestStep testStep) {
		super(testStep);
		fillOptions ();
	}

	/**
	 * Images come from "imagen" and "imagen1" and have no keys. Options come from "opcion1" to
	 * "opcion4", each keyed by its property name.
	 */
	private void fillOptions() {
		TestStep step = getTestStep();
		String property = "imagen";
		String image = step.getProperty(property);
		getImages().add(new ImageOption(image));
		property = "imagen1";
		image = step.getProperty(property);
		getImages().add(new ImageOption(image));
		
		property = "opcion1";
		String option = step.getProperty(property);
		getOptions().add(new BarsOption(property, option));
		property = "opcion2";
		option = step.getProperty(property);
		getOptions().add(new BarsOption(property, option));
		property = "opcion3";
		option = step.getProperty(property);
		getOptions().add(new BarsOption(property, option));
		property = "opcion4";
		option = step.getProperty(property);
		getOptions().add(new BarsOption(property, option));
		
	}

	public List<ImageOption> getImages() {
		return images;
	}

	public void setImages(List<ImageOption> images) {
		this.images = images;
	}

	public List<BarsOption> getOptions() {
		return options;
	}

	public void setOptions(List<BarsOption> options) {
		this.options = options;
	}

	/**
	 * value starts null and is not set here; only key and desc come from the step.
	 */
	public static class BarsOption {
		
		private String key;
		private String desc;
		private Object value;

		public BarsOption(String key, String desc) {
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
	
	public static class ImageOption {
		
		private String key;
		private String image;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public ImageOption(String image) {
			this.image = image;
		}
		
		public ImageOption(String image, String key) {
			this.image = image;
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
		
		/**
		 * For an option built with the one-argument constructor the key is null, giving for
		 * example "key: null image: pic".
		 */
		@Override
		public String toString () {
			return String.format("key: %s image: %s", key, image);
		}
	}
}
