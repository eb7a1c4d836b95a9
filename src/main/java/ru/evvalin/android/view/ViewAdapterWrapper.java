/*
 * Turns one adapter item into a row view, reusing the given view.
 */
package ru.evvalin.android.view;

import android.view.View;
import android.view.ViewGroup;

public interface ViewAdapterWrapper {
	View wrapView(Object item, View view, ViewGroup parent);
}
