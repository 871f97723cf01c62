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
                VestEightTabSelectedListener.loadCategoryOnTabSelected(activity, tabIndex, itemId);
                return;
            case 1:
                VestEightTabSelectedListener.loadCategoryAfterDelay(activity, tabIndex, itemId);
                return;
            case 2:
                VestEightPageChangeCallback.checkCategoryOnPageSelected(activity, tabIndex, itemId);
                return;
            default:
                VestEightPageChangeCallback.loadCategoryAfterPageDelay(activity, tabIndex, itemId);
                return;
        }
    }
}
