/*
 * Lets one listener class serve every clickable control of VestEightActivity, with the action code
 * given at construction selecting which activity handler or navigation runs on click.
 */
package com.norrarix.hyshow.ui.activity;

import android.content.Intent;
import android.view.View;

public final class VestEightActivityClickListener implements View.OnClickListener {
    public final int action;
    public final VestEightActivity activity;

    public VestEightActivityClickListener(VestEightActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // Codes 0, 1, 4, 5, 6 and 7 call activity handlers, while 2, 3, 8 and the default
            // start another activity.
            case 0:
                activity.handleStartCreate();
                return;
            case 1:
                activity.handleAddImage();
                return;
            // Codes 2 and 3 both open WorksCollectionActivity, just as 1 and 5 both call
            // handleAddImage, so two controls can share a behaviour while keeping distinct codes.
            case 2:
                activity.startActivity(new Intent(activity, WorksCollectionActivity.class));
                return;
            case 3:
                activity.startActivity(new Intent(activity, WorksCollectionActivity.class));
                return;
            case 4:
                activity.handleSaveResult();
                return;
            case 5:
                activity.handleAddImage();
                return;
            case 6:
                activity.hideResultView();
                return;
            case 7:
                activity.handleTakePhoto();
                return;
            // Code 8 and any value outside 0 to 8 both open MyProfileActivity, so an unknown code
            // still navigates instead of doing nothing.
            case 8:
                activity.startActivity(new Intent(activity, MyProfileActivity.class));
                return;
            default:
                activity.startActivity(new Intent(activity, MyProfileActivity.class));
                return;
        }
    }
}
