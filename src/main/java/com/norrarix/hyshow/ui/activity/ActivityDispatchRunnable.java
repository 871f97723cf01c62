/*
 * Defers handing a page of template modules to the VestEightActivity category fragment at a given
 * position, so the handoff can be posted and run later. The constructor always sets kind to 0, so
 * run only ever takes that branch.
 */
package com.norrarix.hyshow.ui.activity;

import com.norrarix.hyshow.model.SzkjModuleRespAPPVO;
import com.norrarix.hyshow.ui.fragment.VestEightCategoryFragment;

import java.util.List;

public final class ActivityDispatchRunnable implements Runnable {
    public final int position;
    public final Object host;
    public final int kind;
    public final Object payload;
    public final int page;

    public ActivityDispatchRunnable(VestEightActivity activity, int position, List list, int page) {
        this.kind = 0;
        this.host = activity;
        this.position = position;
        this.payload = list;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                VestEightCategoryFragment fragment = ((VestEightActivity) host).getFragmentAtPosition(position);
                // The fragment lookup can return null, and then the list and page are dropped
                // without retry.
                if (fragment != null) {
                    fragment.setTemplateData((List<SzkjModuleRespAPPVO>) payload, page);
                }
                break;
        }
    }
}
