package ru.evvalin.archmage.android.util;

import android.content.res.Resources;
import android.graphics.Typeface;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;

/**
 * Shared state of the paint helpers: the application and the typeface the last init picked.
 */
public abstract class AbstractPaintHelper {

    public static ArchmageClientApplication application;

    protected static Typeface titleTypeface;

    protected static void initTypeface(String fontPath, Resources resources) {
        titleTypeface = Typeface.createFromAsset(resources.getAssets(), fontPath);
    }
}
