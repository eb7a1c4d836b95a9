/*
 * Binds the game_list_item layout, a LinearLayout holding one ImageView with the id gameIcon.
 * inflate builds the tree and calls bind, which throws a NullPointerException naming gameIcon if
 * it cannot be found.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class GameListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView gameIcon;

  /**
   * Private; instances come only from bind after gameIcon has been checked.
   */
  private GameListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView gameIcon) {
    this.rootView = rootView;
    this.gameIcon = gameIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. Attaching happens through addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.game_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameListItemBinding bind(@NonNull View rootView) {
    // There is only one required view, so a plain if stands in for the labeled block used when
    // several views are checked.
    int id = R.id.gameIcon;
    ImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
    if (gameIcon == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // rootView must be a LinearLayout or the cast throws ClassCastException.
    return new GameListItemBinding((LinearLayout) rootView, gameIcon);
  }
}
