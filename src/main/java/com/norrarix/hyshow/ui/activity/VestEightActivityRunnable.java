package com.norrarix.hyshow.ui.activity;

/**
 * Posts one of several VestEightActivity callbacks as a Runnable. The action code picks which one,
 * so a single class serves every posted call site.
 */
public final class VestEightActivityRunnable implements Runnable {
    public final int action;
    public final VestEightActivity activity;

    public VestEightActivityRunnable(VestEightActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        VestEightActivity activity = this.activity;
        switch (action) {
            case 0:
                VestEightActivity.runPostedUpdate(activity);
                return;
            case 1:
                VestEightActivity.runPostedRefresh(activity);
                return;
            case 2:
                VestEightActivity.runPostedLayout(activity);
                return;
            case 3:
                VestEightActivity.runPostedScroll(activity);
                return;
            case 4:
                VestEightActivity.runPostedReset(activity);
                return;
            case 5:
                VestEightActivity.runPostedCheck(activity);
                return;
            // Every action outside 0 to 5 lands here, so a new code needs its own case above this
            // default.
            default:
                VestEightActivity$queryMakeResult$1.onFailure$lambda$1(activity);
                return;
        }
    }
}
