/*
 * Waits half a second off the UI thread and then asks the passed activity to make the enemy's
 * move. The delivery happens in onProgressUpdate, which runs on the UI thread.
 */
package ru.evvalin.archmage.android.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.android.listener.ActionMessage;

public class EnemyAsyncTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object... params) {
        // The first parameter must be an Activity, otherwise the cast throws.
        Activity thisActivity = (Activity) params[0];
        try {
            Thread.sleep(500);
            // publishProgress hands the activity to onProgressUpdate on the UI thread; an
            // interrupted sleep skips it.
            this.publishProgress(thisActivity);
        } catch (InterruptedException e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... params) {
        // Activities that are not game message handlers receive nothing.
        if (params[0] instanceof GameMessageHandler) {
            ((GameMessageHandler) params[0]).postMessage(ActionMessage.CREATE_ENEMY_MOVE);
        }
    }

}
