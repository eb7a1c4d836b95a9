/*
 * Binds the customdialoginput layout, which holds a title, a text view, an EditText, a Button and
 * an image button under a RelativeLayout root. inflate builds the tree and calls bind. bind finds
 * those five views by id in a fixed order and stops at the first absent one with a
 * NullPointerException naming it. The binding exposes the views as final fields for callers to
 * read and set up.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class CustomdialoginputBinding implements ViewBinding {
  /**
   * Same object as root; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final EditText customDialogInput;

  @NonNull
  public final AppCompatTextView customDialogText;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private CustomdialoginputBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonOk,
      @NonNull AppCompatImageButton close, @NonNull EditText customDialogInput,
      @NonNull AppCompatTextView customDialogText, @NonNull RelativeLayout root,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.buttonOk = buttonOk;
    this.close = close;
    this.customDialogInput = customDialogInput;
    this.customDialogText = customDialogText;
    this.root = root;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomdialoginputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomdialoginputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and joins parent only through addView below when
    // attachToParent is true. parent may be null only when that flag is false.
    View root = inflater.inflate(R.layout.customdialoginput, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomdialoginputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Order is button_ok, close, customDialogInput, customDialogText, title. A break leaves id set
    // to whichever view failed, so if only the EditText is missing the message names
    // customDialogInput.
    missingId: {
      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.customDialogInput;
      EditText customDialogInput = ViewBindings.findChildViewById(rootView, id);
      if (customDialogInput == null) {
        break missingId;
      }

      id = R.id.customDialogText;
      AppCompatTextView customDialogText = ViewBindings.findChildViewById(rootView, id);
      if (customDialogText == null) {
        break missingId;
      }

      // No lookup here: root is rootView cast, which must be a RelativeLayout or
      // ClassCastException is thrown.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CustomdialoginputBinding((RelativeLayout) rootView, buttonOk, close,
          customDialogInput, customDialogText, root, title);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
