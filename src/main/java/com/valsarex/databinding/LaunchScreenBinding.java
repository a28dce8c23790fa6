/*
 * Binds the launch_screen layout, whose RelativeLayout root contains an image view; inflate
 * creates the tree and bind checks for that one required child before building the holder. The
 * root is exposed twice, through getRoot() and launchLayout.
 */
package com.valsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valsarex.R;

/**
 * Provides direct access to all the views within a bound rootView.
 */
public final class LaunchScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgBackgroud;

  @Nullable
  public final RelativeLayout launchLayout;

  private LaunchScreenBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgBackgroud,
      @Nullable RelativeLayout launchLayout) {
    this.rootView = rootView;
    this.imgBackgroud = imgBackgroud;
    this.launchLayout = launchLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaunchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaunchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToParent true the parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.launch_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaunchScreenBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      // img_backgroud is the only child looked up, so id never changes and any failure message
      // names it.
      id = R.id.img_backgroud;
      ImageView imgBackgroud = ViewBindings.findChildViewById(rootView, id);
      if (imgBackgroud == null) {
        break missingId;
      }

      // launchLayout is taken from the root by a cast, not found by ID, so although the field is
      // marked Nullable this path always fills it with rootView.
      RelativeLayout launchLayout = (RelativeLayout) rootView;

      return new LaunchScreenBinding((RelativeLayout) rootView, imgBackgroud, launchLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
