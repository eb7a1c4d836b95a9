/*
 * Binds the players_messages layout. inflate expands it and passes the root to bind, which finds
 * the close button, the grid and the title by ID and builds the binding, with root pointing at the
 * layout's own root view. Any absent child ends binding with an exception naming it.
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

public final class PlayersMessagesBinding implements ViewBinding {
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

  private PlayersMessagesBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton close, @NonNull GridView grid, @NonNull RelativeLayout root,
      @NonNull AppCompatTextView title) {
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
  public static PlayersMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayersMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; addView attaches when asked, and that needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.players_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayersMessagesBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup keeps the ID of the first missing view available after a
    // break.
    missingId: {
      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.grid;
      // The result is cast to GridView, so a view with this ID but another class throws
      // ClassCastException.
      GridView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      // The root itself, reached by cast: there is no lookup and no change to id, and a root that
      // is not a RelativeLayout throws ClassCastException.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PlayersMessagesBinding((RelativeLayout) rootView, close, grid, root, title);
    }
    // getResourceName gives the readable name of that ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
