/*
 * Binds the selectuserpic layout: a RelativeLayout root with a single GridView, userPicGallery.
 * inflate builds the tree and passes the root to bind. bind searches the root's descendants for
 * the grid and either returns a binding holding both views or throws a NullPointerException naming
 * the id.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class SelectuserpicBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GridView userPicGallery;

  private SelectuserpicBinding(@NonNull RelativeLayout rootView,
      @NonNull GridView userPicGallery) {
    this.rootView = rootView;
    this.userPicGallery = userPicGallery;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectuserpicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectuserpicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. Attaching is done by hand below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.selectuserpic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectuserpicBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.userPicGallery;
      GridView userPicGallery = ViewBindings.findChildViewById(rootView, id);
      if (userPicGallery == null) {
        break missingId;
      }

      // Reached only when the grid was found. The root must be a RelativeLayout, or this cast
      // throws ClassCastException.
      return new SelectuserpicBinding((RelativeLayout) rootView, userPicGallery);
    }
    // With a single lookup, id here is always R.id.userPicGallery.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
