/*
 * Binds R.layout.activity_video_face_swap. inflate builds the view tree and passes its root to
 * bind, which finds six child views by id and stores them with the root RelativeLayout. If any of
 * the six is absent, bind throws a NullPointerException naming the first absent id in lookup order
 * instead of returning a binding.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvodex.xjps.R;

/**
 * Holds the root RelativeLayout and six child views of R.layout.activity_video_face_swap. Only
 * bind creates it, so no field is ever null.
 */
public final class ActivityVideoFaceSwapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnChange;

  @NonNull
  public final LinearLayout btnMine;

  @NonNull
  public final LinearLayout btnWorks;

  @NonNull
  public final LinearLayout llBottomNav;

  @NonNull
  public final RelativeLayout rlGalleryContainer;

  @NonNull
  public final RecyclerView rvGallery;

  /**
   * Private; bind calls it only after every child has been found.
   */
  private ActivityVideoFaceSwapBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnChange, @NonNull LinearLayout btnMine, @NonNull LinearLayout btnWorks,
      @NonNull LinearLayout llBottomNav, @NonNull RelativeLayout rlGalleryContainer,
      @NonNull RecyclerView rvGallery) {
    this.rootView = rootView;
    this.btnChange = btnChange;
    this.btnMine = btnMine;
    this.btnWorks = btnWorks;
    this.llBottomNav = llBottomNav;
    this.rlGalleryContainer = rlGalleryContainer;
    this.rvGallery = rvGallery;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoFaceSwapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for layout params but never lets the inflater attach. addView does
   * that when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static ActivityVideoFaceSwapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_face_swap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoFaceSwapBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The ids use snake_case resource names such as btn_change while the fields use camelCase.
    // Each id is stored before its lookup, so the break keeps the failing one.
    missingId: {
      id = R.id.btn_change;
      ImageView btnChange = ViewBindings.findChildViewById(rootView, id);
      if (btnChange == null) {
        break missingId;
      }

      id = R.id.btn_mine;
      LinearLayout btnMine = ViewBindings.findChildViewById(rootView, id);
      if (btnMine == null) {
        break missingId;
      }

      id = R.id.btn_works;
      LinearLayout btnWorks = ViewBindings.findChildViewById(rootView, id);
      if (btnWorks == null) {
        break missingId;
      }

      id = R.id.ll_bottom_nav;
      LinearLayout llBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (llBottomNav == null) {
        break missingId;
      }

      id = R.id.rl_gallery_container;
      RelativeLayout rlGalleryContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlGalleryContainer == null) {
        break missingId;
      }

      id = R.id.rv_gallery;
      // RecyclerView is checked last, so it is reported only when all five earlier views were
      // found.
      RecyclerView rvGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvGallery == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all six lookups succeed; a root of another type
      // throws ClassCastException here.
      return new ActivityVideoFaceSwapBinding((RelativeLayout) rootView, btnChange, btnMine,
          btnWorks, llBottomNav, rlGalleryContainer, rvGallery);
    }
    // Turns the failing id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
