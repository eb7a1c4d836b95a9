/*
 * Binds the endgame layout to typed fields: a close button, an image, two RelativeLayout
 * containers, two AppCompatButtons and a title, plus the RelativeLayout root. inflate builds the
 * tree from R.layout.endgame and hands it to bind, which fetches each child by id in a fixed
 * order. The first child not found ends binding with a NullPointerException naming its resource. A
 * binding that is returned therefore has every field set.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class EndgameBinding implements ViewBinding {
  /**
   * Same object as root; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final AppCompatImageView cup;

  /**
   * A container found by id, not a nested binding; any of its own children must be reached through
   * it.
   */
  @NonNull
  public final RelativeLayout enemy;

  @NonNull
  public final RelativeLayout player;

  @NonNull
  public final AppCompatButton replay;

  @NonNull
  public final AppCompatButton reward;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Only bind calls this, after each lookup has returned non-null.
   */
  private EndgameBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageButton close,
      @NonNull AppCompatImageView cup, @NonNull RelativeLayout enemy,
      @NonNull RelativeLayout player, @NonNull AppCompatButton replay,
      @NonNull AppCompatButton reward, @NonNull RelativeLayout root,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.close = close;
    this.cup = cup;
    this.enemy = enemy;
    this.player = player;
    this.replay = replay;
    this.reward = reward;
    this.root = root;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndgameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params come from the layout alone and nothing attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EndgameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false here and done by addView instead, so parent is required when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.endgame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EndgameBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // The seven lookups run close, cup, enemy, player, replay, reward, title. If replay is
    // missing, id stays R.id.replay, reward and title are skipped, and the message names replay.
    missingId: {
      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.cup;
      AppCompatImageView cup = ViewBindings.findChildViewById(rootView, id);
      if (cup == null) {
        break missingId;
      }

      id = R.id.enemy;
      RelativeLayout enemy = ViewBindings.findChildViewById(rootView, id);
      if (enemy == null) {
        break missingId;
      }

      id = R.id.player;
      RelativeLayout player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.replay;
      AppCompatButton replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }

      id = R.id.reward;
      AppCompatButton reward = ViewBindings.findChildViewById(rootView, id);
      if (reward == null) {
        break missingId;
      }

      // root is rootView cast, so a top view that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new EndgameBinding((RelativeLayout) rootView, close, cup, enemy, player, replay, reward,
          root, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
