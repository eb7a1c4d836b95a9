/*
 * Gives typed, checked access to the views of the mainmenulayout resource. Both inflate overloads
 * build the view tree and pass its root to bind, which looks up each required child by ID and
 * hands all of them to the private constructor. Calling bind directly works on a tree inflated
 * elsewhere, with the same checks. Fields are set once and never change.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.archmage.android.view.AnimationBackground;
import ru.evvalin.lite.R;

public final class MainmenulayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AnimationBackground animationBackground;

  /**
   * Same object as rootView: bind casts the root rather than searching for it.
   */
  @NonNull
  public final RelativeLayout bgLayout;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final TableLayout buttonsSettings;

  @NonNull
  public final ImageView loadingImg;

  @NonNull
  public final LinearLayout loadingImgPanel;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageButton showSettingsMenu;

  @NonNull
  public final ImageButton toggleSound;

  @NonNull
  public final TextView version;

  private MainmenulayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AnimationBackground animationBackground, @NonNull RelativeLayout bgLayout,
      @NonNull LinearLayout buttonsPanel, @NonNull TableLayout buttonsSettings,
      @NonNull ImageView loadingImg, @NonNull LinearLayout loadingImgPanel, @NonNull ImageView logo,
      @NonNull ImageButton showSettingsMenu, @NonNull ImageButton toggleSound,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.animationBackground = animationBackground;
    this.bgLayout = bgLayout;
    this.buttonsPanel = buttonsPanel;
    this.buttonsSettings = buttonsSettings;
    this.loadingImg = loadingImg;
    this.loadingImgPanel = loadingImgPanel;
    this.logo = logo;
    this.showSettingsMenu = showSettingsMenu;
    this.toggleSound = toggleSound;
    this.version = version;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainmenulayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainmenulayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; false keeps the
    // inflater from attaching, and addView then does it itself. A true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.mainmenulayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainmenulayoutBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the labelled block it holds the ID of
    // the first missing view.
    int id;
    missingId: {
      id = R.id.animationBackground;
      // findChildViewById searches the root's descendants, and its result is cast to the declared
      // type, so a view with this ID but another class throws ClassCastException.
      AnimationBackground animationBackground = ViewBindings.findChildViewById(rootView, id);
      if (animationBackground == null) {
        break missingId;
      }

      // No lookup and no change to id here; a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout bgLayout = (RelativeLayout) rootView;

      id = R.id.buttonsPanel;
      LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanel == null) {
        break missingId;
      }

      id = R.id.buttonsSettings;
      TableLayout buttonsSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonsSettings == null) {
        break missingId;
      }

      id = R.id.loadingImg;
      ImageView loadingImg = ViewBindings.findChildViewById(rootView, id);
      if (loadingImg == null) {
        break missingId;
      }

      id = R.id.loadingImgPanel;
      LinearLayout loadingImgPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingImgPanel == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.showSettingsMenu;
      ImageButton showSettingsMenu = ViewBindings.findChildViewById(rootView, id);
      if (showSettingsMenu == null) {
        break missingId;
      }

      id = R.id.toggleSound;
      ImageButton toggleSound = ViewBindings.findChildViewById(rootView, id);
      if (toggleSound == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new MainmenulayoutBinding((RelativeLayout) rootView, animationBackground, bgLayout,
          buttonsPanel, buttonsSettings, loadingImg, loadingImgPanel, logo, showSettingsMenu,
          toggleSound, version);
    }
    // Lookups run in field order, so only the first absent view is named: with logo and version
    // both missing, the message names logo. getResourceName turns the numeric ID into its readable
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
