/*
 * Binds R.layout.activity_works_collection, pairing its root ConstraintLayout with four child
 * views of fixed types. inflate builds the tree and hands its root to bind. bind looks the four
 * children up by id and throws a NullPointerException carrying the first missing id's name if any
 * lookup comes back null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvodex.xjps.R;

import me.jingbin.library.ByRecyclerView;

/**
 * Holds the root and four required children of R.layout.activity_works_collection. No instance
 * exists unless all four were found.
 */
public final class ActivityWorksCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout llTitleBar;

  /**
   * ByRecyclerView is from the me.jingbin library; the view under R.id.recyclerView must be that
   * class, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ByRecyclerView recyclerView;

  private ActivityWorksCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyView, @NonNull ImageView ivBack, @NonNull RelativeLayout llTitleBar,
      @NonNull ByRecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.ivBack = ivBack;
    this.llTitleBar = llTitleBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorksCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so parent only provides layout params, then calls addView when
   * attachToParent is true; that path requires a non-null parent.
   */
  @NonNull
  public static ActivityWorksCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_works_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws with the root already attached.
    return bind(root);
  }

  @NonNull
  public static ActivityWorksCollectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The lookups run in the order emptyView, ivBack, llTitleBar, recyclerView. The first null
    // decides which name the exception carries.
    missingId: {
      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llTitleBar;
      RelativeLayout llTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (llTitleBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      ByRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when all four views were found; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ActivityWorksCollectionBinding((ConstraintLayout) rootView, emptyView, ivBack,
          llTitleBar, recyclerView);
    }
    // Converts the failing id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
