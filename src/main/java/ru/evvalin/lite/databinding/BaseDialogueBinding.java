/*
 * Typed holder for the base_dialogue layout. inflate builds the view tree, and bind gathers the
 * button, close, dialogInTitle, icon, text and title children, plus the root layout, into one
 * object. All six children are required by id. A missing one stops binding with a
 * NullPointerException naming it, so a returned binding has every field set.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class BaseDialogueBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final AppCompatTextView dialogInTitle;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * This is the same object as rootView, exposed as a public field. It is not looked up by id.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView text;

  @NonNull
  public final AppCompatTextView title;

  private BaseDialogueBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton button,
      @NonNull AppCompatImageButton close, @NonNull AppCompatTextView dialogInTitle,
      @NonNull AppCompatImageView icon, @NonNull RelativeLayout root, @NonNull AppCompatTextView text,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.button = button;
    this.close = close;
    this.dialogInTitle = dialogInTitle;
    this.icon = icon;
    this.root = root;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with the parent's layout params but not attached. A true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.base_dialogue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogueBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so the throw after this block names the child that was
    // missing.
    missingId: {
      id = R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.dialogInTitle;
      AppCompatTextView dialogInTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogInTitle == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // No null check is needed because this is the view passed in. A root that is not a
      // RelativeLayout fails here with ClassCastException.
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

      // rootView and root receive the same view.
      return new BaseDialogueBinding((RelativeLayout) rootView, button, close, dialogInTitle, icon,
          root, text, title);
    }
    // Only the first absent child is reported, because later lookups never run after the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
