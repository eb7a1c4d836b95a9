/*
 * Turns a login or registration answer into the session: a body without a token goes to onFailure
 * with the HTTP status message, otherwise the token and profile are stored on the application and
 * saved before any listener hears of the login.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.UserLoginResponse;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;

/**
 * Login or registration answered: keeps the token and the profile, then tells the screen and the
 * socket that the player is logged in.
 */
public class UserLoginListener extends BaseListener<UserLoginResponse> {
    public UserLoginListener(BaseActivity context) {
        super(context);
    }

    @Override
    void processResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
        UserLoginResponse login = response.body();
        // A missing body and a body with a null token are treated alike, so the stored token is
        // never replaced by null.
        if (login == null || login.getToken() == null) {
            onFailure(call, new Throwable(response.message()));
            return;
        }
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        application.setToken(login.getToken());
        application.setProfile(login.getProfile());
        // Called before the event is posted, so handlers of SERVER_LOGIN_SUCCESS run after the
        // save.
        application.saveUserProperties(context);
        EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.SERVER_LOGIN_SUCCESS, null));
    }
}
