/*
 * Callback that receives a bitmap once it has been loaded.
 */
package ru.evvalin.archmage.android.util.view;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
	void imageLoaded(Bitmap bm);
}
