/*
 * Routes a MediaPlayer prepared event to one activity's static onMediaPrepared handler, chosen by
 * the action code fixed at construction: 0 goes to CreationResultActivity, 1 to
 * TemplateDetailActivity, and any other value to VestEightActivity.
 */
package com.norrarix.hyshow.ui.activity;

import android.media.MediaPlayer;

import com.norrarix.hyshow.base.BaseActivity;

public final class BaseActivityPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int action;
    public final BaseActivity activity;

    public BaseActivityPreparedListener(BaseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Each branch casts activity, so an action code paired with an activity of another type
        // throws ClassCastException when playback is prepared.
        switch (action) {
            case 0:
                CreationResultActivity.onMediaPrepared((CreationResultActivity) activity, mediaPlayer);
                return;
            case 1:
                TemplateDetailActivity.onMediaPrepared((TemplateDetailActivity) activity, mediaPlayer);
                return;
            default:
                VestEightActivity.onMediaPrepared((VestEightActivity) activity, mediaPlayer);
                return;
        }
    }
}
