/*
 * Binds the selectcards layout, whose RelativeLayout root holds a GridView gallery and a
 * LinearLayout totem_filter. inflate builds the tree from R.layout.selectcards and passes the root
 * to bind. bind finds both children by id, gallery first, and throws a NullPointerException naming
 * the first id it cannot find.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class SelectcardsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GridView gallery;

  @NonNull
  public final LinearLayout totemFilter;

  private SelectcardsBinding(@NonNull RelativeLayout rootView, @NonNull GridView gallery,
      @NonNull LinearLayout totemFilter) {
    this.rootView = rootView;
    this.gallery = gallery;
    this.totemFilter = totemFilter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectcardsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectcardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here. Attaching is done by hand on the next line, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.selectcards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectcardsBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception naming its id.
    int id;
    missingId: {
      // Checked before totem_filter, so if both views are absent the message names gallery.
      id = R.id.gallery;
      GridView gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.totem_filter;
      LinearLayout totemFilter = ViewBindings.findChildViewById(rootView, id);
      if (totemFilter == null) {
        break missingId;
      }

      // This root cast is reached only after both lookups succeed. A root that is not a
      // RelativeLayout throws ClassCastException rather than the missing-id exception.
      return new SelectcardsBinding((RelativeLayout) rootView, gallery, totemFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
