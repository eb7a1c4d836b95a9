/*
 * Signals that loading is finished. The background step publishes the activity with
 * ActionMessage.LOADING_COMPLETE, and onProgressUpdate, on the UI thread, posts that message to
 * the activity if it is a GameMessageHandler.
 */
package ru.evvalin.archmage.android.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.android.listener.ActionMessage;

public class LoadingImageAsyncTask extends AsyncTask<Object, Object, Object> {

	protected Object doInBackground(Object... params) {
		
		Activity currentActivity = (Activity) params[0];
		ArchmageApplication application = (ArchmageApplication) currentActivity.getApplication();
		try {
			publishProgress(currentActivity, ActionMessage.LOADING_COMPLETE);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// values[0] must be an Activity, since it is cast before the handler check.
		Activity currentActivity = (Activity) values[0];

		ArchmageApplication application = (ArchmageApplication) currentActivity.getApplication();
		if (currentActivity instanceof GameMessageHandler) {
			((GameMessageHandler) currentActivity).postMessage(values[1]);
		}

	}
}
