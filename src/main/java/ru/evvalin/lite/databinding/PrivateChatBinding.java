/*
 * Binds the private_chat layout to typed fields: send button, close button, outgoing text field,
 * incoming text view, scroll view, title, player image and two containers. inflate expands the
 * layout and passes its root to bind, which looks up all nine children by ID in order and builds
 * the immutable binding. The first absent view ends binding with an exception naming it. bind also
 * serves trees inflated elsewhere.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class PrivateChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final EditText editTextOut;

  @NonNull
  public final AppCompatTextView in;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final AppCompatImageView playerImage;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ScrollView scrollbar;

  @NonNull
  public final AppCompatTextView title;

  private PrivateChatBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonSend,
      @NonNull AppCompatImageButton close, @NonNull EditText editTextOut,
      @NonNull AppCompatTextView in, @NonNull LinearLayout linearLayout,
      @NonNull AppCompatImageView playerImage, @NonNull RelativeLayout root,
      @NonNull ScrollView scrollbar, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.buttonSend = buttonSend;
    this.close = close;
    this.editTextOut = editTextOut;
    this.in = in;
    this.linearLayout = linearLayout;
    this.playerImage = playerImage;
    this.root = root;
    this.scrollbar = scrollbar;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivateChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivateChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by addView below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.private_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivateChatBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view: without
    // edit_text_out and title, the message names edit_text_out.
    missingId: {
      id = R.id.button_send;
      // Lookup results are cast to the declared type, so a view with the right ID but another
      // class throws ClassCastException.
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.edit_text_out;
      EditText editTextOut = ViewBindings.findChildViewById(rootView, id);
      if (editTextOut == null) {
        break missingId;
      }

      id = R.id.in;
      AppCompatTextView in = ViewBindings.findChildViewById(rootView, id);
      if (in == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.playerImage;
      AppCompatImageView playerImage = ViewBindings.findChildViewById(rootView, id);
      if (playerImage == null) {
        break missingId;
      }

      // Unlike the options and players_messages bindings, root here is a separate view found by ID
      // among the root's descendants, not the root itself, so it can be missing.
      id = R.id.root;
      RelativeLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.scrollbar;
      ScrollView scrollbar = ViewBindings.findChildViewById(rootView, id);
      if (scrollbar == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The outer root is cast only here, after all lookups succeed.
      return new PrivateChatBinding((RelativeLayout) rootView, buttonSend, close, editTextOut, in,
          linearLayout, playerImage, root, scrollbar, title);
    }
    // getResourceName turns the numeric ID into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
