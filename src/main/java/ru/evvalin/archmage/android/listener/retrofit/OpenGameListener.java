/*
 * Turns an open-game reply into a NetworkGame and keeps moves already held for the same game id.
 * It sorts the moves by id and starts BattleActivity for result, unless the game id is in the
 * application's played set. RELEASE_GAME_LOCK is posted at the end in both cases; the failure path
 * releases the lock in BaseListener.onFailure.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.content.Intent;

import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.activity.game.BattleActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.archmage.model.game.OpenGameResponse;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;

public class OpenGameListener<T> extends BaseListener<OpenGameResponse>{

    public OpenGameListener(BaseActivity context) {
        super(context);
    }

    @Override
    void processResponse(Call<OpenGameResponse> call, Response<OpenGameResponse> response) {
        // The body is used without a null check.
        OpenGameResponse gameInfo = response.body();
        ArchmageClientApplication application = ArchmageApplication.getArchmageApplication();
        NetworkGame game = ArchmageUtil.createNetworkGame(gameInfo);
        game.setWaitPlayerId(gameInfo.getWaitPlayerId());
        if (application.getNetGame() != null) {
            // Moves carry over only from a stored game with the same id; moves from any other
            // stored game are dropped.
            if (application.getNetGame().getGameId().equals(gameInfo.getId())) {
                if (application.getNetGame().getMoves() != null) {
                    game.getMoves().addAll(application.getNetGame().getMoves());
                }
            }
        }

        // Sorting after the merge gives one order whatever the source: move ids 3, 1, 2 become 1,
        // 2, 3.
        Collections.sort(game.getMoves(), Comparator.comparingInt(PlayerMoveResponse::getId));


        // A game already in the played set is not opened again, and the stored game is left as it
        // was.
        if (!application.getPlayed().contains(game.getGameId())) {
            application.setNetGame(game);
            Intent intent = new Intent(context, BattleActivity.class);
            game.setNetwork(true);
            // Request code 10000 lets the calling activity tell this result apart in
            // onActivityResult.
            context.startActivityForResult(intent, 10000);
        }
        EventBus.getDefault().post(new MessageEvent(null, MessageEventEnum.RELEASE_GAME_LOCK, null));

    }
}
