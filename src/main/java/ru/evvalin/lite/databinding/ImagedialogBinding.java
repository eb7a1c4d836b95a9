/*
 * Binds the imagedialog layout, a LinearLayout holding a scroll view, an image view and a text
 * view, to typed fields. inflate builds the tree and hands it to bind. bind finds the three
 * children by ID and builds the binding, or throws naming the first ID it cannot find.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class ImagedialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView ScrollView01;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView dialogText;

  @NonNull
  public final LinearLayout layoutRoot;

  /**
   * Called only from bind after every lookup succeeded; layoutRoot and rootView are the same view.
   */
  private ImagedialogBinding(@NonNull LinearLayout rootView, @NonNull ScrollView ScrollView01,
      @NonNull ImageView dialogImage, @NonNull TextView dialogText,
      @NonNull LinearLayout layoutRoot) {
    this.rootView = rootView;
    this.ScrollView01 = ScrollView01;
    this.dialogImage = dialogImage;
    this.dialogText = dialogText;
    this.layoutRoot = layoutRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagedialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagedialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the layout's own root, then adds it to parent when
    // asked; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.imagedialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagedialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break lands at the throw with id naming the view that was
    // missing, e.g. R.id.dialogText if only the text view is absent.
    missingId: {
      id = R.id.ScrollView01;
      ScrollView ScrollView01 = ViewBindings.findChildViewById(rootView, id);
      if (ScrollView01 == null) {
        break missingId;
      }

      id = R.id.dialogImage;
      ImageView dialogImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialogText;
      TextView dialogText = ViewBindings.findChildViewById(rootView, id);
      if (dialogText == null) {
        break missingId;
      }

      // layoutRoot is rootView itself, so no lookup can fail for it; a root of another class
      // throws ClassCastException.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      return new ImagedialogBinding((LinearLayout) rootView, ScrollView01, dialogImage, dialogText,
          layoutRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
