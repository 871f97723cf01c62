/*
 * Binds a fragment layout whose FrameLayout root holds a single RecyclerView, rvGallery. inflate
 * produces the view tree and passes its root to bind. bind requires that RecyclerView to be
 * present and otherwise throws with its resource name.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zenvodex.xjps.R;

/** View binding of R.layout.fragment_vest_eight_category (hand-written). */
public final class FragmentVestEightCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvGallery;

  private FragmentVestEightCategoryBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvGallery) {
    this.rootView = rootView;
    this.rvGallery = rvGallery;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVestEightCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVestEightCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here. The view is added to it afterwards
    // only if attachToParent is true, and a null parent in that case fails.
    View root = inflater.inflate(R.layout.fragment_vest_eight_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVestEightCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvGallery;
      RecyclerView rvGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvGallery == null) {
        break missingId;
      }

      // Casting to FrameLayout means a root of any other type throws ClassCastException instead of
      // the missing-view exception.
      return new FragmentVestEightCategoryBinding((FrameLayout) rootView, rvGallery);
    }
    // Reached only when rvGallery is absent, since it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
