/*
 * Binds the mainmenu layout: a LinearLayout root, exposed both through getRoot() and as
 * mainbuttons, holding a playerMessages text view and a privateMessagesLayout container. inflate
 * creates the hierarchy and delegates to bind. bind looks up the two children and builds the
 * binding only when both exist.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class MainmenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as getRoot(); bind takes it from the root view instead of searching by ID.
   */
  @NonNull
  public final LinearLayout mainbuttons;

  @NonNull
  public final AppCompatTextView playerMessages;

  @NonNull
  public final RelativeLayout privateMessagesLayout;

  private MainmenuBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mainbuttons,
      @NonNull AppCompatTextView playerMessages,
      @NonNull RelativeLayout privateMessagesLayout) {
    this.rootView = rootView;
    this.mainbuttons = mainbuttons;
    this.playerMessages = playerMessages;
    this.privateMessagesLayout = privateMessagesLayout;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainmenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent provides layout parameters during inflation. The view is added to parent only when
   * attachToParent is true, and that path needs a non-null parent.
   */
  @NonNull
  public static MainmenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.mainmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainmenuBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    missingId: {
      // This cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // before either child is searched for. In that case the missing-view message never appears.
      LinearLayout mainbuttons = (LinearLayout) rootView;

      id = R.id.playerMessages;
      AppCompatTextView playerMessages = ViewBindings.findChildViewById(rootView, id);
      if (playerMessages == null) {
        break missingId;
      }

      id = R.id.privateMessagesLayout;
      RelativeLayout privateMessagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (privateMessagesLayout == null) {
        break missingId;
      }

      return new MainmenuBinding((LinearLayout) rootView, mainbuttons, playerMessages,
          privateMessagesLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
