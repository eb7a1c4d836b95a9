/*
 * Base Retrofit callback for calls made from a BaseActivity: it hides the activity's progress
 * dialog, turns 5xx replies into onFailure, and passes every reply below 500 to the subclass's
 * processResponse. onFailure posts RELEASE_GAME_LOCK on the EventBus and logs the failed path. It
 * then either shows an error dialog or, for a login failure, finishes the activity, choosing by
 * the request path first and the error text second. When context is null, only the event and the
 * log happen.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.lite.R;

abstract class BaseListener<T> implements Callback<T> {

    /**
     * May be null; each use in this class is guarded.
     */
    protected BaseActivity context;

    protected BaseListener(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (context != null) {
            context.hideProgressDialog();
        }
        // Only 5xx counts as a failure here, so 2xx and 4xx replies both reach processResponse,
        // and subclasses must check success themselves where it matters.
        if (response.code() >= 500) {
            if (response.errorBody() != null) {
                String message = "";
                try {
                    // If reading the body throws, message stays empty; an empty message contains
                    // neither marker, so the reply is still reported as a failure.
                    message = new String(response.errorBody().bytes());
                } catch (IOException e) {
                    Log.e(ArchmageClientApplication.APPLICATION_TAG, e.getMessage(), e);
                }
                // errors about too few cards are not reported as failures
                if (!message.contains("minimum.cards") && !message.contains("needMoreCards")) {
                    onFailure(call, new Throwable(message));
                }
            } else {
                // With no error body the Throwable has a null message, so only the path branches
                // or the generic server_error dialog can apply.
                onFailure(call, new Throwable());
            }
        } else {
            processResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Posted before the null-context check so the game lock is released even when no activity
        // is attached.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.RELEASE_GAME_LOCK, null));

        Log.e(ArchmageApplication.APPLICATION_TAG, "Call to " + call.request().url().encodedPath() + "  unsuccessful: " + t.getMessage(), t);
        if (context == null) {
            return;
        }
        context.hideProgressDialog();

        // Branches are tested in order, so the path wins over the text: a games/create failure
        // whose message contains USER_EXIST still shows server_error.
        if (call.request().url().encodedPath().contains("games/create")) {
            context.showErrorDialog(context.getText(R.string.error).toString(), context.getText(R.string.server_error).toString());
        } else if (call.request().url().encodedPath().contains("user/login")) {
            // A failed login clears the stored token and finishes the activity with result code
            // 20001 for the caller to handle.
            ArchmageClientApplication.getArchmageApplication().setToken(null);
            Intent intent = new Intent();
            context.setResult(20001, intent);
            context.finish();

        } else if (call.request().url().encodedPath().contains("games/open")) {
            context.showErrorDialog(context.getText(R.string.error).toString(), context.getText(R.string.server_error).toString());
        } else if (t.getMessage() != null && t.getMessage().contains("USER_EXIST")){
            context.showErrorDialog(context.getText(R.string.error).toString(), context.getText(R.string.user_exist).toString());
        } else if (t.getMessage() != null && t.getMessage().contains("INVALID_PASSWORD")){
            context.showErrorDialog(context.getText(R.string.error).toString(), context.getText(R.string.invalidpasswordlogin).toString());
        } else {
            context.showErrorDialog(context.getText(R.string.error).toString(), context.getText(R.string.server_error).toString());
        }
    }

    abstract void processResponse(Call<T> call, Response<T> response);
}
