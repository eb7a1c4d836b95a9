/*
 * Typed holder for the achivitem layout. inflate builds the layout and passes the root to bind,
 * which finds the count, icon, scale and text children by id and wraps them with the TableLayout
 * root. An instance exists only when all four children were found, so its public fields are never
 * null.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class AchivitemBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView scale;

  @NonNull
  public final TextView text;

  /**
   * Private, so bind, which checks each view, is the only way to get an instance.
   */
  private AchivitemBinding(@NonNull TableLayout rootView, @NonNull TextView count,
      @NonNull ImageView icon, @NonNull TextView scale, @NonNull TextView text) {
    this.rootView = rootView;
    this.count = count;
    this.icon = icon;
    this.scale = scale;
    this.text = text;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AchivitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AchivitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root that parent's layout params, but attaching is left to the next
    // step. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.achivitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AchivitemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this block leaves id naming the first
    // child that was not found.
    missingId: {
      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.scale;
      TextView scale = ViewBindings.findChildViewById(rootView, id);
      if (scale == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a TableLayout, or this cast throws ClassCastException.
      return new AchivitemBinding((TableLayout) rootView, count, icon, scale, text);
    }
    // Turns the numeric id into its resource name for the message. Only the first missing view is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
