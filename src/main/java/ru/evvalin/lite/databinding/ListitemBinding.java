/*
 * Binds the listitem layout: a TableLayout root containing a game icon, a games text, a name text,
 * a wins text and a wins icon. Either inflate overload creates the hierarchy and delegates to
 * bind, which can also wrap an existing view. A binding is built only after all five children are
 * found.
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

public final class ListitemBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final ImageView gameIcon;

  @NonNull
  public final TextView games;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView wins;

  @NonNull
  public final ImageView winsIcon;

  private ListitemBinding(@NonNull TableLayout rootView, @NonNull ImageView gameIcon,
      @NonNull TextView games, @NonNull TextView name, @NonNull TextView wins,
      @NonNull ImageView winsIcon) {
    this.rootView = rootView;
    this.gameIcon = gameIcon;
    this.games = games;
    this.name = name;
    this.wins = wins;
    this.winsIcon = winsIcon;
  }

  @NonNull
  @Override
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is false, the returned root is detached and the caller must add it. When
   * it is true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static ListitemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    // Each lookup stores its ID before searching, so after a break the exception names the first
    // missing view in this order. For example, with both name and wins absent, only the name ID is
    // reported.
    missingId: {
      id = R.id.gameIcon;
      ImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.games;
      TextView games = ViewBindings.findChildViewById(rootView, id);
      if (games == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.wins;
      TextView wins = ViewBindings.findChildViewById(rootView, id);
      if (wins == null) {
        break missingId;
      }

      id = R.id.winsIcon;
      ImageView winsIcon = ViewBindings.findChildViewById(rootView, id);
      if (winsIcon == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that holds all five children
      // but is not a TableLayout fails here with ClassCastException.
      return new ListitemBinding((TableLayout) rootView, gameIcon, games, name, wins, winsIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
