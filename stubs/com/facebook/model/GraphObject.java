package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x interface GraphObject: an object of the Graph API.
 */
public interface GraphObject {

	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	Object getProperty(String propertyName);
}
