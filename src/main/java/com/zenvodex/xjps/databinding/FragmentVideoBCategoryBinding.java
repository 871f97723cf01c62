/*
 * Binds a fragment layout whose FrameLayout root holds one ByRecyclerView from the
 * me.jingbin.library package. inflate builds the view tree and calls bind. bind looks the list up
 * by its id and returns the holder, or throws a NullPointerException naming recyclerView when it
 * is absent.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zenvodex.xjps.R;
import me.jingbin.library.ByRecyclerView;

/** View binding of R.layout.fragment_video_b_category (hand-written). */
public final class FragmentVideoBCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as ByRecyclerView, so the element with this id must be that class or a subclass; a plain
   * RecyclerView in the layout would fail the cast in bind.
   */
  @NonNull
  public final ByRecyclerView recyclerView;

  private FragmentVideoBCategoryBinding(@NonNull FrameLayout rootView, @NonNull ByRecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoBCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false returns the layout root itself. attachToParent true then adds it to parent,
    // which must be non-null.
    View root = inflater.inflate(R.layout.fragment_video_b_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recyclerView;
      ByRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new FragmentVideoBCategoryBinding((FrameLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
