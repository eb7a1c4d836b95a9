/*
 * Callback for a leave-all request. It hides the progress dialog on any reply code and on any
 * failure; processResponse is never reached because onResponse is overridden.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;

public class LeaveAllListener extends BaseListener<Void> {

    public LeaveAllListener(BaseActivity context) {
        super(context);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Skips the base class's 5xx handling entirely, and assumes context is not null.
        context.hideProgressDialog();
    }

    /**
     * Failures are logged and only hide the progress dialog: no error dialog and no game lock release.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        context.hideProgressDialog();
        if (t.getMessage() != null) {
            Log.d(ArchmageClientApplication.APPLICATION_TAG, t.getMessage());
        }
    }

    /**
     * Required by the base class; nothing calls it, since onResponse does not.
     */
    @Override
    void processResponse(Call<Void> call, Response<Void> response) {
    }
}
