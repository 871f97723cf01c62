/*
 * Binds the creation progress screen layout into typed references for its navigation controls,
 * processing image, loading and progress areas, and an optional ad container. inflate inflates the
 * layout detached and passes the root to bind. bind looks up nine required views in a fixed order
 * and throws naming the first one absent, while the ad container may be missing.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zenvodex.xjps.R;

/** View binding of R.layout.activity_creation_progress (hand-written). */
public final class ActivityCreationProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvLookLater;

  @NonNull
  public final ImageView ivProcessingImage;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvProgressInfo;

  @NonNull
  public final TextView tvProgressText;

  /**
   * The only nullable field. It is null when the layout has no banner_ad_container, so callers
   * must check it before adding an ad view.
   */
  @Nullable
  public final ViewGroup bannerAdContainer;

  private ActivityCreationProgressBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvLookLater, @NonNull ImageView ivProcessingImage, @NonNull LinearLayout loadingContainer, @NonNull LinearLayout progressContainer, @NonNull ImageView ivLoading, @NonNull ProgressBar progressBar, @NonNull TextView tvProgressInfo, @NonNull TextView tvProgressText, @Nullable ViewGroup bannerAdContainer) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvLookLater = tvLookLater;
    this.ivProcessingImage = ivProcessingImage;
    this.loadingContainer = loadingContainer;
    this.progressContainer = progressContainer;
    this.ivLoading = ivLoading;
    this.progressBar = progressBar;
    this.tvProgressInfo = tvProgressInfo;
    this.tvProgressText = tvProgressText;
    this.bannerAdContainer = bannerAdContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreationProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreationProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's root rather than the parent, which is what
    // bind needs. When attachToParent is true the root is added to parent afterwards.
    View root = inflater.inflate(R.layout.activity_creation_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreationProgressBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break out of this labelled block leaves the id of the
    // first missing required view for the error message.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_look_later;
      TextView tvLookLater = ViewBindings.findChildViewById(rootView, id);
      if (tvLookLater == null) {
        break missingId;
      }

      id = R.id.iv_processing_image;
      ImageView ivProcessingImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProcessingImage == null) {
        break missingId;
      }

      id = R.id.loading_container;
      LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_progress_info;
      TextView tvProgressInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressInfo == null) {
        break missingId;
      }

      id = R.id.tv_progress_text;
      TextView tvProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressText == null) {
        break missingId;
      }

      // Unlike the lookups above this one has no null check, so a layout without the view still
      // binds and the field is null.
      id = R.id.banner_ad_container;
      ViewGroup bannerAdContainer = ViewBindings.findChildViewById(rootView, id);

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException.
      return new ActivityCreationProgressBinding((RelativeLayout) rootView, ivBack, tvLookLater, ivProcessingImage, loadingContainer, progressContainer, ivLoading, progressBar, tvProgressInfo, tvProgressText, bannerAdContainer);
    }
    // Reached only through a break. The recorded id becomes its full resource name, so a layout
    // lacking progress_bar fails with that name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
