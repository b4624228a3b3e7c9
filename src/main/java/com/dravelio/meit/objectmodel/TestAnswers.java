/*
 * Holds one run of a test: the answers recorded so far, with the test id, the user, a device
 * location and a classification configuration. The answer list starts empty and is changed in
 * place by addAnswer and resetAnswers.
 */
package com.dravelio.meit.objectmodel;

import android.location.Location;

import com.dravelio.meit.MeitApplication;

import java.util.ArrayList;
import java.util.List;

public class TestAnswers {

	private String testId;

	private List<TestQuestionAnswer> answers;
	private UserInfo user;
	private Location location;	
	private MeitApplication.ClassificationConfig classConfig;

	public TestAnswers() {
		setAnswers(new ArrayList<TestQuestionAnswer>());
	}

	public List<TestQuestionAnswer> getAnswers() {
		return answers;
	}

	public void resetAnswers() {
		answers.clear();
	}

	/**
	 * Keeps the given list itself, so later addAnswer and resetAnswers calls change the caller's
	 * list.
	 */
	public void setAnswers(List<TestQuestionAnswer> answers) {
		this.answers = answers;
	}

	public void addAnswer(TestQuestionAnswer answer) {
		this.answers.add(answer);
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;		
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public MeitApplication.ClassificationConfig getClassConfig() {
		return classConfig;
	}

	public void setClassConfig(MeitApplication.ClassificationConfig classConfig) {
		this.classConfig = classConfig;
	}



}
