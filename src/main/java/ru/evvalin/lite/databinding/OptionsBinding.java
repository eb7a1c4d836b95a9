/*
 * Binds the options layout. inflate expands R.layout.options and passes the root to bind, which
 * finds the close button, the two LinearLayout panels and the title by ID and builds an immutable
 * binding from them. A missing view stops binding with an exception naming its ID.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class OptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton close;

  /**
   * Same object as rootView; bind casts the root instead of searching for it.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final LinearLayout selectBattleOptions;

  @NonNull
  public final LinearLayout showSelectCards;

  @NonNull
  public final AppCompatTextView title;

  private OptionsBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageButton close,
      @NonNull RelativeLayout root, @NonNull LinearLayout selectBattleOptions,
      @NonNull LinearLayout showSelectCards, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.close = close;
    this.root = root;
    this.selectBattleOptions = selectBattleOptions;
    this.showSelectCards = showSelectCards;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent gives correct layout params, while false leaves attaching to the addView
    // call below; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment comes before its lookup, so a break leaves id on the missing view: an
    // absent title makes the message name title rather than close.
    missingId: {
      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, before the remaining
      // lookups.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.selectBattleOptions;
      LinearLayout selectBattleOptions = ViewBindings.findChildViewById(rootView, id);
      if (selectBattleOptions == null) {
        break missingId;
      }

      id = R.id.showSelectCards;
      LinearLayout showSelectCards = ViewBindings.findChildViewById(rootView, id);
      if (showSelectCards == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new OptionsBinding((RelativeLayout) rootView, close, root, selectBattleOptions,
          showSelectCards, title);
    }
    // getResourceName converts the numeric ID into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
