package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x interface GraphUser: a user's Graph API profile.
 */
public interface GraphUser extends GraphObject {

	String getId();

	String getName();

	String getUsername();

	String getLink();
}
