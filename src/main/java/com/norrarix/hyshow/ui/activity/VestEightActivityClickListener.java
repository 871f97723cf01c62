package com.norrarix.hyshow.ui.activity;

import android.view.View;

/**
 * Shared click handler for VestEightActivity buttons. The action code given at construction picks
 * the handler, and the clicked view is passed through.
 */
public final class VestEightActivityClickListener implements View.OnClickListener {
    public final int action;
    public final VestEightActivity activity;

    public VestEightActivityClickListener(VestEightActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        VestEightActivity activity = this.activity;
        switch (action) {
            case 0:
                VestEightActivity.onStartCreateClick(activity, view);
                return;
            case 1:
                VestEightActivity.onRightGalleryClick(activity, view);
                return;
            case 2:
                VestEightActivity.onResultsMenuClick(activity, view);
                return;
            case 3:
                VestEightActivity.onTopResultsClick(activity, view);
                return;
            case 4:
                VestEightActivity.onSaveClick(activity, view);
                return;
            case 5:
                VestEightActivity.onAddImageClick(activity, view);
                return;
            case 6:
                VestEightActivity.onRecreateClick(activity, view);
                return;
            case 7:
                VestEightActivity.onLeftCameraClick(activity, view);
                return;
            case 8:
                VestEightActivity.onOptionClick(activity, view);
                return;
            // Every code other than 0 to 8 opens the top mine handler, so a mistyped code still
            // gives a click response and not an error.
            default:
                VestEightActivity.onTopMineClick(activity, view);
                return;
        }
    }
}
