/*
 * Binds the player_item layout, whose root is a ConstraintLayout, to typed fields for the player's
 * image, message image, name and wins text. inflate expands the layout and defers to bind, which
 * requires all four children and builds the binding from them. bind can also be used on a tree
 * that is already inflated.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class PlayerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView playerImage;

  @NonNull
  public final AppCompatImageView playerMsg;

  @NonNull
  public final AppCompatTextView playerName;

  @NonNull
  public final AppCompatTextView playerWins;

  private PlayerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView playerImage, @NonNull AppCompatImageView playerMsg,
      @NonNull AppCompatTextView playerName, @NonNull AppCompatTextView playerWins) {
    this.rootView = rootView;
    this.playerImage = playerImage;
    this.playerMsg = playerMsg;
    this.playerName = playerName;
    this.playerWins = playerWins;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to addView below, and parent only supplies layout params;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.player_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so breaking out of this block leaves id naming the first absent
    // child, checked in the order image, message, name, wins.
    missingId: {
      id = R.id.playerImage;
      AppCompatImageView playerImage = ViewBindings.findChildViewById(rootView, id);
      if (playerImage == null) {
        break missingId;
      }

      id = R.id.playerMsg;
      AppCompatImageView playerMsg = ViewBindings.findChildViewById(rootView, id);
      if (playerMsg == null) {
        break missingId;
      }

      id = R.id.playerName;
      AppCompatTextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.playerWins;
      AppCompatTextView playerWins = ViewBindings.findChildViewById(rootView, id);
      if (playerWins == null) {
        break missingId;
      }

      // No field refers to the root itself; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new PlayerItemBinding((ConstraintLayout) rootView, playerImage, playerMsg, playerName,
          playerWins);
    }
    // getResourceName maps the numeric ID to its readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
