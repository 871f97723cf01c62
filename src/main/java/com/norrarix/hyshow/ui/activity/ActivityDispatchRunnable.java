package com.norrarix.hyshow.ui.activity;

import com.norrarix.hyshow.model.SzkjModuleRespAPPVO;
import com.norrarix.hyshow.ui.fragment.VestEightCategoryFragment;

import java.util.List;

/**
 * Carries two indices plus a host and payload whose types depend on kind. The constructor used
 * fixes kind, so the casts in run() match what was stored.
 */
public final class ActivityDispatchRunnable implements Runnable {
    public final int firstIndex;
    public final Object host;
    public final int kind;
    public final Object payload;
    public final int secondIndex;

    /**
     * kind 0: host is the activity and payload is the list.
     */
    public ActivityDispatchRunnable(VestEightActivity activity, int firstIndex, List list, int secondIndex) {
        this.kind = 0;
        this.host = activity;
        this.firstIndex = firstIndex;
        this.payload = list;
        this.secondIndex = secondIndex;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        int secondIndex = this.secondIndex;
        int firstIndex = this.firstIndex;
        Object payload = this.payload;
        Object host = this.host;
        switch (kind) {
            case 0:
                VestEightCategoryFragment fragment = ((VestEightActivity) host).getFragmentAtPosition(firstIndex);
                if (fragment != null) {
                    fragment.setTemplateData((List<SzkjModuleRespAPPVO>) payload, secondIndex);
                }
                break;
        }
    }
}
