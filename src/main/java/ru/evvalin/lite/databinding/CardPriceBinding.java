/*
 * Wraps the card_price layout, whose top view is a LinearLayout holding a coin image and a text
 * view that are found by id. inflate creates the tree and delegates to bind. bind checks coins
 * before coinsNum and reports the first absent view by its resource name in a
 * NullPointerException.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class CardPriceBinding implements ViewBinding {
  /**
   * Top of the bound tree, a LinearLayout here rather than a RelativeLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView coins;

  @NonNull
  public final AppCompatTextView coinsNum;

  private CardPriceBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView coins,
      @NonNull AppCompatTextView coinsNum) {
    this.rootView = rootView;
    this.coins = coins;
    this.coinsNum = coinsNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params. addView below attaches the view when asked, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.card_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPriceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // If coins exists and coinsNum does not, id ends as R.id.coinsNum and the message carries that
    // resource name.
    missingId: {
      id = R.id.coins;
      AppCompatImageView coins = ViewBindings.findChildViewById(rootView, id);
      if (coins == null) {
        break missingId;
      }

      id = R.id.coinsNum;
      AppCompatTextView coinsNum = ViewBindings.findChildViewById(rootView, id);
      if (coinsNum == null) {
        break missingId;
      }

      // The cast needs rootView to be a LinearLayout; otherwise ClassCastException is thrown after
      // both lookups have succeeded.
      return new CardPriceBinding((LinearLayout) rootView, coins, coinsNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
