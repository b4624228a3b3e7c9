/*
 * Keeps wizard pages in insertion order and forwards page enter, leave and finish events to at
 * most one listener. Pages are found by the position each page reports, not by list index, so
 * positions need not match the order in which pages were added. Finishing reports a leave of the
 * last page before the finish event.
 */
package com.dravelio.meit.components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseWizard implements Wizard {

	private enum WizardEventType {
		LEAVE_PAGE, ENTER_PAGE, FINISH
	};

	protected WizardListener listener;
	protected List<WizardPage> pages = new ArrayList<WizardPage>();

	/**
	 * Scans the list linearly and returns the first page whose position matches, so with duplicate
	 * positions the page added earlier wins. No match throws a RuntimeException instead of
	 * returning null.
	 */
	@Override
	public WizardPage getPage(int position) {
		WizardPage retPage = null;

		Iterator<WizardPage> iter = pages.iterator();
		while (iter.hasNext()) {
			WizardPage wizardPage = iter.next();
			if (wizardPage.getPagePosition() == position) {
				retPage = wizardPage;
				break;
			}
		}
		if (retPage == null)
			throw new RuntimeException("Wizard page not found for such position.");

		return retPage;
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

	private void notifyWizardEvent(WizardPage eventSource, WizardEventType eventType) {
		// With no listener set, events are dropped without any effect.
		if (listener != null) {
			switch (eventType) {
			case ENTER_PAGE:
				listener.onEnterPage(eventSource);
				break;
			case FINISH:
				listener.onFinish(eventSource);
				break;
			case LEAVE_PAGE:
				listener.onLeavePage(eventSource);

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLeavePage(WizardPage wizardPage) {
		notifyWizardEvent(wizardPage, WizardEventType.LEAVE_PAGE);
	}

	@Override
	public void onEnterPage(WizardPage wizardPage) {
		notifyWizardEvent(wizardPage, WizardEventType.ENTER_PAGE);
	}
	@Override
	public void onFinish(WizardPage lastPage) {
		notifyWizardEvent(lastPage, WizardEventType.LEAVE_PAGE);
		notifyWizardEvent(lastPage, WizardEventType.FINISH);
	}

	@Override
	public void setWizardListener(WizardListener listener) {
		this.listener = listener;
	}

	@Override
	public void addPage(WizardPage page) {
		pages.add(page);
	}

	@Override
	public String toString() {
		return String.format("Wizard: %s, pages count: %s, pages: %s",
				getClass().getSimpleName(),
				Integer.toString(pages.size()),
				pages.toString());
	}

}
