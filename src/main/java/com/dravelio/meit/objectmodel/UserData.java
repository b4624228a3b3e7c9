/*
 * A plain bean of nine string fields with no checks or conversions. Which fields hold values
 * depends only on the code that filled it. The ranking tests use getFacebookProfile as the key
 * under which ImagesCache stores a row's picture, and load the picture through it.
 */
package com.dravelio.meit.objectmodel;

/**
 * A user's profile: the user of a classification row, or the Facebook profile of the logged-in
 * user. In a classification row facebookProfile holds the picture URL.
 */
public class UserData {

	private String userId;
	private String userName;
	private String fullName;
	private String facebookProfile;
	private String gender;
	private String email;
	private String pictureURL;
	private String birthday;
	private String userAccessToken;

	/**
	 * Leaves all nine fields null.
	 */
	public UserData() {
	}

	/**
	 * Sets only userName; the other eight fields stay null until their setters run.
	 */
	public UserData(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFacebookProfile() {
		return facebookProfile;
	}

	public void setFacebookProfile(String facebookProfile) {
		this.facebookProfile = facebookProfile;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUserAccessToken() {
		return userAccessToken;
	}

	public void setUserAccessToken(String userAccessToken) {
		this.userAccessToken = userAccessToken;
	}
}
