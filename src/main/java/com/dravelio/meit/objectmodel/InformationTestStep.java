/*
 * Copies a test step's "imagen", "texto1" and "texto2" properties into an image holder and two
 * texts when constructed.
 */
package com.dravelio.meit.objectmodel;

public class InformationTestStep extends TestStepAdapter {

	/**
	 * Holds the image name with a getter only, so it cannot change after construction; setImage on
	 * the step replaces the whole holder instead.
	 */
	public static class InfoImage {
		
		private String image;

		public InfoImage(String image) {
			this.image = image;
		}

		public String getImage() {
			return image;
		}
		
	}
	
	private InfoImage image;
	private String text1;
	private String text2;
	
	public InformationTestStep(TestStep testStep) {
		super(testStep);
		fillInfo ();
	}
	

	private void fillInfo() {
		TestStep step = getTestStep();
		String property = "imagen";
		String propertyValue = step.getProperty(property);
		setImage (new InfoImage(propertyValue));
		
		text1 = step.getProperty("texto1");
		text2 = step.getProperty("texto2");
	}


	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public InfoImage getImage() {
		return image;
	}

	public void setImage(InfoImage image) {
		this.image = image;
	}

	

}
