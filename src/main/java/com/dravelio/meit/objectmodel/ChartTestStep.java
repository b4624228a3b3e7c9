/*
 * Wraps a chart-type test step. The constructor copies the step's "emocion" property into an
 * EmotionInfo, and two checks tell which chart test type the step is.
 */
package com.dravelio.meit.objectmodel;

public class ChartTestStep extends TestStepAdapter {

	/**
	 * A non-static inner class, so each instance is tied to an enclosing ChartTestStep and is
	 * created through one.
	 */
	public class EmotionInfo{
		
		private String emotionkey;
		private String emotionValue;
		
		public EmotionInfo(String property, String value) {
			setEmotionkey(property);
			setEmotionValue(value);
		}

		public String getEmotionkey() {
			return emotionkey;
		}

		public void setEmotionkey(String emotionkey) {
			this.emotionkey = emotionkey;
		}

		public String getEmotionValue() {
			return emotionValue;
		}

		public void setEmotionValue(String emotionValue) {
			this.emotionValue = emotionValue;
		}
		
	}
	
	private EmotionInfo emotionInfo;
	
	public ChartTestStep(TestStep testStep) {
		super(testStep);
		fillData();
		
	}

	/**
	 * Runs from the constructor, so emotionInfo is set as soon as the object exists, with the
	 * literal "emocion" as its key.
	 */
	private void fillData() {
		TestStep step = getTestStep();
		String property = "emocion";
		String value = step.getProperty(property);
		setEmotionInfo(new EmotionInfo("emocion", value));
	}

	public EmotionInfo getEmotionInfo() {
		return emotionInfo;
	}

	public void setEmotionInfo(EmotionInfo emotionInfo) {
		this.emotionInfo = emotionInfo;
	}

	/**
	 * True only for the Graphic2 test type. isNeighborhoodChoosable checks Graphic3 in the same
	 * way.
	 */
	public boolean isVariable() {
		return this.getTestStep().getTestType().equals(TestDefinition.TEST_TYPE_Graphic2);
	}

	public boolean isNeighborhoodChoosable() {
		return this.getTestStep().getTestType().equals(TestDefinition.TEST_TYPE_Graphic3);
	}
	
}
