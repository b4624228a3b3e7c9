/*
 * Checks that the factory gives each step of the app's bundled tests "1" and "2" its adapter
 * class, in step order, and refuses step types it does not know.
 */
package com.dravelio.meit.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravelio.meit.MeitTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestStepAdapterFactoryTest extends MeitTestCase {

	/**
	 * Lists the adapter class of every step of the named test, as the app's TestsManager loads it,
	 * keeping the step order.
	 */
	private List<Class<?>> adapterClasses(String test) {
		List<Class<?>> result = new ArrayList<Class<?>>();
		for (TestStepAdapter adapter : TestStepAdapterFactory.getFactory(
				app().getTestsManager().getTestByName(test)).getStepAdapters()) {
			result.add(adapter.getClass());
		}
		return result;
	}

	@Test
	public void everyStepTypeGetsItsAdapterAndUnknownTypesAreRefused() {
		assertEquals(Arrays.asList(InformationTestStep.class, TwoChoiceTestStep.class, FourChoicesTestStep.class,
				FourBarsTestStep.class, ChartTestStep.class), adapterClasses("1"));
		assertEquals(Arrays.asList(InformationTestStep.class, ChartTestStep.class, ChartTestStep.class,
				FourImagesTestStep.class), adapterClasses("2"));
		TestDefinition test2 = app().getTestsManager().getTestByName("2");
		// Both chart steps of test 2 share ChartTestStep. Step 1 is expected to be variable, and
		// step 2 to let the neighbourhood be chosen.
		assertTrue(((ChartTestStep) TestStepAdapterFactory.getAdapterFromStep(test2.getStep(1))).isVariable());
		assertTrue(((ChartTestStep) TestStepAdapterFactory.getAdapterFromStep(test2.getStep(2)))
				.isNeighborhoodChoosable());
		// Types are matched without case.
		assertEquals(FourImagesTestStep.class, TestStepAdapterFactory.getAdapterFromStep(
				new TestStep("4FOTOS", 0)).getClass());
		// Any RuntimeException passes, so the exception class thrown for an unknown type is not
		// pinned.
		try {
			TestStepAdapterFactory.getAdapterFromStep(new TestStep("5fotos", 0));
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
