package ru.evvalin.archmage.android.app;

import android.os.AsyncTask;
import android.util.Log;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.android.listener.ActionMessage;

/**
 * Waits, then tells a GameMessageHandler to show the win screen. params[0] is the handler and an
 * optional params[1] is an Integer delay in milliseconds, defaulting to 1000. After the sleep,
 * onProgressUpdate posts ActionMessage.SHOW_WIN on the UI thread.
 */
public class ShowWinScreenDelay extends AsyncTask<Object, Object, Object> {

	protected Object doInBackground(Object... params) {
		try {
			if(params.length> 1) {
				Thread.sleep((Integer) params[1]);
			} else {
				Thread.sleep(1000);
			}
			publishProgress(params[0]);
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {

		if (values[0] instanceof GameMessageHandler) {
			((GameMessageHandler) values[0]).postMessage(ActionMessage.SHOW_WIN);
		}
	}
}
