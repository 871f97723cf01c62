package com.norrarix.hyshow.ui.activity;

/**
 * Forwards pull-to-refresh and load-more events to the activity and holds no state of its own.
 */
public final class WorksCollectionRefreshListener implements me.jingbin.library.w9_2, me.jingbin.library.h9_2 {
    public final WorksCollectionActivity activity;

    public WorksCollectionRefreshListener(WorksCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadMore() {
        WorksCollectionActivity.onLoadMoreWorks(this.activity);
    }

    @Override
    public final void onRefresh() {
        WorksCollectionActivity.onRefreshWorks(this.activity);
    }
}
