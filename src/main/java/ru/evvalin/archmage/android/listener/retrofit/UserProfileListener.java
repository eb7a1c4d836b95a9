/*
 * Applies a profile update from the server: when the body carries a profile it replaces the
 * application's one, and an UPDATE_PLAYER_PANEL event asks the panel to redraw.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.user.UserProfileResponse;

/**
 * The server said the own profile changed: the fresh one replaces it and the player panel shows it.
 */
public class UserProfileListener extends BaseListener<UserProfileResponse> {
    public UserProfileListener(BaseActivity context) {
        super(context);
    }

    @Override
    void processResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
        UserProfileResponse profile = response.body();
        // An empty body or a null profile is ignored without a word: unlike the login listener no
        // onFailure is called, and the stored profile stays as it was.
        if (profile != null && profile.getProfile() != null) {
            ArchmageClientApplication.getArchmageApplication().setProfile(profile.getProfile());
            EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.UPDATE_PLAYER_PANEL, null));
        }
    }
}
