/*
 * Reads four images keyed "imagen1" to "imagen4", plus the "opcion" text, from a test step at
 * construction. The images use FourBarsTestStep.ImageOption.
 */
package com.dravelio.meit.objectmodel;

import java.util.ArrayList;
import java.util.List;

public class FourImagesTestStep extends TestStepAdapter {
	
	private List<FourBarsTestStep.ImageOption> images = new ArrayList<FourBarsTestStep.ImageOption>();
	
	private String optionFeeling;
	
	public FourImagesTestStep(TestStep testStep) {
		super(testStep);
		fillOptions();
	}

	private void fillOptions() {
		TestStep step = getTestStep();
		addImageOption(step, "imagen1");
		addImageOption(step, "imagen2");
		addImageOption(step, "imagen3");
		addImageOption(step, "imagen4");
		String property = "opcion";
		optionFeeling = step.getProperty(property);
	}

	/**
	 * Stores the property name as the key, so each image's key equals the property it was read
	 * from.
	 */
	private void addImageOption(TestStep step, String property) {
		String image = step.getProperty(property);
		getImages().add(new FourBarsTestStep.ImageOption(image, property));
	}

	public List<FourBarsTestStep.ImageOption> getImages() {
		return images;
	}

	public void setImages(List<FourBarsTestStep.ImageOption> images) {
		this.images = images;
	}


	public String getOptionFeeling() {
		return optionFeeling;
	}

	public void setOptionFeeling(String optionFeeling) {
		this.optionFeeling = optionFeeling;
	}
	
	@Override
	public String toString () {
		String options = "";
		String sep = "";
		// sep is empty before the first entry and ", " after it; with no images the result is just
		// "ImageOptions: ".
		for (FourBarsTestStep.ImageOption io : images) {
			options += sep  + io.toString();
			sep = ", ";
		}
		return  "ImageOptions: " + options;
	}
}
