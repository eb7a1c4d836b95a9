/*
 * Binds the globalchat layout, a RelativeLayout holding send and smile image buttons, a text entry
 * field, a text view named in, a linear layout and a scroll view, to typed fields. inflate builds
 * the tree and passes it to bind, which finds each view by ID under the root and hands them all to
 * the private constructor. A missing ID makes bind throw rather than return.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class GlobalchatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonSend;

  @NonNull
  public final ImageButton buttonSmile;

  @NonNull
  public final EditText editTextOut;

  @NonNull
  public final AppCompatTextView in;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ScrollView scrollbar;

  /**
   * Called only from bind once all six lookups returned non-null, so none of these fields is ever
   * null.
   */
  private GlobalchatBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonSend,
      @NonNull ImageButton buttonSmile, @NonNull EditText editTextOut,
      @NonNull AppCompatTextView in, @NonNull LinearLayout linearLayout,
      @NonNull ScrollView scrollbar) {
    this.rootView = rootView;
    this.buttonSend = buttonSend;
    this.buttonSmile = buttonSmile;
    this.editTextOut = editTextOut;
    this.in = in;
    this.linearLayout = linearLayout;
    this.scrollbar = scrollbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlobalchatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GlobalchatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so bind always gets the layout's own root, then
    // attaches by hand. attachToParent true with a null parent throws a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.globalchat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlobalchatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks to the throw below with id still set to the ID just tried, so the
    // message names the first missing view in this order.
    missingId: {
      id = R.id.button_send;
      ImageButton buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.button_smile;
      ImageButton buttonSmile = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmile == null) {
        break missingId;
      }

      id = R.id.edit_text_out;
      EditText editTextOut = ViewBindings.findChildViewById(rootView, id);
      if (editTextOut == null) {
        break missingId;
      }

      id = R.id.in;
      AppCompatTextView in = ViewBindings.findChildViewById(rootView, id);
      if (in == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.scrollbar;
      ScrollView scrollbar = ViewBindings.findChildViewById(rootView, id);
      if (scrollbar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's top element is not a
      // RelativeLayout.
      return new GlobalchatBinding((RelativeLayout) rootView, buttonSend, buttonSmile, editTextOut,
          in, linearLayout, scrollbar);
    }
    // For example, a layout without edit_text_out leaves id at R.id.edit_text_out, and the message
    // ends with its resource name in package:id/edit_text_out form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
