/*
 * Pairs a user with an integer score and orders instances by score, lowest first;
 * getSampleClassification builds a fixed sample list.
 */
package com.dravelio.meit.objectmodel;

import java.util.ArrayList;
import java.util.List;

public class Classification implements Comparable<Classification>{
	
	private UserData user;
	private int score;
	
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public UserData getUser() {
		return user;
	}

	public void setUser(UserData user) {
		this.user = user;
	}
	
	public Classification(UserData user, int score){
		this.user = user;
		this.score = score;
	}
	
	public static Classification getClassification(String name, int score){
		return new Classification(new UserData(name), score);
	}
	
	
	/**
	 * Returns a new mutable list of 14 entries in insertion order, unsorted, with repeated scores
	 * of 100, 90, 80 and 10.
	 */
	public static List<Classification> getSampleClassification(){
		List<Classification> result = new ArrayList<Classification>();
		
		result.add(getClassification("user1", 100));
		result.add(getClassification("user2", 100));
		result.add(getClassification("user3", 100));
		result.add(getClassification("user4", 100));
		
		result.add(getClassification("user5", 80));
		result.add(getClassification("user6", 90));
		result.add(getClassification("user7", 10));
		
		
		result.add(getClassification("user8", 100));
		result.add(getClassification("user9", 100));
		result.add(getClassification("user10", 100));
		result.add(getClassification("user11", 100));

		result.add(getClassification("user12", 80));
		result.add(getClassification("user13", 90));
		result.add(getClassification("user14", 10));
		
		return result;
	}

	@Override
	public int compareTo(Classification another) {
		// Compares boxed values instead of subtracting, so extreme scores cannot overflow. For
		// example, 10 against 100 gives a negative result, and equal scores give 0.
		return Integer.valueOf(score).compareTo(Integer.valueOf(another.score));
	}
}
