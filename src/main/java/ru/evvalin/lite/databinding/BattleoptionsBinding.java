/*
 * Typed holder for the battleoptions layout, which holds player image and name views, two
 * checkboxes, several LinearLayout containers, four MultiSlider views and text views named after
 * them. inflate builds the layout, and bind looks up all seventeen children by id in a fixed
 * order, then wraps them with the LinearLayout root. If a child is absent, the lookups stop there
 * and a NullPointerException names that id. A returned binding therefore has every public field
 * non-null.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.apptik.widget.MultiSlider;

import ru.evvalin.lite.R;

public final class BattleoptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bgLayout;

  @NonNull
  public final AppCompatTextView cardsCount;

  @NonNull
  public final LinearLayout complexity;

  @NonNull
  public final AppCompatCheckBox easyCheckbox;

  @NonNull
  public final LinearLayout languages;

  @NonNull
  public final AppCompatImageView playerImg;

  @NonNull
  public final AppCompatTextView playerName;

  /**
   * MultiSlider comes from the io.apptik widget library. resources, resourcesPerTurn, towerHeight
   * and wallHeight all use it.
   */
  @NonNull
  public final MultiSlider resources;

  @NonNull
  public final MultiSlider resourcesPerTurn;

  @NonNull
  public final AppCompatTextView resourcesPerTurnText;

  @NonNull
  public final AppCompatTextView resourcesText;

  @NonNull
  public final MultiSlider towerHeight;

  @NonNull
  public final AppCompatTextView towerHeightText;

  @NonNull
  public final LinearLayout vibra;

  @NonNull
  public final AppCompatCheckBox vibraCheckbox;

  @NonNull
  public final MultiSlider wallHeight;

  @NonNull
  public final AppCompatTextView wallHeightText;

  /**
   * Private, so only bind creates an instance, after checking every child.
   */
  private BattleoptionsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bgLayout,
      @NonNull AppCompatTextView cardsCount, @NonNull LinearLayout complexity,
      @NonNull AppCompatCheckBox easyCheckbox, @NonNull LinearLayout languages,
      @NonNull AppCompatImageView playerImg, @NonNull AppCompatTextView playerName,
      @NonNull MultiSlider resources, @NonNull MultiSlider resourcesPerTurn,
      @NonNull AppCompatTextView resourcesPerTurnText, @NonNull AppCompatTextView resourcesText,
      @NonNull MultiSlider towerHeight, @NonNull AppCompatTextView towerHeightText,
      @NonNull LinearLayout vibra, @NonNull AppCompatCheckBox vibraCheckbox,
      @NonNull MultiSlider wallHeight, @NonNull AppCompatTextView wallHeightText) {
    this.rootView = rootView;
    this.bgLayout = bgLayout;
    this.cardsCount = cardsCount;
    this.complexity = complexity;
    this.easyCheckbox = easyCheckbox;
    this.languages = languages;
    this.playerImg = playerImg;
    this.playerName = playerName;
    this.resources = resources;
    this.resourcesPerTurn = resourcesPerTurn;
    this.resourcesPerTurnText = resourcesPerTurnText;
    this.resourcesText = resourcesText;
    this.towerHeight = towerHeight;
    this.towerHeightText = towerHeightText;
    this.vibra = vibra;
    this.vibraCheckbox = vibraCheckbox;
    this.wallHeight = wallHeight;
    this.wallHeightText = wallHeightText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BattleoptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BattleoptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent's layout params but not attached here. Setting attachToParent adds
    // the root to parent, so it must not be null then.
    View root = inflater.inflate(R.layout.battleoptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BattleoptionsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block serves as an early exit. Each failed lookup breaks out with id set to its
    // own id and skips the constructor call.
    missingId: {
      id = R.id.bgLayout;
      LinearLayout bgLayout = ViewBindings.findChildViewById(rootView, id);
      if (bgLayout == null) {
        break missingId;
      }

      id = R.id.cardsCount;
      AppCompatTextView cardsCount = ViewBindings.findChildViewById(rootView, id);
      if (cardsCount == null) {
        break missingId;
      }

      id = R.id.complexity;
      LinearLayout complexity = ViewBindings.findChildViewById(rootView, id);
      if (complexity == null) {
        break missingId;
      }

      // Resource ids written in snake case, such as easy_checkbox and vibra_checkbox, map to
      // camelCase fields.
      id = R.id.easy_checkbox;
      AppCompatCheckBox easyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (easyCheckbox == null) {
        break missingId;
      }

      id = R.id.languages;
      LinearLayout languages = ViewBindings.findChildViewById(rootView, id);
      if (languages == null) {
        break missingId;
      }

      id = R.id.playerImg;
      AppCompatImageView playerImg = ViewBindings.findChildViewById(rootView, id);
      if (playerImg == null) {
        break missingId;
      }

      id = R.id.playerName;
      AppCompatTextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.resources;
      // The generic lookup casts to the variable's type. A view with this id but a different class
      // therefore throws ClassCastException instead of returning null.
      MultiSlider resources = ViewBindings.findChildViewById(rootView, id);
      if (resources == null) {
        break missingId;
      }

      id = R.id.resourcesPerTurn;
      MultiSlider resourcesPerTurn = ViewBindings.findChildViewById(rootView, id);
      if (resourcesPerTurn == null) {
        break missingId;
      }

      id = R.id.resourcesPerTurnText;
      AppCompatTextView resourcesPerTurnText = ViewBindings.findChildViewById(rootView, id);
      if (resourcesPerTurnText == null) {
        break missingId;
      }

      id = R.id.resourcesText;
      AppCompatTextView resourcesText = ViewBindings.findChildViewById(rootView, id);
      if (resourcesText == null) {
        break missingId;
      }

      id = R.id.towerHeight;
      MultiSlider towerHeight = ViewBindings.findChildViewById(rootView, id);
      if (towerHeight == null) {
        break missingId;
      }

      id = R.id.towerHeightText;
      AppCompatTextView towerHeightText = ViewBindings.findChildViewById(rootView, id);
      if (towerHeightText == null) {
        break missingId;
      }

      id = R.id.vibra;
      LinearLayout vibra = ViewBindings.findChildViewById(rootView, id);
      if (vibra == null) {
        break missingId;
      }

      // A vibra container and its checkbox are looked up separately. Both must be present for
      // binding to succeed.
      id = R.id.vibra_checkbox;
      AppCompatCheckBox vibraCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (vibraCheckbox == null) {
        break missingId;
      }

      id = R.id.wallHeight;
      MultiSlider wallHeight = ViewBindings.findChildViewById(rootView, id);
      if (wallHeight == null) {
        break missingId;
      }

      id = R.id.wallHeightText;
      AppCompatTextView wallHeightText = ViewBindings.findChildViewById(rootView, id);
      if (wallHeightText == null) {
        break missingId;
      }

      // Arguments follow the lookup order. The root cast requires a LinearLayout.
      return new BattleoptionsBinding((LinearLayout) rootView, bgLayout, cardsCount, complexity,
          easyCheckbox, languages, playerImg, playerName, resources, resourcesPerTurn,
          resourcesPerTurnText, resourcesText, towerHeight, towerHeightText, vibra, vibraCheckbox,
          wallHeight, wallHeightText);
    }
    // Only the first absent child is named. For example, if both towerHeight and wallHeight were
    // missing, the message would name towerHeight, since it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
