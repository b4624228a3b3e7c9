/*
 * Describes one test as a name plus an ordered list of steps, which can be iterated or passed
 * between Android components as a Parcelable. Steps added one at a time are numbered by position,
 * while setSteps keeps whatever order values the steps already carry. The type constants are plain
 * strings for compareTypeTo to match, ignoring case.
 */
package com.dravelio.meit.objectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestDefinition implements Iterable<TestStep>, Parcelable  {

	public static String TEST_TYPE_FourBars = "4barras";
	public static String TEST_TYPE_FourOptions = "to4options";
	public static String TEST_TYPE_Information = "informacionadicional";
	public static String TEST_TYPE_Graphic = "grafica";
	public static String TEST_TYPE_Graphic2 = "grafica2";
	public static String TEST_TYPE_Graphic3 = "grafica3";
	public static String TEST_TYPE_TwoOptions = "2opciones";
	public static String TEST_TYPE_FourImages = "4fotos";

	private String testName;

	/**
	 * type must not be null; a null knownType simply gives false.
	 */
	public static boolean compareTypeTo(String type, String knownType) {
		return type.equalsIgnoreCase(knownType);
	}

	List<TestStep> testSteps = new ArrayList<TestStep>();

	@Override
	public String toString() {
		return String.format("Test(%s: , steps: %s)",testName,testSteps);
	}

	public void addStep(TestStep step) {
		testSteps.add(step);
		// The order is the zero-based position: the first step gets 0, the third gets 2.
		step.setOrder(testSteps.size()-1);
	}

	/**
	 * Replaces the contents without renumbering; each step keeps the order value it came with.
	 */
	public void setSteps(List<TestStep> steps) {
		testSteps.clear();
		testSteps.addAll(steps);
	}

	public TestStep getStep(int index) {
		return testSteps.get(index);
	}

	public int getStepCount() {
		return testSteps.size();
	}

	@Override
	public Iterator<TestStep> iterator() {
		return testSteps.iterator();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the steps are written, so a definition read back from a parcel has no test name.
		dest.writeParcelableArray(testSteps.toArray(new TestStep[0]), flags);
	}


	public static final Parcelable.Creator<TestDefinition> CREATOR
	= new Parcelable.Creator<TestDefinition>() {
		public TestDefinition createFromParcel(Parcel in) {

			Parcelable[] stepsParcelable = in.readParcelableArray(this.getClass().getClassLoader());
			TestDefinition testDefinition = new TestDefinition();
			List<TestStep> steps = new ArrayList<TestStep>();
			// Each element of the array written above is cast back to TestStep, keeping the
			// parcelled order.
			for (Parcelable source : stepsParcelable) {
				steps.add((TestStep)source);
			}
			testDefinition.setSteps(steps);

			return testDefinition;
		}

		public TestDefinition[] newArray(int size) {
			return new TestDefinition[size];
		}
	};

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}


}
