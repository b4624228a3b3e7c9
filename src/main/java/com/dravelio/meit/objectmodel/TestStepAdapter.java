/*
 * Base wrapper that gives a TestStep a typed view and parcels only that step. On unparcelling, the
 * CREATOR passes the step to TestStepAdapterFactory so the subclass matching its type is rebuilt,
 * and subclass state comes back only through that rebuild.
 */
package com.dravelio.meit.objectmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class TestStepAdapter implements Parcelable {

	public static final Parcelable.Creator<TestStepAdapter> CREATOR = new Parcelable.Creator<TestStepAdapter>() {
		
		@Override
		public TestStepAdapter createFromParcel(Parcel in) {
			TestStep testStep = in.readParcelable(TestStep.class.getClassLoader());
			return TestStepAdapterFactory.getAdapterFromStep(testStep); 					
		}

		@Override
		public TestStepAdapter[] newArray(int size) {
			return new TestStepAdapter[size];
		}
	};

	protected TestStep testStep;

	public TestStepAdapter(TestStep testStep) {
		this.testStep = testStep;
	}
	
	public TestStep getTestStep() {
		return testStep;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeParcelable(testStep, flags);
	}

}
