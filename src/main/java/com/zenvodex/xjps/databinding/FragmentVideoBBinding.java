/*
 * Binds a fragment layout whose LinearLayout root holds a Banner, a homeVipImg image, a
 * pointsContainer with its tvPointsValue text, a kvContainer frame with the rvKv list, a TabLayout
 * with a more-tabs icon, and a ViewPager2. inflate creates the views and hands the root to bind.
 * bind checks all nine ids in order and builds a holder whose fields never change. The first id
 * not found is named in a NullPointerException, and the remaining checks are skipped.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;
import com.zenvodex.xjps.R;

/** View binding of R.layout.fragment_video_b (hand-written). */
public final class FragmentVideoBBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Banner comes from the com.youth.banner library. findChildViewById is generic, so the view in
   * the layout must be that class or a subclass, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final Banner banner;

  @NonNull
  public final ImageView homeVipImg;

  @NonNull
  public final ImageView ivMoreTab;

  @NonNull
  public final FrameLayout kvContainer;

  @NonNull
  public final LinearLayout pointsContainer;

  @NonNull
  public final RecyclerView rvKv;

  /**
   * Nothing in this class links TabLayout to ViewPager2, so the code using this binding has to
   * connect tabs to pages itself.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvPointsValue;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentVideoBBinding(@NonNull LinearLayout rootView, @NonNull Banner banner, @NonNull ImageView homeVipImg, @NonNull ImageView ivMoreTab, @NonNull FrameLayout kvContainer, @NonNull LinearLayout pointsContainer, @NonNull RecyclerView rvKv, @NonNull TabLayout tabLayout, @NonNull TextView tvPointsValue, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.banner = banner;
    this.homeVipImg = homeVipImg;
    this.ivMoreTab = ivMoreTab;
    this.kvContainer = kvContainer;
    this.pointsContainer = pointsContainer;
    this.rvKv = rvKv;
    this.tabLayout = tabLayout;
    this.tvPointsValue = tvPointsValue;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoBBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root, and a given parent only provides layout
    // params. Attaching happens afterwards only when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_video_b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBBinding bind(@NonNull View rootView) {
    int id;
    // All nine lookups share id, and each assigns it first, so a break leaves the id of the view
    // that was not found. For example, a layout without tabLayout passes the first six checks and
    // breaks at the seventh. The message then names tabLayout, and tvPointsValue and viewPager are
    // never searched.
    missingId: {
      id = R.id.banner;
      Banner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.homeVipImg;
      ImageView homeVipImg = ViewBindings.findChildViewById(rootView, id);
      if (homeVipImg == null) {
        break missingId;
      }

      id = R.id.ivMoreTab;
      ImageView ivMoreTab = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreTab == null) {
        break missingId;
      }

      id = R.id.kvContainer;
      FrameLayout kvContainer = ViewBindings.findChildViewById(rootView, id);
      if (kvContainer == null) {
        break missingId;
      }

      id = R.id.pointsContainer;
      LinearLayout pointsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointsContainer == null) {
        break missingId;
      }

      id = R.id.rvKv;
      RecyclerView rvKv = ViewBindings.findChildViewById(rootView, id);
      if (rvKv == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvPointsValue;
      TextView tvPointsValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPointsValue == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new FragmentVideoBBinding((LinearLayout) rootView, banner, homeVipImg, ivMoreTab, kvContainer, pointsContainer, rvKv, tabLayout, tvPointsValue, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
