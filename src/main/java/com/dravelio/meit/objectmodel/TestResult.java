/*
 * Carries a test's score and stored id between components as a Parcelable. writeToParcel writes
 * the two fields, and CREATOR rebuilds a result through the setters, reading them in the same
 * order.
 */
package com.dravelio.meit.objectmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The score the service gives a sent test, and the id under which it stored that test.
 */
public class TestResult implements Parcelable {

	private int score;
	private String testId;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	@Override
	public int describeContents() {
		// Zero flags: the parcel holds only an int and a string.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order createFromParcel reads them: score, then test id.
		dest.writeInt(score);
		dest.writeString(testId);
	}

	public static final Parcelable.Creator<TestResult> CREATOR = new Parcelable.Creator<TestResult>() {
		public TestResult createFromParcel(Parcel in) {
			TestResult result = new TestResult();
			result.setScore(in.readInt());
			// A null test id round-trips, since writeString and readString both carry null.
			result.setTestId(in.readString());
			return result;
		}

		public TestResult[] newArray(int size) {
			return new TestResult[size];
		}
	};
}
