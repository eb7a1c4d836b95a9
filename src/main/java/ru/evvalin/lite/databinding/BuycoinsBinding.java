/*
 * Binds the buycoins layout to typed fields. inflate builds the tree from R.layout.buycoins and
 * passes it to bind, which checks for the close button first and then the title. A missing view
 * stops binding with a NullPointerException naming its resource; otherwise the binding keeps
 * references to the views it found.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class BuycoinsBinding implements ViewBinding {
  /**
   * Same object as root; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView title;

  private BuycoinsBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageButton close,
      @NonNull RelativeLayout root, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.close = close;
    this.root = root;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuycoinsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuycoinsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is kept out of inflate and done by addView, so the parent only lends layout params
    // here. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.buycoins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuycoinsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // If close is missing, the break leaves id as R.id.close and the title is never looked up.
    missingId: {
      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // rootView itself becomes root, so the layout's top view must be a RelativeLayout or the
      // cast throws ClassCastException.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BuycoinsBinding((RelativeLayout) rootView, close, root, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
