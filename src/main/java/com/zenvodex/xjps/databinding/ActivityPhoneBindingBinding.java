/*
 * Holds typed references to the views of the phone-binding screen layout: a LinearLayout root with
 * a toolbar, two text inputs, a send-code text, an agreement row and a bind button. Callers create
 * it through inflate, which inflates the layout and hands the root to bind. bind looks up every
 * required view by id and either builds the holder or throws. The fields never change after
 * creation, and getRoot returns the same root that bind received.
 */
package com.zenvodex.xjps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvodex.xjps.R;

public final class ActivityPhoneBindingBinding implements ViewBinding {
  /**
   * Root passed to bind, cast to LinearLayout; getRoot returns it as the view to display.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBind;

  @NonNull
  public final EditText etPhoneNumber;

  @NonNull
  public final EditText etVerificationCode;

  @NonNull
  public final ImageView ivAgreement;

  @NonNull
  public final LinearLayout llAgreement;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvSendCode;

  private ActivityPhoneBindingBinding(@NonNull LinearLayout rootView, @NonNull Button btnBind, @NonNull EditText etPhoneNumber, @NonNull EditText etVerificationCode, @NonNull ImageView ivAgreement, @NonNull LinearLayout llAgreement, @NonNull Toolbar toolbar, @NonNull TextView tvAgreement, @NonNull TextView tvSendCode) {
    this.rootView = rootView;
    this.btnBind = btnBind;
    this.etPhoneNumber = etPhoneNumber;
    this.etVerificationCode = etVerificationCode;
    this.ivAgreement = ivAgreement;
    this.llAgreement = llAgreement;
    this.toolbar = toolbar;
    this.tvAgreement = tvAgreement;
    this.tvSendCode = tvSendCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneBindingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so the inflater returns the layout root itself rather than
    // the parent, while still using parent, when given, to build the root's layout params.
    // Attaching is then done by hand below, and passing attachToParent true with a null parent
    // fails on addView.
    View root = inflater.inflate(R.layout.activity_phone_binding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneBindingBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when a view is missing and the block is left with
    // break, id still holds the first view not found. The lookups run in field order, so if both
    // btnBind and toolbar are missing, only btnBind is reported.
    int id;
    missingId: {
      id = R.id.btnBind;
      Button btnBind = ViewBindings.findChildViewById(rootView, id);
      if (btnBind == null) {
        break missingId;
      }

      id = R.id.etPhoneNumber;
      EditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.etVerificationCode;
      EditText etVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode == null) {
        break missingId;
      }

      id = R.id.ivAgreement;
      ImageView ivAgreement = ViewBindings.findChildViewById(rootView, id);
      if (ivAgreement == null) {
        break missingId;
      }

      id = R.id.llAgreement;
      LinearLayout llAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llAgreement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAgreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tvSendCode;
      TextView tvSendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendCode == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; the cast throws ClassCastException if
      // the root passed in is not a LinearLayout.
      return new ActivityPhoneBindingBinding((LinearLayout) rootView, btnBind, etPhoneNumber, etVerificationCode, ivAgreement, llAgreement, toolbar, tvAgreement, tvSendCode);
    }
    // Turns the numeric id into its resource name for the message, so the exception reads like
    // <package>:id/etPhoneNumber rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
