/*
 * Wraps the gamesurface layout in an object whose public fields hold its views. Callers reach the
 * player and enemy panels, resource counters, tower and wall areas, the player's hand, the
 * progress bar and the two confetti views without their own findViewById calls. Use starts at
 * inflate, which builds the view tree and hands it to bind. bind looks up every ID, passes the
 * views to the private constructor and returns the binding. If a required view is absent, bind
 * throws instead of returning a partly filled object.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

/**
 * Instances are made only by bind through the private constructor, so each one holds views taken
 * from a single tree whose lookups all succeeded.
 */
public final class GamesurfaceBinding implements ViewBinding {
  /**
   * The view handed to bind, kept for getRoot; its cast to RelativeLayout means bind fails with a
   * ClassCastException if the layout's top element has another type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is final and is set once in the constructor to the view under rootView
   * carrying the matching ID. The field's declared class is enforced at bind time, since assigning
   * the generic lookup result to it casts the view.
   */
  @NonNull
  public final AppCompatImageView backgroundImg;

  @NonNull
  public final AppCompatTextView bricks;

  @NonNull
  public final LinearLayout bricksPart;

  @NonNull
  public final AppCompatTextView enemyBricks;

  @NonNull
  public final LinearLayout enemyBricksPart;

  @NonNull
  public final AppCompatImageView enemyIcon;

  @NonNull
  public final AppCompatTextView enemyMagic;

  @NonNull
  public final LinearLayout enemyMagicPart;

  @NonNull
  public final AppCompatTextView enemyName;

  @NonNull
  public final RelativeLayout enemyPanel;

  @NonNull
  public final AppCompatTextView enemyRecruter;

  @NonNull
  public final LinearLayout enemyRecrutersPart;

  @NonNull
  public final RelativeLayout enemyResources;

  @NonNull
  public final RelativeLayout enemyTower;

  @NonNull
  public final RelativeLayout enemyWall;

  @NonNull
  public final AppCompatTextView magic;

  @NonNull
  public final LinearLayout magicPart;

  @NonNull
  public final FrameLayout playerHand;

  @NonNull
  public final AppCompatImageView playerIcon;

  @NonNull
  public final AppCompatTextView playerName;

  @NonNull
  public final RelativeLayout playerPanel;

  @NonNull
  public final RelativeLayout playerResources;

  @NonNull
  public final RelativeLayout playerTower;

  @NonNull
  public final RelativeLayout playerWall;

  @NonNull
  public final ImageView progress;

  @NonNull
  public final FrameLayout progressbar;

  @NonNull
  public final ImageView progressbarIcon;

  @NonNull
  public final AppCompatTextView recruters;

  @NonNull
  public final LinearLayout recrutersPart;

  /**
   * Unlike the other fields, bind does not look this one up by ID; it is the root view itself, so
   * root and getRoot() return the same object.
   */
  @NonNull
  public final RelativeLayout root;

  /**
   * Declared as plain View, so any view class with this ID passes the lookup; callers must cast it
   * themselves to use anything more specific.
   */
  @NonNull
  public final View viewKonfettiLeft;

  @NonNull
  public final View viewKonfettiRight;

