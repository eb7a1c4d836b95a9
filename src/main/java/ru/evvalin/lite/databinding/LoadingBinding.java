/*
 * Binds the loading layout: a RelativeLayout root holding two images and a version text view.
 * inflate creates the hierarchy and passes it to bind. bind resolves the children by ID in a fixed
 * order and constructs the binding only when none is missing.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView archmageLabel;

  /**
   * Same object as getRoot(); it is taken from the root view rather than searched for by ID.
   */
  @NonNull
  public final RelativeLayout bgLayout;

  @NonNull
  public final ImageView loadingImg;

  @NonNull
  public final TextView version;

  private LoadingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView archmageLabel,
      @NonNull RelativeLayout bgLayout, @NonNull ImageView loadingImg, @NonNull TextView version) {
    this.rootView = rootView;
    this.archmageLabel = archmageLabel;
    this.bgLayout = bgLayout;
    this.loadingImg = loadingImg;
    this.version = version;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used during inflation only for layout parameters. addView then attaches the root
   * when requested, and fails with NullPointerException if parent is null.
   */
  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.archmageLabel;
      ImageView archmageLabel = ViewBindings.findChildViewById(rootView, id);
      if (archmageLabel == null) {
        break missingId;
      }

      // This cast runs after archmageLabel is found, so a missing archmageLabel is reported before
      // a wrong root type is detected. A wrong root type throws ClassCastException here, before
      // loadingImg and version are looked up.
      RelativeLayout bgLayout = (RelativeLayout) rootView;

      id = R.id.loadingImg;
      ImageView loadingImg = ViewBindings.findChildViewById(rootView, id);
      if (loadingImg == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new LoadingBinding((RelativeLayout) rootView, archmageLabel, bgLayout, loadingImg,
          version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
