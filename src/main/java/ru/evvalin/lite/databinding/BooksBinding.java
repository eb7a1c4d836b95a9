/*
 * Typed holder for the books layout. bind requires the book0, book1 and close children, and the
 * RelativeLayout root is exposed both through getRoot and the public root field. A missing child
 * stops binding with a NullPointerException naming its id.
 */
package ru.evvalin.lite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evvalin.lite.R;

public final class BooksBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView book0;

  @NonNull
  public final AppCompatImageView book1;

  @NonNull
  public final AppCompatImageButton close;

  /**
   * The same view as rootView, not found by id.
   */
  @NonNull
  public final RelativeLayout root;

  private BooksBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView book0,
      @NonNull AppCompatImageView book1, @NonNull AppCompatImageButton close,
      @NonNull RelativeLayout root) {
    this.rootView = rootView;
    this.book0 = book0;
    this.book1 = book1;
    this.close = close;
    this.root = root;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Uses the parent only for layout params. attachToParent true adds the root afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooksBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run book0, then book1, then close. The first null breaks out with id set to that
    // child's id.
    missingId: {
      id = R.id.book0;
      AppCompatImageView book0 = ViewBindings.findChildViewById(rootView, id);
      if (book0 == null) {
        break missingId;
      }

      id = R.id.book1;
      AppCompatImageView book1 = ViewBindings.findChildViewById(rootView, id);
      if (book1 == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // Taken from rootView itself, so it needs no check. The cast throws if the root is not a
      // RelativeLayout.
      RelativeLayout root = (RelativeLayout) rootView;

      return new BooksBinding((RelativeLayout) rootView, book0, book1, close, root);
    }
    // The resource name of the failed id goes into the message, and later children are not
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
