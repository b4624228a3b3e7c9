/*
 * Lets another object veto page moves and touch scrolling of a pager.
 */
package com.dravelio.meit.components;

import android.support.v4.view.ViewPager;

public interface PagingEnableListener {

	boolean isPageMovingEnabled(ViewPager pager);
	boolean isTouchPageScrollEnabled(ViewPager pager);
}
