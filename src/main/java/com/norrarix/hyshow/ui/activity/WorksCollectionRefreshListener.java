/*
 * Forwards the list's pull-to-refresh and load-more callbacks to WorksCollectionActivity's static
 * handlers, so a single instance holding the activity can be registered for both events.
 */
package com.norrarix.hyshow.ui.activity;

public final class WorksCollectionRefreshListener implements me.jingbin.library.ByRecyclerView.OnLoadMoreListener, me.jingbin.library.ByRecyclerView.OnRefreshListener {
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
