package com.norrarix.hyshow.ui.activity;

/**
 * Posts tab or page selection work for VestEightActivity. Action 0 applies a tab, 1 restores a
 * tab, 2 applies a page, and any other value restores a page.
 */
public final class VestEightActivityLongRunnable implements Runnable {
    public final int action;
    public final VestEightActivity activity;
    public final long itemId;
    public final int tabIndex;

    /**
     * Parameters run itemId then tabIndex, while every target takes tabIndex first.
     */
    public VestEightActivityLongRunnable(VestEightActivity activity, long itemId, int tabIndex, int action) {
        this.action = action;
        this.activity = activity;
        this.tabIndex = tabIndex;
        this.itemId = itemId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        VestEightActivity activity = this.activity;
        long itemId = this.itemId;
        int tabIndex = this.tabIndex;
        switch (action) {
            case 0:
                VestEightActivity$setupTabLayout$4.applyTabSelection(activity, tabIndex, itemId);
                return;
            case 1:
                VestEightActivity$setupTabLayout$4.restoreTabSelection(activity, tabIndex, itemId);
                return;
            case 2:
                VestEightActivity$setupViewPager$2.applyPageSelection(activity, tabIndex, itemId);
                return;
            default:
                VestEightActivity$setupViewPager$2.restorePageSelection(activity, tabIndex, itemId);
                return;
        }
    }
}
