/*
 * Binds the item layout: a LinearLayout root holding an image, a checkbox, a coin icon image and
 * three text views for count, name and price. The inflate overloads create the hierarchy and pass
 * it to bind, and bind can also wrap a view created elsewhere. bind resolves the six children in
 * declaration order and constructs the binding only when every one is present.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class ItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * Declared as AppCompatCheckBox, so the view found under this ID must be that class or a
   * subclass. Any other type makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox improvementSelector;

  @NonNull
  public final AppCompatImageView itemcoinicon;

  @NonNull
  public final TextView itemcount;

  @NonNull
  public final TextView itemname;

  @NonNull
  public final TextView itemprice;

  private ItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull AppCompatCheckBox improvementSelector, @NonNull AppCompatImageView itemcoinicon,
      @NonNull TextView itemcount, @NonNull TextView itemname, @NonNull TextView itemprice) {
    this.rootView = rootView;
    this.image = image;
    this.improvementSelector = improvementSelector;
    this.itemcoinicon = itemcoinicon;
    this.itemcount = itemcount;
    this.itemname = itemname;
    this.itemprice = itemprice;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout parameters for the inflated root. The root is attached only when
   * attachToParent is true, through addView, and that call needs a non-null parent.
   */
  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    // Lookups run in a fixed order, and each one sets id first. When several views are missing,
    // only the first in this order is named in the exception; for example, with both image and
    // itemprice absent, only image is reported.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.improvementSelector;
      AppCompatCheckBox improvementSelector = ViewBindings.findChildViewById(rootView, id);
      if (improvementSelector == null) {
        break missingId;
      }

      id = R.id.itemcoinicon;
      AppCompatImageView itemcoinicon = ViewBindings.findChildViewById(rootView, id);
      if (itemcoinicon == null) {
        break missingId;
      }

      id = R.id.itemcount;
      TextView itemcount = ViewBindings.findChildViewById(rootView, id);
      if (itemcount == null) {
        break missingId;
      }

      id = R.id.itemname;
      TextView itemname = ViewBindings.findChildViewById(rootView, id);
      if (itemname == null) {
        break missingId;
      }

      id = R.id.itemprice;
      TextView itemprice = ViewBindings.findChildViewById(rootView, id);
      if (itemprice == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root that is not a LinearLayout
      // fails here with ClassCastException.
      return new ItemBinding((LinearLayout) rootView, image, improvementSelector, itemcoinicon,
          itemcount, itemname, itemprice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
