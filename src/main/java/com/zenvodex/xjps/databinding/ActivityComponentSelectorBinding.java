/*
 * Binds the component selector layout, whose only referenced view is its FrameLayout root; inflate
 * always hands the inflated root to bind.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenvodex.xjps.R;

public final class ActivityComponentSelectorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityComponentSelectorBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComponentSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComponentSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the root afterwards keeps bind working on the layout's root
    // instead of on the parent.
    View root = inflater.inflate(R.layout.activity_component_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComponentSelectorBinding bind(@NonNull View rootView) {
    // With no child views to look up, the only check is for a null root. The cast then requires
    // the root to be a FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityComponentSelectorBinding((FrameLayout) rootView);
  }
}
