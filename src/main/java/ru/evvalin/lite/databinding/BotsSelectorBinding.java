/*
 * Gives typed access to the views of the bots_selector layout. inflate builds the view tree and
 * hands it to bind, which looks up the close button, the grid and the title by id in that order.
 * If one of them is missing, bind throws a NullPointerException naming that view's resource. The
 * returned object only holds references to views in that tree.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class BotsSelectorBinding implements ViewBinding {
  /**
   * Top of the bound tree and the same object as root; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final GridView grid;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView title;

  private BotsSelectorBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageButton close,
      @NonNull GridView grid, @NonNull RelativeLayout root, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.close = close;
    this.grid = grid;
    this.root = root;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BotsSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BotsSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater apply the parent's layout params while attaching
    // is done below. parent must be non-null when attachToParent is true, since addView is called
    // on it.
    View root = inflater.inflate(R.layout.bots_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BotsSelectorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Lookups run close, grid, title. A break leaves id set to the view that failed: if close is
    // found but grid is not, id is R.id.grid, title is never searched, and the message names grid.
    missingId: {
      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.grid;
      GridView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      // root is only a cast of rootView, so rootView must be a RelativeLayout or this line throws
      // ClassCastException.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BotsSelectorBinding((RelativeLayout) rootView, close, grid, root, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
