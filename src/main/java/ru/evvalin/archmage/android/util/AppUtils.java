/*
 * Static helpers for the Android side: one shared random source, a connectivity check, a walk from
 * any context to its activity, the device facts a login carries, and a dump of this process's log.
 * The only state kept is the single Random.
 */
package ru.evvalin.archmage.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Random;

import ru.evvalin.archmage.android.app.ArchmageApplication;

public final class AppUtils {

    /**
     * One generator shared by every caller of getNextIntUpTo.
     */
    private static final Random RANDOM = new Random();

    private AppUtils() {
    }

    public static void gc() {
        System.gc();
    }

    /** A random number from 0 to bound - 1. */
    public static int getNextIntUpTo(int bound) {
        // bound must be positive; nextInt throws IllegalArgumentException for zero or less, e.g.
        // getNextIntUpTo(3) gives 0, 1 or 2.
        return RANDOM.nextInt(bound);
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may give null; then, as with no active network, the answer is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Walks the context wrappers down to the activity; null when there is none. */
    public static Activity scanForActivity(Context context) {
        // A context that is no wrapper ends the loop; e.g. a ContextThemeWrapper around an
        // activity is unwrapped once and the activity returned.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Device and application facts sent with a login or registration. */
    public static HashMap<String, Object> createSupplementalInfo(Activity activity, ArchmageApplication application) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("package", activity.getPackageName());
        // Without metadata the "version" key is left out rather than stored as null.
        if (application.getMetadata() != null) {
            info.put("version", application.getMetadata().getVersionName());
        }
        return info;
    }

    /** This process's log, for a report sent by e-mail; empty when the log can't be read. */
    public static String readApplicationLogs() {
        StringBuilder log = new StringBuilder();
        Process process = null;
        try {
            // "-d" dumps the buffered log and exits instead of following it, so the read loop
            // below ends; "-v time" puts the time before each line.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            // The process's input and error streams are opened only so that try-with-resources
            // closes them; only its output is read.
            try (OutputStream input = process.getOutputStream();
                 InputStream errors = process.getErrorStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (process != null) {
                // Destroyed in finally, so logcat ends even when reading stopped early.
                process.destroy();
            }
        }
        return log.toString();
    }
}
