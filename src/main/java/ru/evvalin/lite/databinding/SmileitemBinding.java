/*
 * Binds the smileitem layout, whose root is itself an ImageView. bind therefore does no id
 * lookups: it rejects a null root and casts it. smileimage and getRoot() refer to the same view.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.evvalin.lite.R;

public final class SmileitemBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView smileimage;

  private SmileitemBinding(@NonNull ImageView rootView, @NonNull ImageView smileimage) {
    this.rootView = rootView;
    this.smileimage = smileimage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SmileitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmileitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.smileitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmileitemBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store null in both fields, so a null root is rejected up
    // front with a message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root and smileimage are one object. A root that is not an ImageView throws
    // ClassCastException here.
    ImageView smileimage = (ImageView) rootView;

    return new SmileitemBinding((ImageView) rootView, smileimage);
  }
}
