/*
 * One wizard step that decides whether it may be left, hears enter and leave events, and supplies
 * its title and fragment.
 */
package com.dravelio.meit.components;

public interface WizardPage {
    public boolean canLeave();

    public void onLeavePage();

    public void onEnterPage();

    public String getPageTitle();

    public Object getPageFragment();

    public int getPagePosition();

    public Wizard getWizard();

}
