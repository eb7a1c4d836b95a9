/*
 * Binds the loginregistry layout: a RelativeLayout root with login and registry buttons, a close
 * image button, email and password edit texts, and loginText and title text views. Both inflate
 * overloads inflate the layout and call bind, and bind can also wrap a view inflated elsewhere.
 * bind fetches seven children by ID, reuses the root as one more field, and returns a binding only
 * when every lookup succeeds.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class LoginregistryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final Button buttonRegistry;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final EditText password;

  /**
   * Same object as getRoot(). Because it is the root view, it has no ID lookup and never causes
   * the missing-view exception.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView title;

  private LoginregistryBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonLogin,
      @NonNull Button buttonRegistry, @NonNull AppCompatImageButton close, @NonNull EditText email,
      @NonNull TextView loginText, @NonNull EditText password, @NonNull RelativeLayout root,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.buttonRegistry = buttonRegistry;
    this.close = close;
    this.email = email;
    this.loginText = loginText;
    this.password = password;
    this.root = root;
    this.title = title;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginregistryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation. Attaching, when requested, happens
   * afterwards through addView and needs a non-null parent.
   */
  @NonNull
  public static LoginregistryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loginregistry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginregistryBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    // id is overwritten before every lookup, so the exception always names the first missing child
    // in this order: button_login, button_registry, close, email, loginText, password, title.
    missingId: {
      id = R.id.button_login;
      Button buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.button_registry;
      Button buttonRegistry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegistry == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.loginText;
      TextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // This cast is reached only when the first six children were found. A root that is not a
      // RelativeLayout throws ClassCastException here, before title is looked up, so in that case
      // a missing title is not reported.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LoginregistryBinding((RelativeLayout) rootView, buttonLogin, buttonRegistry, close,
          email, loginText, password, root, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
