/*
 * Binds the image_toast layout, a LinearLayout holding a button and an image view, to typed
 * fields. inflate builds the tree, and bind finds both children by ID, throwing with the resource
 * name of the first one it cannot find.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class ImageToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView image;

  /**
   * Refers to the root LinearLayout itself rather than a child, so it and getRoot() return the
   * same object.
   */
  @NonNull
  public final LinearLayout toastLayoutRoot;

  private ImageToastBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull ImageView image, @NonNull LinearLayout toastLayoutRoot) {
    this.rootView = rootView;
    this.button = button;
    this.image = image;
    this.toastLayoutRoot = toastLayoutRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand after inflating with attachToRoot false, so bind always sees the layout's
    // root; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.image_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageToastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run button first, then image; on the first null, break skips to the throw with id
    // still naming that view.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // No search is needed: this entry is rootView, and a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout toastLayoutRoot = (LinearLayout) rootView;

      return new ImageToastBinding((LinearLayout) rootView, button, image, toastLayoutRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
