/*
 * Lets one Runnable class carry any of ten UI updates for WorksCollectionActivity, chosen by an
 * action code fixed at construction, so the update can be posted and run later.
 */
package com.norrarix.hyshow.ui.activity;

/**
 * Single Runnable for WorksCollectionActivity UI updates. Codes 0 to 3 call the activity directly;
 * 4 to 8 and the default call the activity's work-loading result helpers.
 */
public final class WorksCollectionRunnable implements Runnable {
    /**
     * Never changes after construction, so running the same instance again repeats the same
     * update.
     */
    public final int action;
    public final WorksCollectionActivity activity;

    public WorksCollectionRunnable(WorksCollectionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every branch returns at once, so exactly one helper runs per call and nothing follows
        // the switch.
        switch (action) {
            case 0:
                WorksCollectionActivity.updateWorkList(activity);
                return;
            case 1:
                WorksCollectionActivity.updateEmptyView(activity);
                return;
            case 2:
                WorksCollectionActivity.stopRefreshing(activity);
                return;
            case 3:
                WorksCollectionActivity.scrollToTop(activity);
                return;
            case 4:
                WorksCollectionActivity.showLoadedWorks(activity);
                return;
            case 5:
                WorksCollectionActivity.showEmptyWorks(activity);
                return;
            case 6:
                WorksCollectionActivity.showLoadFailure(activity);
                return;
            case 7:
                WorksCollectionActivity.appendMoreWorks(activity);
                return;
            case 8:
                WorksCollectionActivity.finishLoadMore(activity);
                return;
            // Code 9 and any value outside 0 to 8 end up here and call finishRefresh, so an
            // unknown code still ends a refresh rather than failing.
            default:
                WorksCollectionActivity.finishRefresh(activity);
                return;
        }
    }
}
