/*
 * Holds one parsed test step as a string property map, plus a type and a total time that are
 * filled lazily from the "tipo" and "total_time" properties when they are left empty or zero. It
 * is Parcelable: the type, the time and the properties, packed into a Bundle, are written and read
 * back in that fixed order.
 */
package com.dravelio.meit.objectmodel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TestStep implements Parcelable {
	
	private int order;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public TestStep() {
		this("", 0);
	}

	public void addProperty(String property, String value) {
		properties.put(property, value);
	}

	public TestStep(String testType, int totalTime) {
		setTestType(testType);
		setTotalTime(totalTime);
	}

	/**
	 * A HashMap, so getPropertyNames has no defined order and a repeated name keeps only its last
	 * value.
	 */
	Map<String, String> properties = new HashMap<String, String>();

	public String getProperty(String propertyName) {
		return properties.get(propertyName);
	}
	
	public int getPropertyCount() {
		return properties.size();
	}
	
	public Set<String> getPropertyNames() {
		return properties.keySet();
	}

	private String testType;
	
	public String getTestType() {
		// An empty or missing type is replaced by the "tipo" property and cached; once one is
		// found, later property changes no longer affect it.
		if (testType == null || testType.isEmpty()) {
			testType = getProperty("tipo");
		}
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	private int totalTime;

	public int getTotalTime() {
		// Zero means unset: the value is parsed from "total_time" and cached, and Integer.parseInt
		// throws NumberFormatException if that property is missing or not an integer.
		if (totalTime == 0) {
			String time = getProperty("total_time");
			totalTime = Integer.parseInt(time);
		} 
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public static final Parcelable.Creator<TestStep> CREATOR = new Parcelable.Creator<TestStep>() {
		public TestStep createFromParcel(Parcel in) {
			
			// Reads in exactly the order writeToParcel writes: type, time, then the property
			// Bundle.
			String testType = in.readString();
			int totalTime = in.readInt();
			
			Bundle b = in.readBundle();
			
			TestStep result = new TestStep(testType, totalTime);

			Set<String> keys = b.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = b.getString(key);
				
				result.addProperty(key, value);
			}			
			
			return result;			
		}
		
		public TestStep[] newArray(int size) {
			return new TestStep[size];
		}
	};
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the raw fields, not the getters, so a type or time not yet derived is sent empty
		// or zero; the receiver can still derive it because the properties travel too.
		dest.writeString(testType);
		dest.writeInt(totalTime);
		Bundle b = new Bundle();
		
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			b.putString(entry.getKey(), entry.getValue());			
		}
		
		dest.writeBundle(b);		
	}
	
	@Override
	public String toString() {
		return getEventName();
	}

	/**
	 * For type "abc" this gives "test_XX_step_OO_t_abc"; the XX and OO parts are fixed text.
	 */
	private String getEventName() {
		String strStep    = String.format("step_%s_t_%s", "OO", getTestType());
		return String.format("test_%s_%s", "XX", strStep);

	}
}
