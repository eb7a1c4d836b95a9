/*
 * Binds the gameitem layout: a RelativeLayout root with three text views, three image views and a
 * LinearLayout, all found by id. inflate builds the tree from R.layout.gameitem and hands it to
 * bind. bind looks the seven children up in order and throws a NullPointerException naming the
 * first missing one. There is no root field here; getRoot gives the top view.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class GameitemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView games;

  @NonNull
  public final AppCompatImageView l;

  @NonNull
  public final AppCompatImageView lock;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatImageView playerImg;

  @NonNull
  public final LinearLayout stats;

  @NonNull
  public final AppCompatTextView wins;

  /**
   * Private; bind is the only caller and passes views it has already null-checked.
   */
  private GameitemBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatTextView games,
      @NonNull AppCompatImageView l, @NonNull AppCompatImageView lock,
      @NonNull AppCompatTextView name, @NonNull AppCompatImageView playerImg,
      @NonNull LinearLayout stats, @NonNull AppCompatTextView wins) {
    this.rootView = rootView;
    this.games = games;
    this.l = l;
    this.lock = lock;
    this.name = name;
    this.playerImg = playerImg;
    this.stats = stats;
    this.wins = wins;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent gives layout params. addView attaches the view when asked and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.gameitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameitemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Lookups run games, l, lock, name, playerImg, stats, wins. If every view is present except
    // stats, id holds R.id.stats when the break fires and wins is never searched.
    missingId: {
      id = R.id.games;
      AppCompatTextView games = ViewBindings.findChildViewById(rootView, id);
      if (games == null) {
        break missingId;
      }

      id = R.id.l;
      AppCompatImageView l = ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }

      id = R.id.lock;
      AppCompatImageView lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.playerImg;
      AppCompatImageView playerImg = ViewBindings.findChildViewById(rootView, id);
      if (playerImg == null) {
        break missingId;
      }

      id = R.id.stats;
      LinearLayout stats = ViewBindings.findChildViewById(rootView, id);
      if (stats == null) {
        break missingId;
      }

      id = R.id.wins;
      AppCompatTextView wins = ViewBindings.findChildViewById(rootView, id);
      if (wins == null) {
        break missingId;
      }

      // The cast is the only check on the top view; a root that is not a RelativeLayout throws
      // ClassCastException.
      return new GameitemBinding((RelativeLayout) rootView, games, l, lock, name, playerImg, stats,
          wins);
    }
    // Reached only through a break, so id names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
