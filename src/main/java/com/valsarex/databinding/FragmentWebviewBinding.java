/*
 * Binds the fragment_webview layout: inflate creates the view tree and hands it to bind, which
 * requires a LinearLayout root holding a back image, a title text and a WebView, and wraps them in
 * an immutable holder. Any absent view stops binding with an exception instead of leaving a null
 * field.
 */
package com.valsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valsarex.R;

/**
 * Provides direct access to all the views within a bound rootView.
 */
public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView toolBarBtnBack;

  @NonNull
  public final TextView webViewTitle;

  @NonNull
  public final WebView wv;

  private FragmentWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView toolBarBtnBack, @NonNull TextView webViewTitle, @NonNull WebView wv) {
    this.rootView = rootView;
    this.toolBarBtnBack = toolBarBtnBack;
    this.webViewTitle = webViewTitle;
    this.wv = wv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the parent only shapes layout params, and
    // addView below attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Each lookup first stores its ID in id, so breaking out of this labelled block leaves id
    // naming the missing view; checks run in field order, so if both the title and the WebView are
    // absent, the title is reported.
    missingId: {
      id = R.id.toolBarBtnBack;
      ImageView toolBarBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (toolBarBtnBack == null) {
        break missingId;
      }

      id = R.id.webViewTitle;
      TextView webViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (webViewTitle == null) {
        break missingId;
      }

      id = R.id.wv;
      WebView wv = ViewBindings.findChildViewById(rootView, id);
      if (wv == null) {
        break missingId;
      }

      return new FragmentWebviewBinding((LinearLayout) rootView, toolBarBtnBack, webViewTitle, wv);
    }
    // getResourceName turns the numeric ID into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
