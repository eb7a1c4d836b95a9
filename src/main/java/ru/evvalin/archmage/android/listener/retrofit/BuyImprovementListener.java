/*
 * Copies the improvement-related fields from the server's profile reply into the profile the
 * application already holds. It then posts events that refresh the player panel and show the
 * improvements view, and plays the "cashier" sound.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.SoundUtil;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;

public class BuyImprovementListener extends BaseListener<PlayerProfile> {
    public BuyImprovementListener(BaseActivity context) {
        super(context);
    }

    @Override
    void processResponse(Call<PlayerProfile> call, Response<PlayerProfile> response) {
        ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        // The body is read without a null check, so the reply must carry a profile.
        PlayerProfile profileTest = response.body();
        PlayerProfile profile = application.getProfile();
        // Only improvements, coins, achievement items and minimum card count are copied; every
        // other field of the local profile stays as it was.
        profile.setImprovements(profileTest.getImprovements());
        profile.setCoins(profileTest.getCoins());
        profile.setAchievementItems(profileTest.getAchievementItems());
        profile.setMinCards(profileTest.getMinCards());
        EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.UPDATE_PLAYER_PANEL, null));
        EventBus.getDefault().post(new MessageEvent("viewImprovements", MessageEventEnum.SHOW_VIEW, null));
        // The sound's resource id is resolved from the name "cashier" and the type "raw".
        SoundUtil.getInstance(context).play(ArchmageUtil.getRIndex("cashier", "raw", context));
    }
}
