/*
 * ViewPager that can block swiping and programmatic page changes. Touch paging needs the local
 * flag and, when a listener is registered, that listener's touch permission too. setCurrentItem
 * calls depend only on the listener's page-moving answer, not on the local flag. Only one listener
 * is held at a time.
 */
package com.dravelio.meit.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
 
   private boolean isPagingEnabled = true;
 
   public CustomViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while paging is disabled consumes nothing, so the pager does not scroll.
        return this.isPagingEnabled() ? super.onTouchEvent(ev) : false;
    }

   public boolean isPagingEnabled() {
		boolean retValue = isPagingEnabled;
		
		if (listener != null) {
			retValue = isPagingEnabled && listener.isTouchPageScrollEnabled(this);
		}
		
		return retValue;
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.isPagingEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }
 
    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    private PagingEnableListener listener;
    
    public void registerPagingEnableListener(PagingEnableListener listener) {
		this.listener = listener;
   }
	
   public void unregisterPagingEnableListener(PagingEnableListener listener) {
		// Clears only when the given listener is the one registered, so unregistering an old
		// listener cannot remove a newer one.
		if (this.listener == listener) {
			this.listener = null;
		}
	  }
   
   @Override
	public void setCurrentItem(int item) {
	
	   // A refused move is dropped, not queued for later.
	   if (isMovingPageEnabled()) {
			super.setCurrentItem(item);
	   }
	}
   
   @Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		
	   if (isMovingPageEnabled()) {
		   super.setCurrentItem(item, smoothScroll);
	   }
	}

	protected boolean isMovingPageEnabled() {
		boolean retValue = true;
		if (listener != null) {
			retValue = retValue && listener.isPageMovingEnabled(this);
		}
		
		return retValue;
   }
}
