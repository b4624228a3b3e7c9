/*
 * Declares start and end timing calls plus reading the elapsed time.
 */
package com.dravelio.meit.objectmodel;

public interface TimedObject {
	void startTiming();
	
	void endTiming();
	
	long getTimeElapsed();
}
