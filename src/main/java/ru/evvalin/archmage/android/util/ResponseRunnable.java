/*
 * Runnable that hands an HTTP response to an activity. It logs the response in debug mode, passes
 * it to postHttpMessage, and logs any exception. It always ends by hiding the activity's progress
 * dialog, whether handling succeeded or not.
 */
package ru.evvalin.archmage.android.util;

import android.util.Log;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Response;

public class ResponseRunnable implements Runnable {
    private BaseActivity baseActivity;
    private Response response;

    public ResponseRunnable(BaseActivity baseActivity, Response object) {
        this.baseActivity = baseActivity;
        this.response = object;
    }

    @Override
    public void run() {
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "process http response: " + response);
        }
        try {
            baseActivity.postHttpMessage(response);
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (baseActivity != null) {
                baseActivity.hideProgressDialog();
            }
        }
    }
}
