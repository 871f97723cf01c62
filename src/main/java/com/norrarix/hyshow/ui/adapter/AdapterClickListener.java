package com.norrarix.hyshow.ui.adapter;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO;
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO;
import com.norrarix.hyshow.model.SzkjUserOpusRespAPPVO;
import com.norrarix.hyshow.widget.WeekMultiSelectDialog;
import com.google.android.material.snackbar.Snackbar;
import com.youth.banner.adapter.BannerAdapter;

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

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        Object item = this.item;
        Object target = this.target;
        switch (action) {
            case 0:
                FunctionBookAdapter.onBannerItemClick((FunctionBookAdapter) target, (SzkjModuleBannerRespAPPVO) item, view);
                return;
            // In cases 1 and 2, target is the data item and item is the view holder, the reverse
            // of the other adapter cases.
            case 1:
                HorizontalTemplateAdapter.TemplateViewHolder.getOnFavoriteClickListener$lambda3$lambda2((SzkjModuleRespAPPVO) target, (HorizontalTemplateAdapter.TemplateViewHolder) item, view);
                return;
            case 2:
                ModelChangeAdapter.ModelChangeViewHolder.getOnFavoriteClickListener$lambda3$lambda2((SzkjModuleRespAPPVO) target, (ModelChangeAdapter.ModelChangeViewHolder) item, view);
                return;
            case 3:
                PhotoContentAdapter.onModuleItemClick((PhotoContentAdapter) target, (SzkjModuleRespAPPVO) item, view);
                return;
            case 4:
                PhotoGroupAdapter.onModuleItemClick((PhotoGroupAdapter) target, (SzkjModuleRespAPPVO) item, view);
                return;
            case 5:
                TikTokVideoAdapter.onModuleItemClick((TikTokVideoAdapter.VH) target, (SzkjModuleRespAPPVO) item, view);
                return;
            case 6:
                VideoContentAdapter.bindData$lambda1((VideoContentAdapter) target, (SzkjModuleRespAPPVO) item, view);
                return;
            case 7:
                VideoGroupAdapter.onModuleItemClick((VideoGroupAdapter) target, (SzkjModuleRespAPPVO) item, view);
                return;
            case 8:
                WorkAdapter.onOpusItemClick((WorkAdapter) target, (SzkjUserOpusRespAPPVO) item, view);
                return;
            // Here target is the option array and item is the list view, not an adapter and a data
            // item.
            case 9:
                WeekMultiSelectDialog.showSelectDialog$lambda1$lambda0((String[]) target, (ListView) item, view);
                return;
            case 10:
                Snackbar.w((Snackbar) target, (View.OnClickListener) item, view);
                return;
            // Every action from 11 up reaches this branch.
            default:
                BannerAdapter.w((BannerAdapter) target, (RecyclerView.ViewHolder) item, view);
                return;
        }
    }
}
