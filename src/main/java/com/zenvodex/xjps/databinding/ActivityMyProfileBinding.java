/*
 * Binds the profile screen layout into typed references for its back button and seven text views.
 * inflate inflates detached and passes the root to bind, which requires all eight child views and
 * throws naming the first one missing.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvodex.xjps.R;

public final class ActivityMyProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvBindPhone;

  @NonNull
  public final TextView tvDeleteAccount;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPoints;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvVipState;

  /**
   * Fields are assigned once here and never change, so a binding always refers to the views of the
   * tree it was created from.
   */
  private ActivityMyProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvAgreement, @NonNull TextView tvBindPhone, @NonNull TextView tvDeleteAccount, @NonNull TextView tvPhone, @NonNull TextView tvPoints, @NonNull TextView tvPrivacy, @NonNull TextView tvVipState) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvAgreement = tvAgreement;
    this.tvBindPhone = tvBindPhone;
    this.tvDeleteAccount = tvDeleteAccount;
    this.tvPhone = tvPhone;
    this.tvPoints = tvPoints;
    this.tvPrivacy = tvPrivacy;
    this.tvVipState = tvVipState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root rather than parent, so bind searches the
    // inflated tree. The root is attached to parent afterwards only when asked.
    View root = inflater.inflate(R.layout.activity_my_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyProfileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order with id set first each time. For a layout missing both tvPhone
    // and tvVipState, the block breaks at tvPhone and tvVipState is never searched.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvAgreement;
      // All seven text lookups share the TextView type, so only the id decides which field
      // receives which view.
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tvBindPhone;
      TextView tvBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvBindPhone == null) {
        break missingId;
      }

      id = R.id.tvDeleteAccount;
      TextView tvDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccount == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvPoints;
      TextView tvPoints = ViewBindings.findChildViewById(rootView, id);
      if (tvPoints == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvVipState;
      TextView tvVipState = ViewBindings.findChildViewById(rootView, id);
      if (tvVipState == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new ActivityMyProfileBinding((LinearLayout) rootView, ivBack, tvAgreement, tvBindPhone, tvDeleteAccount, tvPhone, tvPoints, tvPrivacy, tvVipState);
    }
    // Reached only via break; getResourceName turns the recorded id into the full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
