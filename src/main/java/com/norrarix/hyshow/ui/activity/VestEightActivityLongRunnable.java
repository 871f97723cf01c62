package com.norrarix.hyshow.ui.activity;

/**
 * Posts category-load checks for VestEightActivity. Action 0 runs the tab-selected check, 1 the
 * delayed tab retry, 2 the page-selected check, and any other value the delayed page retry.
 */
public final class VestEightActivityLongRunnable implements Runnable {
    public final int action;
    public final VestEightActivity activity;
    public final long categoryId;
    public final int position;

    /**
     * Parameters run categoryId then position, while every target takes position first.
     */
    public VestEightActivityLongRunnable(VestEightActivity activity, long categoryId, int position, int action) {
        this.action = action;
        this.activity = activity;
        this.position = position;
        this.categoryId = categoryId;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                VestEightTabSelectedListener.loadCategoryOnTabSelected(activity, position, categoryId);
                return;
            case 1:
                VestEightTabSelectedListener.loadCategoryAfterDelay(activity, position, categoryId);
                return;
            case 2:
                VestEightPageChangeCallback.checkCategoryOnPageSelected(activity, position, categoryId);
                return;
            default:
                VestEightPageChangeCallback.loadCategoryAfterPageDelay(activity, position, categoryId);
                return;
        }
    }
}
