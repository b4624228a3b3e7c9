/*
 * Chooses the TestStepAdapter subclass for a step from its type, either for one step or for every
 * step of a TestDefinition.
 */
package com.dravelio.meit.objectmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestStepAdapterFactory {

	/**
	 * Static, so every factory instance shares the definition most recently passed to the
	 * constructor; getStepAdapters reads that shared value.
	 */
	private static TestDefinition definition;

	protected TestStepAdapterFactory(TestDefinition testDefinition) {
		definition = testDefinition;
	}
	
	public static TestStepAdapterFactory getFactory(TestDefinition testDefinition) {
		return new TestStepAdapterFactory(testDefinition);
	}
	
	public List<TestStepAdapter> getStepAdapters() {
		List<TestStepAdapter> result = new ArrayList<TestStepAdapter>();
		Iterator<TestStep> iterator = definition.iterator();
		while (iterator.hasNext()) {
			TestStep step = iterator.next();
			result.add(getAdapterFromStep(step));
		}
		return result;
	}

	/**
	 * Types are matched in the order below through TestDefinition.compareTypeTo. The three graphic
	 * types all map to ChartTestStep, and a type matching none throws a RuntimeException rather
	 * than returning null. The type may itself come from the step's "tipo" property.
	 */
	public static TestStepAdapter getAdapterFromStep(TestStep step) {
		
		String type = step.getTestType();
		
		TestStepAdapter adapter = null;
		if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_FourBars)) {
			adapter = new FourBarsTestStep(step);  			
		} else if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_FourOptions)) {
			adapter = new FourChoicesTestStep(step);
		} else if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_Graphic)) {
			adapter = new ChartTestStep(step);
		} else if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_Graphic2)) {
			adapter = new ChartTestStep(step);
		} else if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_Graphic3)) {
			adapter = new ChartTestStep(step);
		} else if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_Information)) {
			adapter = new InformationTestStep(step);
		} else if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_TwoOptions)) {
			adapter = new TwoChoiceTestStep(step);
		} else if (TestDefinition.compareTypeTo(type, TestDefinition.TEST_TYPE_FourImages)) {
			adapter = new FourImagesTestStep(step);
		} else {
			throw new RuntimeException("This cant happen");
		}
		return adapter;
	}

}
