/*
 * Typed holder for the bot_item layout. bind finds the botImage and botWins children under a
 * RelativeLayout root. botImage uses BotImageView from the ru.evvalin.android.view package, so the
 * layout must declare that class for bot_image.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.android.view.BotImageView;
import ru.evvalin.lite.R;

public final class BotItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BotImageView botImage;

  @NonNull
  public final AppCompatTextView botWins;

  private BotItemBinding(@NonNull RelativeLayout rootView, @NonNull BotImageView botImage,
      @NonNull AppCompatTextView botWins) {
    this.rootView = rootView;
    this.botImage = botImage;
    this.botWins = botWins;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BotItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BotItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent without attaching. A true attachToParent then adds the root and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.bot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BotItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bot_image;
      // The generic lookup casts to BotImageView. A bot_image view of another class throws
      // ClassCastException here instead of yielding null.
      BotImageView botImage = ViewBindings.findChildViewById(rootView, id);
      if (botImage == null) {
        break missingId;
      }

      id = R.id.bot_wins;
      AppCompatTextView botWins = ViewBindings.findChildViewById(rootView, id);
      if (botWins == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new BotItemBinding((RelativeLayout) rootView, botImage, botWins);
    }
    // Reached only through a break, with id holding whichever of bot_image or bot_wins was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
