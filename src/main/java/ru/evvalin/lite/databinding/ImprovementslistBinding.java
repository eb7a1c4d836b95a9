/*
 * Binds the improvementslist layout, whose RelativeLayout root holds a ListView. inflate builds
 * the view hierarchy and hands it to bind, which also accepts a view inflated elsewhere. The
 * resulting object exposes the root and the list.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class ImprovementslistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bgLayout;

  @NonNull
  public final ListView list;

  private ImprovementslistBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout bgLayout,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.bgLayout = bgLayout;
    this.list = list;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImprovementslistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImprovementslistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.improvementslist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImprovementslistBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    missingId: {
      // bgLayout is the root view itself, not a child, so bgLayout and getRoot() return the same
      // object. The cast throws ClassCastException when the root is not a RelativeLayout, and it
      // does so before any lookup.
      RelativeLayout bgLayout = (RelativeLayout) rootView;

      // The list is the only child looked up, so a break here always reports the list ID.
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new ImprovementslistBinding((RelativeLayout) rootView, bgLayout, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