  /**
   * Private so that the only way in is bind, which calls it after every lookup returned non-null.
   * The argument order must match the call in bind one for one, since many neighbouring parameters
   * share a type and a swap would still compile.
   */
  private GamesurfaceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView backgroundImg, @NonNull AppCompatTextView bricks,
      @NonNull LinearLayout bricksPart, @NonNull AppCompatTextView enemyBricks,
      @NonNull LinearLayout enemyBricksPart, @NonNull AppCompatImageView enemyIcon,
      @NonNull AppCompatTextView enemyMagic, @NonNull LinearLayout enemyMagicPart,
      @NonNull AppCompatTextView enemyName, @NonNull RelativeLayout enemyPanel,
      @NonNull AppCompatTextView enemyRecruter, @NonNull LinearLayout enemyRecrutersPart,
      @NonNull RelativeLayout enemyResources, @NonNull RelativeLayout enemyTower,
      @NonNull RelativeLayout enemyWall, @NonNull AppCompatTextView magic,
      @NonNull LinearLayout magicPart, @NonNull FrameLayout playerHand,
      @NonNull AppCompatImageView playerIcon, @NonNull AppCompatTextView playerName,
      @NonNull RelativeLayout playerPanel, @NonNull RelativeLayout playerResources,
      @NonNull RelativeLayout playerTower, @NonNull RelativeLayout playerWall,
      @NonNull ImageView progress, @NonNull FrameLayout progressbar,
      @NonNull ImageView progressbarIcon, @NonNull AppCompatTextView recruters,
      @NonNull LinearLayout recrutersPart, @NonNull RelativeLayout root,
      @NonNull View viewKonfettiLeft, @NonNull View viewKonfettiRight) {
    this.rootView = rootView;
    this.backgroundImg = backgroundImg;
    this.bricks = bricks;
    this.bricksPart = bricksPart;
    this.enemyBricks = enemyBricks;
    this.enemyBricksPart = enemyBricksPart;
    this.enemyIcon = enemyIcon;
    this.enemyMagic = enemyMagic;
    this.enemyMagicPart = enemyMagicPart;
    this.enemyName = enemyName;
    this.enemyPanel = enemyPanel;
    this.enemyRecruter = enemyRecruter;
    this.enemyRecrutersPart = enemyRecrutersPart;
    this.enemyResources = enemyResources;
    this.enemyTower = enemyTower;
    this.enemyWall = enemyWall;
    this.magic = magic;
    this.magicPart = magicPart;
    this.playerHand = playerHand;
    this.playerIcon = playerIcon;
    this.playerName = playerName;
    this.playerPanel = playerPanel;
    this.playerResources = playerResources;
    this.playerTower = playerTower;
    this.playerWall = playerWall;
    this.progress = progress;
    this.progressbar = progressbar;
    this.progressbarIcon = progressbarIcon;
    this.recruters = recruters;
    this.recrutersPart = recrutersPart;
    this.root = root;
    this.viewKonfettiLeft = viewKonfettiLeft;
    this.viewKonfettiRight = viewKonfettiRight;
  }

  /**
   * Narrows ViewBinding's getRoot return type to RelativeLayout, returning the same view that was
   * passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree with no parent, so the layout_ attributes on the layout's top element
   * are not turned into LayoutParams until the caller adds the view somewhere.
   */
  @NonNull
  public static GamesurfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GamesurfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below, so bind receives the
    // layout's own root view in both cases rather than the parent that LayoutInflater would return
    // when attaching. A non-null parent still supplies the LayoutParams.
    View root = inflater.inflate(R.layout.gamesurface, parent, false);
    // A true flag needs a non-null parent, otherwise addView is called on null and throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be a RelativeLayout whose descendants include every ID below with the
   * declared widget types. A view of the wrong class makes the assignment throw ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public static GamesurfaceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and falling through
    // to the throw. Because id is set just before each lookup, it still names the view that was
    // not found.
    missingId: {
      // Lookups run in this fixed order and stop at the first null, so when several views are
      // missing only the earliest one in this sequence is reported.
      id = R.id.backgroundImg;
      AppCompatImageView backgroundImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImg == null) {
        break missingId;
      }

      id = R.id.bricks;
      AppCompatTextView bricks = ViewBindings.findChildViewById(rootView, id);
      if (bricks == null) {
        break missingId;
      }

      id = R.id.bricksPart;
      LinearLayout bricksPart = ViewBindings.findChildViewById(rootView, id);
      if (bricksPart == null) {
        break missingId;
      }

      id = R.id.enemyBricks;
      AppCompatTextView enemyBricks = ViewBindings.findChildViewById(rootView, id);
      if (enemyBricks == null) {
        break missingId;
      }

      id = R.id.enemyBricksPart;
      LinearLayout enemyBricksPart = ViewBindings.findChildViewById(rootView, id);
      if (enemyBricksPart == null) {
        break missingId;
      }

      id = R.id.enemyIcon;
      AppCompatImageView enemyIcon = ViewBindings.findChildViewById(rootView, id);
      if (enemyIcon == null) {
        break missingId;
      }

      id = R.id.enemyMagic;
      AppCompatTextView enemyMagic = ViewBindings.findChildViewById(rootView, id);
      if (enemyMagic == null) {
        break missingId;
      }

      id = R.id.enemyMagicPart;
      LinearLayout enemyMagicPart = ViewBindings.findChildViewById(rootView, id);
      if (enemyMagicPart == null) {
        break missingId;
      }

      id = R.id.enemyName;
      AppCompatTextView enemyName = ViewBindings.findChildViewById(rootView, id);
      if (enemyName == null) {
        break missingId;
      }

      id = R.id.enemyPanel;
      RelativeLayout enemyPanel = ViewBindings.findChildViewById(rootView, id);
      if (enemyPanel == null) {
        break missingId;
      }

      id = R.id.enemyRecruter;
      AppCompatTextView enemyRecruter = ViewBindings.findChildViewById(rootView, id);
      if (enemyRecruter == null) {
        break missingId;
      }

      id = R.id.enemyRecrutersPart;
      LinearLayout enemyRecrutersPart = ViewBindings.findChildViewById(rootView, id);
      if (enemyRecrutersPart == null) {
        break missingId;
      }

      id = R.id.enemyResources;
      RelativeLayout enemyResources = ViewBindings.findChildViewById(rootView, id);
      if (enemyResources == null) {
        break missingId;
      }

      id = R.id.enemyTower;
      RelativeLayout enemyTower = ViewBindings.findChildViewById(rootView, id);
      if (enemyTower == null) {
        break missingId;
      }

      id = R.id.enemyWall;
      RelativeLayout enemyWall = ViewBindings.findChildViewById(rootView, id);
      if (enemyWall == null) {
        break missingId;
      }

      id = R.id.magic;
      AppCompatTextView magic = ViewBindings.findChildViewById(rootView, id);
      if (magic == null) {
        break missingId;
      }

      id = R.id.magicPart;
      LinearLayout magicPart = ViewBindings.findChildViewById(rootView, id);
      if (magicPart == null) {
        break missingId;
      }

      id = R.id.playerHand;
      FrameLayout playerHand = ViewBindings.findChildViewById(rootView, id);
      if (playerHand == null) {
        break missingId;
      }

      id = R.id.playerIcon;
      AppCompatImageView playerIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerIcon == null) {
        break missingId;
      }

      id = R.id.playerName;
      AppCompatTextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.playerPanel;
      RelativeLayout playerPanel = ViewBindings.findChildViewById(rootView, id);
      if (playerPanel == null) {
        break missingId;
      }

      id = R.id.playerResources;
      RelativeLayout playerResources = ViewBindings.findChildViewById(rootView, id);
      if (playerResources == null) {
        break missingId;
      }

      id = R.id.playerTower;
      RelativeLayout playerTower = ViewBindings.findChildViewById(rootView, id);
      if (playerTower == null) {
        break missingId;
      }

      id = R.id.playerWall;
      RelativeLayout playerWall = ViewBindings.findChildViewById(rootView, id);
      if (playerWall == null) {
        break missingId;
      }

      id = R.id.progress;
      ImageView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressbar;
      FrameLayout progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.progressbar_icon;
      ImageView progressbarIcon = ViewBindings.findChildViewById(rootView, id);
      if (progressbarIcon == null) {
        break missingId;
      }

      id = R.id.recruters;
      AppCompatTextView recruters = ViewBindings.findChildViewById(rootView, id);
      if (recruters == null) {
        break missingId;
      }

      id = R.id.recrutersPart;
      LinearLayout recrutersPart = ViewBindings.findChildViewById(rootView, id);
      if (recrutersPart == null) {
        break missingId;
      }

      // The root entry needs no search: it is rootView itself, cast here before the two confetti
      // lookups that follow.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.viewKonfetti_left;
      View viewKonfettiLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewKonfettiLeft == null) {
        break missingId;
      }

      id = R.id.viewKonfetti_right;
      View viewKonfettiRight = ViewBindings.findChildViewById(rootView, id);
      if (viewKonfettiRight == null) {
        break missingId;
      }

      // Reached only when all 31 ID lookups succeeded; rootView goes in twice, once as the
      // binding's root view and once as the root field.
      return new GamesurfaceBinding((RelativeLayout) rootView, backgroundImg, bricks, bricksPart,
          enemyBricks, enemyBricksPart, enemyIcon, enemyMagic, enemyMagicPart, enemyName,
          enemyPanel, enemyRecruter, enemyRecrutersPart, enemyResources, enemyTower, enemyWall,
          magic, magicPart, playerHand, playerIcon, playerName, playerPanel, playerResources,
          playerTower, playerWall, progress, progressbar, progressbarIcon, recruters, recrutersPart,
          root, viewKonfettiLeft, viewKonfettiRight);
    }
    // Example: if enemyTower is absent, id still holds R.id.enemyTower, and getResourceName turns
    // it into the package:id/enemyTower form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers of bind and inflate are not forced
    // to handle it; it signals that the layout lacks a view this class requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
