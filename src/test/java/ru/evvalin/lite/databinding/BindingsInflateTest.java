/*
 * Finds the folder of the compiled binding classes from the file of GameslistBinding's class. For
 * each class whose file ends in Binding.class, it calls the static inflate(LayoutInflater) by
 * reflection. Failures are collected, not thrown, so one run lists every failing binding, and the
 * count of classes tried must match exactly.
 */
package ru.evvalin.lite.databinding;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.evvalin.lite.R;

/**
 * Inflates every layout through its *Binding class (so each bound id and view class is checked)
 * with a plain inflater under the app theme, as the plain (non-AppCompat) activities inflate them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsInflateTest {

    @Test
    public void everyBindingInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar_FullScreen));
        // Needs a file: URI, so the classes must be loaded from a directory; from a jar the File
        // constructor fails.
        File dir = new File(GameslistBinding.class.getResource("GameslistBinding.class").toURI()).getParentFile();
        List<String> failures = new ArrayList<>();
        int checked = 0;
        for (String file : dir.list()) {
            // Nested and other classes whose file name doesn't end in Binding.class are skipped.
            if (!file.endsWith("Binding.class")) continue;
            String name = file.substring(0, file.length() - ".class".length());
            try {
                Method inflate = Class.forName(getClass().getPackage().getName() + "." + name)
                        .getMethod("inflate", LayoutInflater.class);
                // Invoked with a null target because inflate is static.
                if (inflate.invoke(null, inflater) == null) failures.add(name + ": null");
            } catch (Throwable t) {
                // Reflection wraps the exception inflate throws, so its cause is recorded for a
                // useful message.
                Throwable cause = t.getCause() != null ? t.getCause() : t;
                failures.add(name + ": " + cause);
            }
            // Counted even when it failed, so the count is of classes tried.
            checked++;
        }
        // Adding or removing a layout binding changes this count and fails here until 45 is
        // updated.
        assertTrue("bindings checked: " + checked, checked == 45);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
