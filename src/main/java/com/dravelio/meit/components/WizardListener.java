/*
 * Callbacks a wizard receives when a page is left, entered or finished.
 */
package com.dravelio.meit.components;

public interface WizardListener {
    void onLeavePage(WizardPage page);
    void onEnterPage(WizardPage page);
    void onFinish(WizardPage page);
}
