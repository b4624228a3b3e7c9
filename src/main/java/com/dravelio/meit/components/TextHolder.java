/*
 * Lets a view report the text size it draws with.
 */
package com.dravelio.meit.components;

public interface TextHolder {

	float getTextSize();
	
}
