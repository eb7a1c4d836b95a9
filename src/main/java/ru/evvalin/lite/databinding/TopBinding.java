/*
 * Binds the top layout: a RelativeLayout root with a LinearLayout bgLayout, a ListView topPlayers
 * and a Button topToggle. inflate builds the tree from R.layout.top and passes the root to bind.
 * bind looks up the three children in that order and builds the binding only when all are present.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class TopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bgLayout;

  @NonNull
  public final ListView topPlayers;

  @NonNull
  public final Button topToggle;

  private TopBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bgLayout,
      @NonNull ListView topPlayers, @NonNull Button topToggle) {
    this.rootView = rootView;
    this.bgLayout = bgLayout;
    this.topPlayers = topPlayers;
    this.topToggle = topToggle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies only layout params. Attaching is done below and requires a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception naming its id.
    int id;
    missingId: {
      // The order decides the message. With topPlayers and topToggle both absent, the chain stops
      // at topPlayers and reports it.
      id = R.id.bgLayout;
      LinearLayout bgLayout = ViewBindings.findChildViewById(rootView, id);
      if (bgLayout == null) {
        break missingId;
      }

      id = R.id.topPlayers;
      ListView topPlayers = ViewBindings.findChildViewById(rootView, id);
      if (topPlayers == null) {
        break missingId;
      }

      id = R.id.topToggle;
      Button topToggle = ViewBindings.findChildViewById(rootView, id);
      if (topToggle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. A root that is not a RelativeLayout throws
      // ClassCastException here.
      return new TopBinding((RelativeLayout) rootView, bgLayout, topPlayers, topToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
