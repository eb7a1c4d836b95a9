/*
 * Typed holder for the activeachiv layout. inflate builds the layout, and bind finds the
 * achivImage and counter children under the RelativeLayout root. If a child is absent, binding
 * fails with the name of the first absent id.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class ActiveachivBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView achivImage;

  @NonNull
  public final TextView counter;

  private ActiveachivBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView achivImage, @NonNull TextView counter) {
    this.rootView = rootView;
    this.achivImage = achivImage;
    this.counter = counter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActiveachivBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActiveachivBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without attaching. A true attachToParent then adds
    // the root and requires a non-null parent.
    View root = inflater.inflate(R.layout.activeachiv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActiveachivBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. A null result jumps past the constructor to the throw below,
    // with id still holding the failed lookup.
    missingId: {
      id = R.id.achivImage;
      AppCompatImageView achivImage = ViewBindings.findChildViewById(rootView, id);
      if (achivImage == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw.
      return new ActiveachivBinding((RelativeLayout) rootView, achivImage, counter);
    }
    // Builds the message from the resource name of the id left set by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
