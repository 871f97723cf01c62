/*
 * Binds R.layout.activity_vest_eight to typed references for its root ConstraintLayout and 29
 * child views. Both inflate overloads build the view tree and hand its root to bind. bind looks
 * each child up by id in a fixed order and passes them all to the private constructor. It stops at
 * the first id that is not found and throws a NullPointerException naming that id, so a caller
 * gets either a binding with every field set or no binding at all. Fields are final and set once,
 * so a binding always points at the views beneath the root it was built from.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvodex.xjps.R;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;

/**
 * Holds the root and 29 child views of R.layout.activity_vest_eight. Instances come only from
 * bind, directly or through inflate, so every field is non-null once the object exists.
 */
public final class ActivityVestEightBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the very view passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnMyMine;

  @NonNull
  public final TextView btnRecreate;

  @NonNull
  public final TextView btnResultSave;

  @NonNull
  public final FrameLayout creatingMask;

  @NonNull
  public final ImageView imgAdd;

  @NonNull
  public final ImageView ivCameraLeft;

  @NonNull
  public final ImageView ivCreatingIcon;

  @NonNull
  public final ImageView ivGalleryRight;

  @NonNull
  public final ImageView ivMine;

  @NonNull
  public final ImageView ivResultSettings;

  @NonNull
  public final ImageView ivResultShare;

  @NonNull
  public final ImageView ivResultStar1;

  @NonNull
  public final ImageView ivResultStar2;

  @NonNull
  public final ImageView ivWorker;

  /**
   * mainContentContainer and resultContainer are ConstraintLayouts found under the root by their
   * own ids; neither is the root itself.
   */
  @NonNull
  public final ConstraintLayout mainContentContainer;

  @NonNull
  public final Banner resultBannerGallery;

  @NonNull
  public final LinearLayout resultBottomContainer;

  @NonNull
  public final ConstraintLayout resultContainer;

  @NonNull
  public final ImageView resultIvSingleImage;

  @NonNull
  public final LinearLayout resultNavigationBar;

  @NonNull
  public final FrameLayout resultVideoContainer;

  @NonNull
  public final VideoView resultVideoView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView title;

  @NonNull
  public final TextView tvMyWorker;

  @NonNull
  public final TextView tvResultTitle;

  @NonNull
  public final TextView tvSettings;

  @NonNull
  public final TextView tvStartCreate;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityVestEightBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnMyMine, @NonNull TextView btnRecreate,
      @NonNull TextView btnResultSave, @NonNull FrameLayout creatingMask,
      @NonNull ImageView imgAdd, @NonNull ImageView ivCameraLeft,
      @NonNull ImageView ivCreatingIcon, @NonNull ImageView ivGalleryRight,
      @NonNull ImageView ivMine, @NonNull ImageView ivResultSettings,
      @NonNull ImageView ivResultShare, @NonNull ImageView ivResultStar1,
      @NonNull ImageView ivResultStar2, @NonNull ImageView ivWorker,
      @NonNull ConstraintLayout mainContentContainer, @NonNull Banner resultBannerGallery,
      @NonNull LinearLayout resultBottomContainer, @NonNull ConstraintLayout resultContainer,
      @NonNull ImageView resultIvSingleImage, @NonNull LinearLayout resultNavigationBar,
      @NonNull FrameLayout resultVideoContainer, @NonNull VideoView resultVideoView,
      @NonNull TabLayout tabLayout, @NonNull ImageView title, @NonNull TextView tvMyWorker,
      @NonNull TextView tvResultTitle, @NonNull TextView tvSettings, @NonNull TextView tvStartCreate,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnMyMine = btnMyMine;
    this.btnRecreate = btnRecreate;
    this.btnResultSave = btnResultSave;
    this.creatingMask = creatingMask;
    this.imgAdd = imgAdd;
    this.ivCameraLeft = ivCameraLeft;
    this.ivCreatingIcon = ivCreatingIcon;
    this.ivGalleryRight = ivGalleryRight;
    this.ivMine = ivMine;
    this.ivResultSettings = ivResultSettings;
    this.ivResultShare = ivResultShare;
    this.ivResultStar1 = ivResultStar1;
    this.ivResultStar2 = ivResultStar2;
    this.ivWorker = ivWorker;
    this.mainContentContainer = mainContentContainer;
    this.resultBannerGallery = resultBannerGallery;
    this.resultBottomContainer = resultBottomContainer;
    this.resultContainer = resultContainer;
    this.resultIvSingleImage = resultIvSingleImage;
    this.resultNavigationBar = resultNavigationBar;
    this.resultVideoContainer = resultVideoContainer;
    this.resultVideoView = resultVideoView;
    this.tabLayout = tabLayout;
    this.title = title;
    this.tvMyWorker = tvMyWorker;
    this.tvResultTitle = tvResultTitle;
    this.tvSettings = tvSettings;
    this.tvStartCreate = tvStartCreate;
    this.viewPager = viewPager;
  }

  /**
   * Returns the same root object that was given to bind, not a new view; every child field sits
   * beneath it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * to anything.
   */
  @NonNull
  public static ActivityVestEightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is always inflated with attachToParent false, so parent only supplies layout params;
   * attaching is done afterwards by addView when asked. A true flag needs a non-null parent, since
   * addView is called on it directly.
   */
  @NonNull
  public static ActivityVestEightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vest_eight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child id is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Requires every one of the 29 children. The cast of rootView to ConstraintLayout happens only
   * after all lookups succeed. A root of the wrong type that also lacks a child therefore reports
   * the missing id, while a root of the wrong type with all children present throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityVestEightBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each lookup writes its id before searching, so when break leaves the labeled block, id still
    // holds the one that failed. Example: if ivMine and viewPager are both absent, ivMine is
    // checked first and the exception names ivMine.
    missingId: {
      id = R.id.btnMyMine;
      // findChildViewById returns null when no view with this id is found under rootView. Its
      // generic result is cast to the local's type on assignment, so a view of another class under
      // this id throws ClassCastException here rather than giving null.
      LinearLayout btnMyMine = ViewBindings.findChildViewById(rootView, id);
      if (btnMyMine == null) {
        break missingId;
      }

      id = R.id.btnRecreate;
      TextView btnRecreate = ViewBindings.findChildViewById(rootView, id);
      if (btnRecreate == null) {
        break missingId;
      }

      id = R.id.btnResultSave;
      TextView btnResultSave = ViewBindings.findChildViewById(rootView, id);
      if (btnResultSave == null) {
        break missingId;
      }

      id = R.id.creatingMask;
      FrameLayout creatingMask = ViewBindings.findChildViewById(rootView, id);
      if (creatingMask == null) {
        break missingId;
      }

      id = R.id.imgAdd;
      ImageView imgAdd = ViewBindings.findChildViewById(rootView, id);
      if (imgAdd == null) {
        break missingId;
      }

      id = R.id.ivCameraLeft;
      ImageView ivCameraLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraLeft == null) {
        break missingId;
      }

      id = R.id.ivCreatingIcon;
      ImageView ivCreatingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCreatingIcon == null) {
        break missingId;
      }

      id = R.id.ivGalleryRight;
      ImageView ivGalleryRight = ViewBindings.findChildViewById(rootView, id);
      if (ivGalleryRight == null) {
        break missingId;
      }

      id = R.id.ivMine;
      ImageView ivMine = ViewBindings.findChildViewById(rootView, id);
      if (ivMine == null) {
        break missingId;
      }

      id = R.id.ivResultSettings;
      ImageView ivResultSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivResultSettings == null) {
        break missingId;
      }

      id = R.id.ivResultShare;
      ImageView ivResultShare = ViewBindings.findChildViewById(rootView, id);
      if (ivResultShare == null) {
        break missingId;
      }

      id = R.id.ivResultStar1;
      ImageView ivResultStar1 = ViewBindings.findChildViewById(rootView, id);
      if (ivResultStar1 == null) {
        break missingId;
      }

      id = R.id.ivResultStar2;
      ImageView ivResultStar2 = ViewBindings.findChildViewById(rootView, id);
      if (ivResultStar2 == null) {
        break missingId;
      }

      id = R.id.ivWorker;
      ImageView ivWorker = ViewBindings.findChildViewById(rootView, id);
      if (ivWorker == null) {
        break missingId;
      }

      id = R.id.mainContentContainer;
      ConstraintLayout mainContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContentContainer == null) {
        break missingId;
      }

      id = R.id.resultBannerGallery;
      // Banner comes from the com.youth.banner library; the view declared under
      // resultBannerGallery must be that class, or this assignment fails with a
      // ClassCastException.
      Banner resultBannerGallery = ViewBindings.findChildViewById(rootView, id);
      if (resultBannerGallery == null) {
        break missingId;
      }

      id = R.id.resultBottomContainer;
      LinearLayout resultBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultBottomContainer == null) {
        break missingId;
      }

      id = R.id.resultContainer;
      ConstraintLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultContainer == null) {
        break missingId;
      }

      id = R.id.resultIvSingleImage;
      ImageView resultIvSingleImage = ViewBindings.findChildViewById(rootView, id);
      if (resultIvSingleImage == null) {
        break missingId;
      }

      id = R.id.resultNavigationBar;
      LinearLayout resultNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (resultNavigationBar == null) {
        break missingId;
      }

      id = R.id.resultVideoContainer;
      FrameLayout resultVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultVideoContainer == null) {
        break missingId;
      }

      id = R.id.resultVideoView;
      VideoView resultVideoView = ViewBindings.findChildViewById(rootView, id);
      if (resultVideoView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title;
      ImageView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvMyWorker;
      TextView tvMyWorker = ViewBindings.findChildViewById(rootView, id);
      if (tvMyWorker == null) {
        break missingId;
      }

      id = R.id.tvResultTitle;
      TextView tvResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResultTitle == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.tvStartCreate;
      TextView tvStartCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartCreate == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all 29 lookups returned non-null; this is the only path that creates a
      // binding.
      return new ActivityVestEightBinding((ConstraintLayout) rootView, btnMyMine, btnRecreate,
          btnResultSave, creatingMask, imgAdd, ivCameraLeft, ivCreatingIcon, ivGalleryRight, ivMine,
          ivResultSettings, ivResultShare, ivResultStar1, ivResultStar2, ivWorker,
          mainContentContainer, resultBannerGallery, resultBottomContainer, resultContainer,
          resultIvSingleImage, resultNavigationBar, resultVideoContainer, resultVideoView, tabLayout,
          title, tvMyWorker, tvResultTitle, tvSettings, tvStartCreate, viewPager);
    }
    // Reached only through a break. getResourceName turns the failing id into its full name in
    // package:type/entry form, so the message shows which layout view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always surfaces as this NullPointerException; no partly filled binding is
    // ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
