/*
 * Binds the topitem layout: a TableLayout root holding four TextViews (games, name, position,
 * wins) and an ImageView image. inflate builds it from R.layout.topitem and passes the root to
 * bind. bind searches the root's descendants for each id in turn. The binding is built only when
 * all five views are found; otherwise a NullPointerException names the first id that was not.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class TopitemBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView games;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView position;

  @NonNull
  public final TextView wins;

  private TopitemBinding(@NonNull TableLayout rootView, @NonNull TextView games,
      @NonNull ImageView image, @NonNull TextView name, @NonNull TextView position,
      @NonNull TextView wins) {
    this.rootView = rootView;
    this.games = games;
    this.image = image;
    this.name = name;
    this.position = position;
    this.wins = wins;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopitemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies only layout params. Attaching is done by hand below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.topitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopitemBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception naming its id.
    int id;
    missingId: {
      // Lookups run games, image, name, position, wins. For example, with name and wins missing,
      // id is R.id.name when the chain breaks, so the message names name.
      id = R.id.games;
      TextView games = ViewBindings.findChildViewById(rootView, id);
      if (games == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.wins;
      TextView wins = ViewBindings.findChildViewById(rootView, id);
      if (wins == null) {
        break missingId;
      }

      // The root must be a TableLayout. This cast is reached only after all five lookups succeed,
      // so a wrong root type shows as ClassCastException.
      return new TopitemBinding((TableLayout) rootView, games, image, name, position, wins);
    }
    // id holds the value from the lookup that failed, resolved to its package:type/entry resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
