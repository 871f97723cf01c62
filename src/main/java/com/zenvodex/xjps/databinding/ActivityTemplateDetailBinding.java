/*
 * Binds the template detail layout: a LinearLayout root holding a back icon, a title, a VideoView,
 * a cover image, an info text and a make control. inflate creates the view tree and passes its
 * root to bind. bind resolves all six views by their underscore-style ids and returns a holder
 * whose fields never change, or throws naming the first id it could not find.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zenvodex.xjps.R;

/** View binding of R.layout.activity_template_detail (hand-written). */
public final class ActivityTemplateDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvInfo;

  /**
   * Declared and looked up as a TextView, so callers get only TextView methods even though the
   * name reads like a button. A Button in the layout would still fit, since Button extends
   * TextView.
   */
  @NonNull
  public final TextView btnMake;

  private ActivityTemplateDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull VideoView videoView, @NonNull ImageView ivCover, @NonNull TextView tvInfo, @NonNull TextView btnMake) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.videoView = videoView;
    this.ivCover = ivCover;
    this.tvInfo = tvInfo;
    this.btnMake = btnMake;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given, so the returned view is the layout
    // root and the parent, if any, only supplies layout params. attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_template_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateDetailBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a missing view breaks out with id still set to the failed lookup, skipping
    // the constructor. Lookups go in field order from iv_back to btn_make, which fixes which
    // missing id is reported first.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.btn_make;
      TextView btnMake = ViewBindings.findChildViewById(rootView, id);
      if (btnMake == null) {
        break missingId;
      }

      return new ActivityTemplateDetailBinding((LinearLayout) rootView, ivBack, tvTitle, videoView, ivCover, tvInfo, btnMake);
    }
    // Only reached through break; the message names the resource, so an id renamed in the layout
    // is easy to spot.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
