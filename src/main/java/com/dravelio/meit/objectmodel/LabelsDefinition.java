/*
 * Ordered label list with lookup by index or by name.
 */
package com.dravelio.meit.objectmodel;

import java.util.ArrayList;
import java.util.List;

public class LabelsDefinition {
	List<String> labels = new ArrayList<String>();

	public void addLabel(String label) {
		labels.add(label);
	}
	
	public String getLabelAt(int i) {
		return labels.get(i);
	}
	
	/**
	 * Returns the index of the first case-insensitive match, or the list size when none matches:
	 * with three labels, a miss gives 3.
	 */
	public int getLabelPosition(String label) {
		int i = 0;
		for (String tempLabel : labels) {
			if (tempLabel.equalsIgnoreCase(label)) {
				break;
			}
			i++;
		}
		return i;
	}
}
