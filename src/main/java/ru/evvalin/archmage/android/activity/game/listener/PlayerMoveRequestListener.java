/*
 * Handles the server's reply to the local player's own move: it records the move, copies the
 * updated player states into the game, refreshes the board and then starts waiting for the
 * opponent. It reuses the parent's fields and shared retry counter, and failures go through the
 * inherited retry handling with this listener.
 */
package ru.evvalin.archmage.android.activity.game.listener;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.game.NetworkController;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;
import ru.evvalin.components.deck.DeckController;

public class PlayerMoveRequestListener extends EnemyMoveRequestListener {

    public PlayerMoveRequestListener(NetworkController controller, NetworkGame game, DeckController deckController) {
        super(controller, game, deckController);
    }

    @Override
    public void onResponse(Call<PlayerMoveResponse> call, Response<PlayerMoveResponse> response) {
        retry = 0;
        PlayerMoveResponse move = response.body();
        Log.d(ArchmageApplication.APPLICATION_TAG, "Got move response " + move);
        // An empty reply still goes through the win check, but no wait for the enemy is started.
        if (move == null || move.getId() == null) {
            controller.checkAndShowWin(move);
            return;
        } else {
            // received proper response
            game.addMove(move);
        }

        // analyze playerMoveResponse
        if (move.getOwner().getId() == game.getOwner().getId()) {
            // Owner and enemy are replaced only when the reply's owner id matches this game's
            // owner.
            game.setOwner(move.getOwner());
            game.setEnemy(move.getEnemy());
        }
        game.setWaitPlayerId(move.getWaitPlayerId());
        game.getEnemy().setCards(null);
        controller.getViewHolder().updateGameState();
        controller.updatePlayerCards();
        controller.startProgressBar();
        controller.checkAndShowWin(move);

        controller.attachTouchListenersToCards(game, move);
        controller.waitForEnemyMove();
    }
}
