package com.dravelio.meit.components;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

public class WizardPager extends CustomViewPager {

	private Wizard wizard;

	public WizardPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * Set the current page to the next page.
	 * <p>
	 * If the current position is already the final step, nothing will happen.
	 * 
	 * @return True if we've advanced to a new position, false if we're already
	 *         at the end.
	 */
	public boolean nextPage() {
		// nextPage alone insists on a wizard. getCurrentPage, finish and isFinishPage use it
		// without a check, so setWizard must be called first.
		if (wizard == null) {
			throw new RuntimeException("The wizard has to be associated first. Use setWizard(Wizard)");
		}
		int newpos = getCurrentItem();
		if (getCurrentItem() < wizard.getPageCount() - 1) {
			newpos = newpos + 1;
		}
		if (newpos != getCurrentItem()) {
			setCurrentItem(newpos);
			// The position is read back after setCurrentItem, so true means the pager really
			// reports the new page, not just that a move was requested.
			if (getCurrentItem() == newpos) {
				return true;
			}
		}
		return false;
	}

	public WizardPage getCurrentPage() {
		return wizard.getPage(getCurrentItem());
	}

	/**
	 * Make the preveious page the current one
	 * 
	 * @return returrns true if the page changed
	 */
	public boolean prevPage() {
		int newpos = getCurrentItem();
		if (getCurrentItem() > 0) {
			newpos--;
		}
		if (newpos != getCurrentItem()) {
			setCurrentItem(newpos);
			if (getCurrentItem() == newpos) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Make the current page fire finish
	 * 
	 * @return true if finished, false if the current page refuses to be left
	 */
	public boolean finish() {
		if (!isMovingPageEnabled()) {
			return false;
		}
		PagerAdapter pa = getAdapter();
		if (pa != null) {
			if (pa instanceof WizardAdapter) {
				((WizardAdapter) pa).doFinish();
			}
		}
		// The adapter's doFinish runs before the wizard's onFinish for the current page.
		final WizardPage page = wizard.getPage(getCurrentItem());
		wizard.onFinish(page);
		return true;
	}

	/**
	 * Checks if the currenet page is the last one
	 */
	public boolean isFinishPage() {
		final int pos = getCurrentItem();
		// With zero pages the last index is -1, so no position counts as the finish page.
		return pos == wizard.getPageCount() - 1;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

}
