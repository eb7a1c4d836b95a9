/*
 * Binds the userpanel layout: a LinearLayout root holding nested LinearLayouts, image views, and
 * TextViews for the player's name, title, wins, games and coins. inflate builds the tree from
 * R.layout.userpanel and hands its root to bind. bind finds ten children by id in a fixed order,
 * then takes the root itself as userpanel. Any missing child ends bind with a NullPointerException
 * naming the first id not found, so a returned binding has every field set.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class UserpanelBinding implements ViewBinding {
  /**
   * Root of the tree, which getRoot returns typed as LinearLayout; it is the same object as
   * userpanel.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout coinsLayout;

  @NonNull
  public final AppCompatImageView l;

  @NonNull
  public final TextView playerCoins;

  @NonNull
  public final AppCompatImageView playerCoinsImage;

  @NonNull
  public final TextView playerGames;

  @NonNull
  public final AppCompatImageView playerImg;

  @NonNull
  public final LinearLayout playerInfo;

  @NonNull
  public final TextView playerName;

  @NonNull
  public final TextView playerTitle;

  @NonNull
  public final TextView playerWins;

  /**
   * Not found by id: findChildViewById searches only beneath the root, so bind assigns the cast
   * root here instead.
   */
  @NonNull
  public final LinearLayout userpanel;

  private UserpanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout coinsLayout,
      @NonNull AppCompatImageView l, @NonNull TextView playerCoins,
      @NonNull AppCompatImageView playerCoinsImage, @NonNull TextView playerGames,
      @NonNull AppCompatImageView playerImg, @NonNull LinearLayout playerInfo,
      @NonNull TextView playerName, @NonNull TextView playerTitle, @NonNull TextView playerWins,
      @NonNull LinearLayout userpanel) {
    this.rootView = rootView;
    this.coinsLayout = coinsLayout;
    this.l = l;
    this.playerCoins = playerCoins;
    this.playerCoinsImage = playerCoinsImage;
    this.playerGames = playerGames;
    this.playerImg = playerImg;
    this.playerInfo = playerInfo;
    this.playerName = playerName;
    this.playerTitle = playerTitle;
    this.playerWins = playerWins;
    this.userpanel = userpanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserpanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserpanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params. Attaching is done below and requires a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.userpanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserpanelBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception naming its id.
    int id;
    missingId: {
      // The order decides which id is reported. With both playerCoins and playerName missing, the
      // chain breaks at playerCoins first.
      id = R.id.coinsLayout;
      LinearLayout coinsLayout = ViewBindings.findChildViewById(rootView, id);
      if (coinsLayout == null) {
        break missingId;
      }

      id = R.id.l;
      AppCompatImageView l = ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }

      id = R.id.playerCoins;
      TextView playerCoins = ViewBindings.findChildViewById(rootView, id);
      if (playerCoins == null) {
        break missingId;
      }

      id = R.id.playerCoinsImage;
      AppCompatImageView playerCoinsImage = ViewBindings.findChildViewById(rootView, id);
      if (playerCoinsImage == null) {
        break missingId;
      }

      id = R.id.playerGames;
      TextView playerGames = ViewBindings.findChildViewById(rootView, id);
      if (playerGames == null) {
        break missingId;
      }

      id = R.id.playerImg;
      AppCompatImageView playerImg = ViewBindings.findChildViewById(rootView, id);
      if (playerImg == null) {
        break missingId;
      }

      id = R.id.playerInfo;
      LinearLayout playerInfo = ViewBindings.findChildViewById(rootView, id);
      if (playerInfo == null) {
        break missingId;
      }

      id = R.id.playerName;
      TextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.playerTitle;
      TextView playerTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerTitle == null) {
        break missingId;
      }

      id = R.id.playerWins;
      TextView playerWins = ViewBindings.findChildViewById(rootView, id);
      if (playerWins == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-id exception.
      LinearLayout userpanel = (LinearLayout) rootView;

      // The root is cast a second time for the private field, so rootView and userpanel end up as
      // one object.
      return new UserpanelBinding((LinearLayout) rootView, coinsLayout, l, playerCoins,
          playerCoinsImage, playerGames, playerImg, playerInfo, playerName, playerTitle, playerWins,
          userpanel);
    }
    // id still holds the value from the failing lookup. It is resolved to a package:type/entry
    // name, such as ru.evvalin.lite:id/playerCoins.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
