/*
 * Binds the smileselector layout: a LinearLayout root containing an ImageView close and a GridView
 * gridview. inflate builds it from R.layout.smileselector and hands the root to bind. bind finds
 * close, then gridview, and stores the root twice: as the private root and as the public
 * layoutRoot. A missing child stops bind with a NullPointerException naming its id.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class SmileselectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final GridView gridview;

  /**
   * Same object as getRoot(). bind fills this field from the root itself, because
   * findChildViewById searches only below the root.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  private SmileselectorBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
      @NonNull GridView gridview, @NonNull LinearLayout layoutRoot) {
    this.rootView = rootView;
    this.close = close;
    this.gridview = gridview;
    this.layoutRoot = layoutRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmileselectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmileselectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params. Attaching happens below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.smileselector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmileselectorBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception naming its id.
    int id;
    missingId: {
      // close is checked first, so with both views missing the message names close.
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.gridview;
      GridView gridview = ViewBindings.findChildViewById(rootView, id);
      if (gridview == null) {
        break missingId;
      }

      // This cast runs only after both lookups succeed, so a wrong root type yields
      // ClassCastException instead of the missing-id exception.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      return new SmileselectorBinding((LinearLayout) rootView, close, gridview, layoutRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
