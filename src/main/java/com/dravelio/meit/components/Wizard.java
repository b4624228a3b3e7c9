/*
 * Ordered set of wizard pages that also receives its own page leave, enter and finish events.
 */
package com.dravelio.meit.components;

public interface Wizard extends WizardListener {
    public void addPage(WizardPage page);

    public WizardPage getPage(int position);

    public int getPageCount();

    public void setWizardListener(WizardListener wizardListener);

}
