/*
 * Binds the playerpanel layout to typed fields: player image and name, coin, game and win counts,
 * selected cards count, deck logo, panel image and the stats container. inflate expands the layout
 * and hands the root to bind, which looks up each required child in turn and builds the immutable
 * binding. The first absent view ends binding with an exception naming it. bind can be called on a
 * tree inflated elsewhere.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class PlayerpanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deckLogo;

  @NonNull
  public final TextView playerCoins;

  @NonNull
  public final TextView playerGames;

  @NonNull
  public final ImageView playerImage;

  /**
   * Same object as rootView: bind casts the root rather than looking it up.
   */
  @NonNull
  public final RelativeLayout playerInfoPanel;

  @NonNull
  public final TextView playerName;

  @NonNull
  public final ImageView playerPanel;

  @NonNull
  public final TextView playerWins;

  @NonNull
  public final TextView selectedCardsCount;

  @NonNull
  public final LinearLayout stats;

  private PlayerpanelBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deckLogo,
      @NonNull TextView playerCoins, @NonNull TextView playerGames, @NonNull ImageView playerImage,
      @NonNull RelativeLayout playerInfoPanel, @NonNull TextView playerName,
      @NonNull ImageView playerPanel, @NonNull TextView playerWins,
      @NonNull TextView selectedCardsCount, @NonNull LinearLayout stats) {
    this.rootView = rootView;
    this.deckLogo = deckLogo;
    this.playerCoins = playerCoins;
    this.playerGames = playerGames;
    this.playerImage = playerImage;
    this.playerInfoPanel = playerInfoPanel;
    this.playerName = playerName;
    this.playerPanel = playerPanel;
    this.playerWins = playerWins;
    this.selectedCardsCount = selectedCardsCount;
    this.stats = stats;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerpanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerpanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.playerpanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerpanelBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before every lookup, so a break out of the labelled block leaves it on the
    // missing view's ID for the message below.
    missingId: {
      // Resource IDs written in snake case, such as deck_logo and player_panel, are stored in
      // camelCase fields.
      id = R.id.deck_logo;
      ImageView deckLogo = ViewBindings.findChildViewById(rootView, id);
      if (deckLogo == null) {
        break missingId;
      }

      id = R.id.playerCoins;
      TextView playerCoins = ViewBindings.findChildViewById(rootView, id);
      if (playerCoins == null) {
        break missingId;
      }

      id = R.id.playerGames;
      TextView playerGames = ViewBindings.findChildViewById(rootView, id);
      if (playerGames == null) {
        break missingId;
      }

      id = R.id.playerImage;
      ImageView playerImage = ViewBindings.findChildViewById(rootView, id);
      if (playerImage == null) {
        break missingId;
      }

      // Taken from the root by cast, so it is never missing and id is left unchanged; a root that
      // is not a RelativeLayout throws ClassCastException.
      RelativeLayout playerInfoPanel = (RelativeLayout) rootView;

      id = R.id.playerName;
      TextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.player_panel;
      ImageView playerPanel = ViewBindings.findChildViewById(rootView, id);
      if (playerPanel == null) {
        break missingId;
      }

      id = R.id.playerWins;
      TextView playerWins = ViewBindings.findChildViewById(rootView, id);
      if (playerWins == null) {
        break missingId;
      }

      id = R.id.selectedCardsCount;
      TextView selectedCardsCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedCardsCount == null) {
        break missingId;
      }

      id = R.id.stats;
      // Each lookup's result is cast to the declared field type, so a view with the right ID but
      // another class throws ClassCastException.
      LinearLayout stats = ViewBindings.findChildViewById(rootView, id);
      if (stats == null) {
        break missingId;
      }

      return new PlayerpanelBinding((RelativeLayout) rootView, deckLogo, playerCoins, playerGames,
          playerImage, playerInfoPanel, playerName, playerPanel, playerWins, selectedCardsCount,
          stats);
    }
    // With playerCoins and stats both absent, playerCoins is found missing first and is the one
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
