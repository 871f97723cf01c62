package com.norrarix.hyshow.ui.activity;

/**
 * Posts MakeResultQueryCallback.handleQueryError for a VestEightActivity as a Runnable. Every
 * action code runs it.
 */
public final class VestEightActivityRunnable implements Runnable {
    public final int action;
    public final VestEightActivity activity;

    public VestEightActivityRunnable(VestEightActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            // Every action runs the query-error handler.
            default:
                new MakeResultQueryCallback(activity).handleQueryError(activity);
                return;
        }
    }
}
