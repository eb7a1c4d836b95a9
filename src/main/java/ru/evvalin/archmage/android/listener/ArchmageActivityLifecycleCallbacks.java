/*
 * Tracks whether the app has gone to the background by counting resumed activities and saving the
 * wall-clock time when a pause drops that count to zero. Any create, start or resume clears the
 * saved time. So isInBackgroundMoreThan returns true only while no activity has come back since
 * that pause and more than the given number of seconds has passed. The time is static, so callers
 * can check it without an instance.
 */
package ru.evvalin.archmage.android.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ArchmageActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int numResumed = 0;
    /**
     * Zero means not in the background; otherwise it holds the System.currentTimeMillis() value
     * from the pause that left no activity resumed.
     */
    private static long movedToBackTime = 0;

    public static boolean isInBackgroundMoreThan(int seconds) {
        if (movedToBackTime > 0) {
            // Both values come from currentTimeMillis, so the difference is in milliseconds.
            long differenceInNanoSeconds = System.currentTimeMillis() - movedToBackTime;
            // Example: seconds = 30 gives 30000 ms, and a pause 31000 ms ago returns true; the
            // 1000L makes the product a long.
            return differenceInNanoSeconds > seconds  * 1000L;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        movedToBackTime = 0L;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        movedToBackTime = 0L;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++numResumed;
        movedToBackTime = 0L;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // The pre-decrement means the time is saved only by the pause that takes the count from 1
        // to 0.
        if (--numResumed == 0) {
            movedToBackTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
