/*
 * Reads the default display's orientation through the deprecated Display.getOrientation call, the
 * older counterpart of DeviceOrientationNew's getRotation.
 */
package ru.evvalin.archmage.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * Helper class to get Android device orientation
 */
public class DeviceOrientationOld {
    public static int getDeviceOrientation(Activity activity) {
        Display d = ((WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        return d.getOrientation();
    }
}
