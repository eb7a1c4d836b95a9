/*
 * Binds the likeit layout: a RelativeLayout root with a close image button, an openMarket button,
 * and title and text views. bind collects these children in a fixed order and also exposes the
 * root itself under the field root. Both inflate overloads end in bind.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class LikeitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final AppCompatButton openMarket;

  /**
   * Refers to the same object as getRoot(). It is taken from the root view rather than looked up
   * by ID, so it can never trigger the missing-view error.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView text;

  @NonNull
  public final AppCompatTextView title;

  private LikeitBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageButton close,
      @NonNull AppCompatButton openMarket, @NonNull RelativeLayout root,
      @NonNull AppCompatTextView text, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.close = close;
    this.openMarket = openMarket;
    this.root = root;
    this.text = text;
    this.title = title;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LikeitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent only for layout parameters, and attaching happens below through
   * addView. With attachToParent true and a null parent, addView throws NullPointerException.
   */
  @NonNull
  public static LikeitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.likeit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LikeitBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.openMarket;
      AppCompatButton openMarket = ViewBindings.findChildViewById(rootView, id);
      if (openMarket == null) {
        break missingId;
      }

      // This cast sits between lookups. A missing close or openMarket breaks out before it runs;
      // otherwise, a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.text;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LikeitBinding((RelativeLayout) rootView, close, openMarket, root, text, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
