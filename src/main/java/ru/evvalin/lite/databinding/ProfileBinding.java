/*
 * Binds the profile layout. inflate builds the view tree from R.layout.profile and passes its root
 * to bind. bind looks up each required child by id in a fixed order and stores them as public
 * final fields on a new instance. The root must be a RelativeLayout, and mainLayout is that root
 * itself rather than a child. The first id bind cannot find stops the lookups and is reported in a
 * NullPointerException, so a caller gets either a fully populated binding or none.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

/**
 * The constructor is private, so code outside the class gets an instance only through inflate or
 * bind. Every field is final and assigned exactly once.
 */
public final class ProfileBinding implements ViewBinding {
  /**
   * Root of the inflated tree, which getRoot returns with the narrowed RelativeLayout type; it is
   * the same object as mainLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GridLayout achievList;

  @NonNull
  public final AppCompatButton contactAdmin;

  @NonNull
  public final ScrollView containerScrollView;

  @NonNull
  public final AppCompatImageView l;

  /**
   * bind does not search for this view by id; it assigns the cast root here, so this field and
   * getRoot() refer to one view.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final AppCompatButton playerImgChange;

  @NonNull
  public final AppCompatButton playerNameChange;

  @NonNull
  public final AppCompatImageView playerProfileImg;

  @NonNull
  public final LinearLayout playerProfileView;

  @NonNull
  public final TextView profilePlayerGames;

  @NonNull
  public final TextView profilePlayerName;

  @NonNull
  public final TextView profilePlayerTitle;

  @NonNull
  public final TextView profilePlayerWins;

  @NonNull
  public final AppCompatButton sendPrivate;

  private ProfileBinding(@NonNull RelativeLayout rootView, @NonNull GridLayout achievList,
      @NonNull AppCompatButton contactAdmin, @NonNull ScrollView containerScrollView,
      @NonNull AppCompatImageView l, @NonNull RelativeLayout mainLayout,
      @NonNull AppCompatButton playerImgChange, @NonNull AppCompatButton playerNameChange,
      @NonNull AppCompatImageView playerProfileImg, @NonNull LinearLayout playerProfileView,
      @NonNull TextView profilePlayerGames, @NonNull TextView profilePlayerName,
      @NonNull TextView profilePlayerTitle, @NonNull TextView profilePlayerWins,
      @NonNull AppCompatButton sendPrivate) {
    this.rootView = rootView;
    this.achievList = achievList;
    this.contactAdmin = contactAdmin;
    this.containerScrollView = containerScrollView;
    this.l = l;
    this.mainLayout = mainLayout;
    this.playerImgChange = playerImgChange;
    this.playerNameChange = playerNameChange;
    this.playerProfileImg = playerProfileImg;
    this.playerProfileView = playerProfileView;
    this.profilePlayerGames = profilePlayerGames;
    this.profilePlayerName = profilePlayerName;
    this.profilePlayerTitle = profilePlayerTitle;
    this.profilePlayerWins = profilePlayerWins;
    this.sendPrivate = sendPrivate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to turn the root's layout attributes into layout
   * params until the root is added somewhere.
   */
  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets parent supply layout params while the
    // next line decides whether to attach. parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches only below rootView, so the root itself is taken by
   * cast rather than by lookup.
   */
  @NonNull
  public static ProfileBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception naming its id.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the message names the
      // earliest. For example, with contactAdmin and sendPrivate both absent, it reports
      // contactAdmin.
      id = R.id.achievList;
      GridLayout achievList = ViewBindings.findChildViewById(rootView, id);
      if (achievList == null) {
        break missingId;
      }

      id = R.id.contactAdmin;
      AppCompatButton contactAdmin = ViewBindings.findChildViewById(rootView, id);
      if (contactAdmin == null) {
        break missingId;
      }

      id = R.id.container_scroll_view;
      ScrollView containerScrollView = ViewBindings.findChildViewById(rootView, id);
      if (containerScrollView == null) {
        break missingId;
      }

      id = R.id.l;
      AppCompatImageView l = ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }

      // This cast is reached only after the first four lookups succeed. A root of another type
      // throws ClassCastException here instead of the missing-id exception.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.playerImgChange;
      AppCompatButton playerImgChange = ViewBindings.findChildViewById(rootView, id);
      if (playerImgChange == null) {
        break missingId;
      }

      id = R.id.playerNameChange;
      AppCompatButton playerNameChange = ViewBindings.findChildViewById(rootView, id);
      if (playerNameChange == null) {
        break missingId;
      }

      id = R.id.playerProfileImg;
      AppCompatImageView playerProfileImg = ViewBindings.findChildViewById(rootView, id);
      if (playerProfileImg == null) {
        break missingId;
      }

      id = R.id.playerProfileView;
      LinearLayout playerProfileView = ViewBindings.findChildViewById(rootView, id);
      if (playerProfileView == null) {
        break missingId;
      }

      id = R.id.profilePlayerGames;
      TextView profilePlayerGames = ViewBindings.findChildViewById(rootView, id);
      if (profilePlayerGames == null) {
        break missingId;
      }

      id = R.id.profilePlayerName;
      TextView profilePlayerName = ViewBindings.findChildViewById(rootView, id);
      if (profilePlayerName == null) {
        break missingId;
      }

      id = R.id.profilePlayerTitle;
      TextView profilePlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (profilePlayerTitle == null) {
        break missingId;
      }

      id = R.id.profilePlayerWins;
      TextView profilePlayerWins = ViewBindings.findChildViewById(rootView, id);
      if (profilePlayerWins == null) {
        break missingId;
      }

      id = R.id.sendPrivate;
      AppCompatButton sendPrivate = ViewBindings.findChildViewById(rootView, id);
      if (sendPrivate == null) {
        break missingId;
      }

      return new ProfileBinding((RelativeLayout) rootView, achievList, contactAdmin,
          containerScrollView, l, mainLayout, playerImgChange, playerNameChange, playerProfileImg,
          playerProfileView, profilePlayerGames, profilePlayerName, profilePlayerTitle,
          profilePlayerWins, sendPrivate);
    }
    // id still holds the value from the failed lookup. getResourceName turns it into a
    // package:type/entry name, such as ru.evvalin.lite:id/achievList, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
