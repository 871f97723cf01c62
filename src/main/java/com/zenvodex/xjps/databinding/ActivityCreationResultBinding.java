/*
 * Binds the creation result screen layout into typed references for its header, video player,
 * image banner, single image view and two action buttons. inflate inflates detached and hands the
 * root to bind. bind requires all seven child views and throws for the first one it cannot find.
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
import com.youth.banner.Banner;
import com.zenvodex.xjps.R;

/** View binding of R.layout.activity_creation_result (hand-written). */
public final class ActivityCreationResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final Banner bannerGallery;

  @NonNull
  public final ImageView ivSingleImage;

  @NonNull
  public final TextView btnMakeAgain;

  @NonNull
  public final TextView btnSave;

  private ActivityCreationResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull VideoView videoView, @NonNull Banner bannerGallery, @NonNull ImageView ivSingleImage, @NonNull TextView btnMakeAgain, @NonNull TextView btnSave) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.videoView = videoView;
    this.bannerGallery = bannerGallery;
    this.ivSingleImage = ivSingleImage;
    this.btnMakeAgain = btnMakeAgain;
    this.btnSave = btnSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreationResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreationResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation makes the returned view the layout root, so bind searches the right tree.
    // Attaching to parent, when asked, happens afterwards.
    View root = inflater.inflate(R.layout.activity_creation_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreationResultBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and each records its id first, so if both video_view and
    // btn_save were absent the exception would name video_view.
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

      id = R.id.banner_gallery;
      // findChildViewById is typed by the assignment, so a view with this id but of another class
      // fails with ClassCastException rather than the missing-view error.
      Banner bannerGallery = ViewBindings.findChildViewById(rootView, id);
      if (bannerGallery == null) {
        break missingId;
      }

      id = R.id.iv_single_image;
      ImageView ivSingleImage = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleImage == null) {
        break missingId;
      }

      id = R.id.btn_make_again;
      TextView btnMakeAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnMakeAgain == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new ActivityCreationResultBinding((LinearLayout) rootView, ivBack, tvTitle, videoView, bannerGallery, ivSingleImage, btnMakeAgain, btnSave);
    }
    // Reached only via break; the resource name of the recorded id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
