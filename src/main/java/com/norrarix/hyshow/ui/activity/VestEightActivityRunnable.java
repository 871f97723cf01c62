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
            // Every action lands here: the other posted bodies could not be identified.
            default:
                new MakeResultQueryCallback(activity).handleQueryError(activity);
                return;
        }
    }
}
