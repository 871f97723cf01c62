package com.norrarix.hyshow.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarix.hyshow.model.SzkjUserOpusRespAPPVO;
import com.zenvodex.xjps.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Click listener shared by many adapters and widgets. target and item are untyped, and their
 * meaning and cast types come only from action. A pair that does not match the action throws
 * ClassCastException when clicked.
 */
public final class AdapterClickListener implements View.OnClickListener {
    public final int action;
    public final Object item;
    public final Object target;

    public AdapterClickListener(Object target, Object item, int action) {
        this.action = action;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // In case 1, target is the data item and item is the view holder, the reverse
            // of the other adapter cases.
            case 1:
                // The holder's own favourite listener toggles the module it is bound to.
                ((HorizontalTemplateAdapter.TemplateViewHolder) item).itemView.findViewById(R.id.iv_favorite).performClick();
                return;
            case 8:
                WorkAdapter.onOpusItemClick((WorkAdapter) target, (SzkjUserOpusRespAPPVO) item, view);
                return;
            case 10:
                // What Snackbar.setAction wires: run the action, then dismiss the bar.
                ((View.OnClickListener) item).onClick(view);
                ((Snackbar) target).dismiss();
                return;
            // Every other action reaches this branch.
            default:
                // The item click the adapter wires for its setOnBannerListener listener.
                ((RecyclerView.ViewHolder) item).itemView.performClick();
                return;
        }
    }
}
