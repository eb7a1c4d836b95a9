/*
 * Binds the webview layout, whose root is itself a WebView. bind rejects a null root, casts it,
 * and stores it both as the private root and as the public webview field.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.evvalin.lite.R;

public final class WebviewBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView webview;

  private WebviewBinding(@NonNull WebView rootView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass both casts and be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // webview and getRoot() are one object. Any other root type throws ClassCastException here.
    WebView webview = (WebView) rootView;

    return new WebviewBinding((WebView) rootView, webview);
  }
}
