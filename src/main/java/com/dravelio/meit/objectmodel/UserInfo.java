/*
 * A plain holder of four strings with no validation, filled all at once by the four-argument
 * constructor or piece by piece through the setters. The login tests show socialId holding the
 * Facebook id and id the service's own user id.
 */
package com.dravelio.meit.objectmodel;

/**
 * The logged-in user as the service returns it and the session managers store it. loginFrom tells
 * how the user logged in ("MEIT" or "FB").
 */
public class UserInfo {

	private String id;
	private String socialId;
	private String name;
	private String loginFrom;

	/**
	 * Every field starts as null, to be filled by the setters.
	 */
	public UserInfo() {
	}

	/**
	 * Arguments go in the order id, socialId, name, loginFrom. All four are strings, so swapped
	 * arguments still compile.
	 */
	public UserInfo(String id, String socialId, String name, String loginFrom) {
		this.id = id;
		this.socialId = socialId;
		this.name = name;
		this.loginFrom = loginFrom;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSocialId() {
		return socialId;
	}

	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginFrom() {
		return loginFrom;
	}

	public void setLoginFrom(String loginFrom) {
		this.loginFrom = loginFrom;
	}
}
