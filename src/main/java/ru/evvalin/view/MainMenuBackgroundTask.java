/*
 * Drives the main menu's background animation. doInBackground loops until setStop(true),
 * publishing its first argument, the activity, about every 150 ms. onProgressUpdate runs on the UI
 * thread and invalidates the animationBackground view once loading has completed.
 */
package ru.evvalin.view;

import android.os.AsyncTask;
import android.view.View;

import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.activity.MainMenuActivity;

public class MainMenuBackgroundTask extends AsyncTask {
    private int pointer = 0;

    /**
     * Volatile, so the background loop sees a stop set from the UI thread.
     */
    private volatile boolean stop = false;

    @Override
    protected Object doInBackground(Object... objects) {
        while (!stop) {
            try {
                publishProgress(objects[0]);
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Object... activity) {
        View view = ((MainMenuActivity) (activity[0])).findViewById(R.id.animationBackground);

        if (view != null && GameConstants.isLoadingCompleted()) {
            view.invalidate();
        }
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
