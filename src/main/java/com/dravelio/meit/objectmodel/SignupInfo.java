/*
 * Holds the fields of one signup as plain strings, set one by one and read by whatever sends them.
 * The static name constants give the JSON key each value goes under. loginFrom picks between the
 * two signup kinds. isLoginWithFacebook and isLoginWithMeit compare it ignoring case, so "fb" also
 * counts as Facebook. A value matching neither constant makes both checks false.
 */
package com.dravelio.meit.objectmodel;

/**
 * The data sent to sign a user up. The static fields name the JSON fields it is sent under.
 * loginFrom starts as LOGIN_FROM_MEIT, the app's own signup; a Facebook signup sets LOGIN_FROM_FB.
 */
public class SignupInfo {

	public static String LOGIN_FROM_MEIT = "MEIT";
	public static String LOGIN_FROM_FB = "FB";

	public static String nameField = "name";
	public static String emailField = "email";
	public static String genderField = "gender";
	public static String passwordField = "password";
	public static String pictureField = "picture";
	public static String birthdayField = "birthday";
	public static String facebookIdField = "facebookID";
	public static String ageField = "age";
	public static String loginFromField = "loginFrom";

	private String name;
	private String email;
	private String gender;
	private String password;
	private String picture;
	private String birthday;
	private String facebookId;
	private String age;
	/**
	 * Set when each instance is built, from whatever LOGIN_FROM_MEIT holds then, so an info never
	 * given setLoginFrom counts as the app's own signup.
	 */
	private String loginFrom = LOGIN_FROM_MEIT;

	/**
	 * The comparison ignores case, like the session manager factory's.
	 */
	public boolean isLoginWithFacebook() {
		// With the constant as receiver, a null loginFrom gives false instead of throwing;
		// isLoginWithMeit works the same way.
		return LOGIN_FROM_FB.equalsIgnoreCase(loginFrom);
	}

	public boolean isLoginWithMeit() {
		return LOGIN_FROM_MEIT.equalsIgnoreCase(loginFrom);
	}

	/**
	 * Leaves out the password and the encoded picture.
	 */
	@Override
	public String toString() {
		// A null field prints as "null": for example, name "Ana", email "a@x", gender null, age
		// "18" and loginFrom "MEIT" give "Signup(Ana, a@x, null, age: 18, from: MEIT)".
		return String.format("Signup(%s, %s, %s, age: %s, from: %s)", name, email, gender, age,
				loginFrom);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The picture as sent: Base64 data from the app's signup, or a URL from Facebook.
	 */
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	/**
	 * The lower bound of the chosen age range: "0", "18" or "39".
	 */
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getLoginFrom() {
		return loginFrom;
	}

	public void setLoginFrom(String loginFrom) {
		this.loginFrom = loginFrom;
	}
}
