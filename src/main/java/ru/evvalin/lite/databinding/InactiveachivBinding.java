/*
 * Wraps the inactiveachiv layout, whose root is itself a GrayscaleImageView with no child views to
 * look up. inflate creates that view, and bind just casts and stores it.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.evvalin.android.view.GrayscaleImageView;
import ru.evvalin.lite.R;

public final class InactiveachivBinding implements ViewBinding {
  @NonNull
  private final GrayscaleImageView rootView;

  private InactiveachivBinding(@NonNull GrayscaleImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public GrayscaleImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static InactiveachivBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InactiveachivBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.inactiveachiv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InactiveachivBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is rejected explicitly
    // here. A non-null root of any other type throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new InactiveachivBinding((GrayscaleImageView) rootView);
  }
}
