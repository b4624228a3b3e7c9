/*
 * Abstract wizard page that stores its wizard, the application and a fixed position, and logs to
 * the WIZARD tag with the page title and position on every enter and leave.
 */
package com.dravelio.meit.components;

import android.app.Application;
import android.util.Log;

public abstract class BaseAppWizardPage implements WizardPage {

	public static String PAGE_POSITION = "PAGE_POSITION";
	protected Wizard wizard;
	protected Application application;
	protected int position;

	public BaseAppWizardPage(Wizard wizard, Application application, int position) {
		this.wizard = wizard;
		this.application = application;
		this.position = position;
	}

	public int getPagePosition() {
		return position;
	}

	@Override
	public void onEnterPage() {
		Log.d("WIZARD", "Entering page:" + getPageTitle() + " pos: " + getPagePosition() );
	}

	@Override
	public void onLeavePage() {
		Log.d("WIZARD", "Leaving page:" + getPageTitle() + " pos: " + getPagePosition() );
	}

	@Override
	public Wizard getWizard() {
		return wizard;
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * Pages can always be left unless a subclass overrides this.
	 */
	@Override
	public boolean canLeave() {
		return true;
	}
}
