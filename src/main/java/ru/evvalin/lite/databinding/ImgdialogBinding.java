/*
 * Holds typed references to the views of the imgdialog layout: a LinearLayout root containing a
 * title row with an image and a text, and a WebView. Callers either inflate the layout through one
 * of the inflate overloads, both of which end in bind, or pass an already inflated view straight
 * to bind. bind looks up each child by ID in a fixed order and constructs the binding only when
 * all four are found, so an instance never holds a missing view.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class ImgdialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout imgdialogtitle;

  @NonNull
  public final ImageView imgdialogtitleimg;

  @NonNull
  public final TextView imgdialogtitletext;

  @NonNull
  public final WebView imgdialogwebview;

  private ImgdialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout imgdialogtitle,
      @NonNull ImageView imgdialogtitleimg, @NonNull TextView imgdialogtitletext,
      @NonNull WebView imgdialogwebview) {
    this.rootView = rootView;
    this.imgdialogtitle = imgdialogtitle;
    this.imgdialogtitleimg = imgdialogtitleimg;
    this.imgdialogtitletext = imgdialogtitletext;
    this.imgdialogwebview = imgdialogwebview;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImgdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, the inflater uses it only to give the root suitable layout parameters,
   * and attaching is done separately below. If attachToParent is true while parent is null,
   * addView throws a NullPointerException.
   */
  @NonNull
  public static ImgdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.imgdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImgdialogBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report its resource name.
    int id;
    // Before each search, id is set to that view's ID, so after a break it names the view that was
    // not found.
    missingId: {
      id = R.id.imgdialogtitle;
      LinearLayout imgdialogtitle = ViewBindings.findChildViewById(rootView, id);
      if (imgdialogtitle == null) {
        break missingId;
      }

      id = R.id.imgdialogtitleimg;
      ImageView imgdialogtitleimg = ViewBindings.findChildViewById(rootView, id);
      if (imgdialogtitleimg == null) {
        break missingId;
      }

      id = R.id.imgdialogtitletext;
      TextView imgdialogtitletext = ViewBindings.findChildViewById(rootView, id);
      if (imgdialogtitletext == null) {
        break missingId;
      }

      id = R.id.imgdialogwebview;
      WebView imgdialogwebview = ViewBindings.findChildViewById(rootView, id);
      if (imgdialogwebview == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the supplied root is not a LinearLayout, even if
      // all four children were found.
      return new ImgdialogBinding((LinearLayout) rootView, imgdialogtitle, imgdialogtitleimg,
          imgdialogtitletext, imgdialogwebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
