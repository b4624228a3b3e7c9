/*
 * Feeds a wizard's pages to a ViewPager as fragments and turns page changes into leave and enter
 * events. The constructor stores the wizard and pager and installs a page-change listener. If the
 * pager is a CustomViewPager, it also blocks swipes and moves while the current page's canLeave is
 * false. On each selection, the listener sends LEAVING to the previous position and ENTERING to
 * the new one, each going to the page first and then to the wizard. Page count, fragments and
 * titles are read from the wizard on every call.
 */
package com.dravelio.meit.components;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

public class WizardAdapter extends FragmentPagerAdapter {

    /**
     * lastPage starts at 0, so the first selection reports page 0 as left.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        int newPage = 0;
        int lastPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    Log.d("onPageScrollStateChanged", "SCROLL_STATE_IDLE");
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    Log.d("onPageScrollStateChanged", "SCROLL_STATE_DRAGGING");
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    Log.d("onPageScrollStateChanged", "SCROLL_STATE_SETTLING");

            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("onPageScrolled",
                    String.format("position: %s, position off: %s,positionOffsetPixels: %s",
                            Integer.toString(position), Float.toString(positionOffset),
                            Integer.toString(positionOffsetPixels)));

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("onPageSelected", String.format("position: %s", Integer.toString(position)));
            newPage = position;
            // LEAVING is sent before ENTERING, and lastPage is updated only after both.
            notifyPageAction(lastPage, PAGE_STATE.LEAVING);
            notifyPageAction(newPage, PAGE_STATE.ENTERING);
            lastPage = newPage;
        }
    };

    public ViewPager.OnPageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    private void setupPagingEnableFeature() {
        if (pager instanceof CustomViewPager) {
            CustomViewPager cvp = (CustomViewPager)pager;
            // Both checks ask the page at the pager's current item, so a page whose canLeave
            // returns false keeps the user on it.
            PagingEnableListener pagingEnableListener = new PagingEnableListener() {

                @Override
                public boolean isTouchPageScrollEnabled(ViewPager pager) {
                    int itemPos = pager.getCurrentItem();
                    return wizard.getPage(itemPos).canLeave();
                }

                @Override
                public boolean isPageMovingEnabled(ViewPager pager) {
                    int itemPos = pager.getCurrentItem();
                    return wizard.getPage(itemPos).canLeave();
                }
            };
            cvp.registerPagingEnableListener(pagingEnableListener);
        }
    }

    enum PAGE_STATE {
        LEAVING, ENTERING
    }

    /**
     * Calls the page's own hook before the wizard's listener method for the same page.
     */
    private void notifyPageAction(int pagePosition, PAGE_STATE state) {
        WizardPage page = wizard.getPage(pagePosition);
        switch (state) {
            case LEAVING:
                page.onLeavePage();
                wizard.onLeavePage(page);
                break;
            case ENTERING:
                page.onEnterPage();
                wizard.onEnterPage(page);
                break;

            default:
                throw new RuntimeException("Action not considered! in notifyPageAction.");
        }
    }

    ViewPager pager;

    Context context;

    Wizard wizard;

    public WizardAdapter(FragmentManager fm, Context context, ViewPager pager, Wizard wizard) {
        super(fm);
        Log.d("ADAPTER", "creating adapter");
        this.context = context;
        this.wizard = wizard;
        this.pager = pager;
        // Runs after pager and wizard are stored, because the gating listener reads both.
        setupPagingEnableFeature();
        pager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public int getCount() {
        int pageCount = wizard.getPageCount();
        Log.d("PAGECOUNT", Integer.toString(pageCount));
        return pageCount;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        WizardPage page = wizard.getPage(position);
        // The stored object is cast to a support-library Fragment and returned as is. A null
        // fragment throws right away.
        Fragment pageFragment = (Fragment)page.getPageFragment();

        if (pageFragment == null) {
            throw new RuntimeException("Null fragment");
        }

        Log.d("GET_FRAGMENT", "accessing fragment" + pageFragment.getClass().getSimpleName());

        return pageFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Log.d("DESTROY", Integer.toString(position) + ":"
                + object.getClass().getSimpleName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        WizardPage page = wizard.getPage(position);
        return page.getPageTitle();
    }

    public Wizard getWizard() {
        return wizard;
    }

    public void doFinish() {
        // Sends only LEAVING for the current page; onFinish is not called here.
        notifyPageAction(pager.getCurrentItem(), PAGE_STATE.LEAVING);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Log.d("WizardPagerAdapter", String.format("Wizard: %s, Pager: %s ",
                wizard, pager));
        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

}
