/*
 * Binds the gameslist layout, which mixes plain views with five included sub-layouts. bind finds
 * each child by id in a fixed order. For an include, it finds the include's top view and passes it
 * to that sub-layout's own bind, so the result nests SelectuserpicBinding, GlobalchatBinding,
 * MainmenuBinding, ProfileBinding and TopBinding. A missing view at this level ends binding with a
 * NullPointerException naming its resource. Exceptions thrown by a nested bind are not caught here
 * and propagate to the caller. inflate builds the tree from R.layout.gameslist and delegates to
 * bind.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class GameslistBinding implements ViewBinding {
  /**
   * Top of the tree; getRoot returns it. This class has no separate root field.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds a nested binding built from the avatarInclude view, rather than the view itself.
   */
  @NonNull
  public final SelectuserpicBinding avatarInclude;

  @NonNull
  public final AppCompatImageButton challenge;

  @NonNull
  public final GlobalchatBinding chatInclude;

  @NonNull
  public final AppCompatImageButton createGame;

  @NonNull
  public final AppCompatImageButton deathmatch;

  @NonNull
  public final GridView gallery;

  @NonNull
  public final GridView gamesList;

  @NonNull
  public final ListView imprList;

  @NonNull
  public final AppCompatImageButton lock;

  @NonNull
  public final MainmenuBinding mainmenuinclude;

  @NonNull
  public final ProfileBinding profileInclude;

  @NonNull
  public final TopBinding topInclude;

  /**
   * Bound from R.id.totem_filter; the snake-case id maps to this camel-case field.
   */
  @NonNull
  public final LinearLayout totemFilter;

  /**
   * Takes nested bindings where the layout uses includes; bind builds them before calling here.
   */
  private GameslistBinding(@NonNull RelativeLayout rootView,
      @NonNull SelectuserpicBinding avatarInclude, @NonNull AppCompatImageButton challenge,
      @NonNull GlobalchatBinding chatInclude, @NonNull AppCompatImageButton createGame,
      @NonNull AppCompatImageButton deathmatch, @NonNull GridView gallery,
      @NonNull GridView gamesList, @NonNull ListView imprList, @NonNull AppCompatImageButton lock,
      @NonNull MainmenuBinding mainmenuinclude, @NonNull ProfileBinding profileInclude,
      @NonNull TopBinding topInclude, @NonNull LinearLayout totemFilter) {
    this.rootView = rootView;
    this.avatarInclude = avatarInclude;
    this.challenge = challenge;
    this.chatInclude = chatInclude;
    this.createGame = createGame;
    this.deathmatch = deathmatch;
    this.gallery = gallery;
    this.gamesList = gamesList;
    this.imprList = imprList;
    this.lock = lock;
    this.mainmenuinclude = mainmenuinclude;
    this.profileInclude = profileInclude;
    this.topInclude = topInclude;
    this.totemFilter = totemFilter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameslistBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the layout is inflated detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameslistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent lends layout params only. addView below attaches the view and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.gameslist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameslistBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Lookups run in field order. If chatInclude is missing, avatarInclude has already been found
    // and bound, id is R.id.chatInclude, and the message names it.
    missingId: {
      id = R.id.avatarInclude;
      View avatarInclude = ViewBindings.findChildViewById(rootView, id);
      if (avatarInclude == null) {
        break missingId;
      }
      // The include's top view is bound by its own class right after being found. An exception
      // inside SelectuserpicBinding.bind therefore surfaces before any later id is checked.
      SelectuserpicBinding binding_avatarInclude = SelectuserpicBinding.bind(avatarInclude);

      id = R.id.challenge;
      AppCompatImageButton challenge = ViewBindings.findChildViewById(rootView, id);
      if (challenge == null) {
        break missingId;
      }

      id = R.id.chatInclude;
      View chatInclude = ViewBindings.findChildViewById(rootView, id);
      if (chatInclude == null) {
        break missingId;
      }
      // Same pattern: the found include view is passed on, and this call must finish before
      // createGame is looked up.
      GlobalchatBinding binding_chatInclude = GlobalchatBinding.bind(chatInclude);

      id = R.id.createGame;
      AppCompatImageButton createGame = ViewBindings.findChildViewById(rootView, id);
      if (createGame == null) {
        break missingId;
      }

      id = R.id.deathmatch;
      AppCompatImageButton deathmatch = ViewBindings.findChildViewById(rootView, id);
      if (deathmatch == null) {
        break missingId;
      }

      id = R.id.gallery;
      // gallery and gamesList are both GridViews, told apart only by their ids.
      GridView gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.gamesList;
      GridView gamesList = ViewBindings.findChildViewById(rootView, id);
      if (gamesList == null) {
        break missingId;
      }

      id = R.id.imprList;
      ListView imprList = ViewBindings.findChildViewById(rootView, id);
      if (imprList == null) {
        break missingId;
      }

      id = R.id.lock;
      AppCompatImageButton lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.mainmenuinclude;
      View mainmenuinclude = ViewBindings.findChildViewById(rootView, id);
      if (mainmenuinclude == null) {
        break missingId;
      }
      MainmenuBinding binding_mainmenuinclude = MainmenuBinding.bind(mainmenuinclude);

      id = R.id.profileInclude;
      View profileInclude = ViewBindings.findChildViewById(rootView, id);
      if (profileInclude == null) {
        break missingId;
      }
      ProfileBinding binding_profileInclude = ProfileBinding.bind(profileInclude);

      id = R.id.topInclude;
      View topInclude = ViewBindings.findChildViewById(rootView, id);
      if (topInclude == null) {
        break missingId;
      }
      TopBinding binding_topInclude = TopBinding.bind(topInclude);

      id = R.id.totem_filter;
      LinearLayout totemFilter = ViewBindings.findChildViewById(rootView, id);
      if (totemFilter == null) {
        break missingId;
      }

      // Nested bindings, not the raw include views, go into the constructor.
      return new GameslistBinding((RelativeLayout) rootView, binding_avatarInclude, challenge,
          binding_chatInclude, createGame, deathmatch, gallery, gamesList, imprList, lock,
          binding_mainmenuinclude, binding_profileInclude, binding_topInclude, totemFilter);
    }
    // Reached only by a break, so id holds the first id whose view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
