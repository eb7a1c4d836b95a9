/*
 * Handles the server's answer to a request for the opponent's move. Empty or already known moves
 * only restart the wait; a new move is recorded, its card is drawn and made usable, and the card
 * is handed to the deck controller after a short delay. Failed requests are retried every two
 * seconds by cloning the call, and repeated failures show an error dialog while the retries go on.
 * The retry counter is static, so every instance of this listener and its subclass shares it.
 */
package ru.evvalin.archmage.android.activity.game.listener;

import android.os.Handler;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.game.CardImageView;
import ru.evvalin.archmage.android.activity.game.NetworkController;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.AppUtils;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;
import ru.evvalin.components.deck.DeckController;
import ru.evvalin.lite.R;

public class EnemyMoveRequestListener implements Callback<PlayerMoveResponse> {

    protected Handler handler;
    protected NetworkController controller;
    protected DeckController deckController;
    protected NetworkGame game;
    /**
     * Counts consecutive failures across all instances; any successful response resets it to zero.
     */
    protected static int retry = 0;

    public EnemyMoveRequestListener(NetworkController controller, NetworkGame game, DeckController deckController) {
        this.controller = controller;
        this.game = game;
        this.deckController = deckController;
        handler = controller.getHandler();
    }

    @Override
    public void onResponse(Call<PlayerMoveResponse> call, Response<PlayerMoveResponse> response) {
        retry = 0;
        // A wait player id below -10 makes the response be dropped without starting another wait.
        if (game.getWaitPlayerId() < -10) return;
        PlayerMoveResponse move = response.body();
        Log.d(ArchmageApplication.APPLICATION_TAG, "Got enemy move response " + move);
        if (move == null || move.getId() == null) {
            Log.d(ArchmageClientApplication.APPLICATION_TAG, "No move yet. Continue to wait");
            controller.waitForEnemyMove();
            return;
        } else {
            controller.removeDeliveredMoves();
            // A move whose id the game already holds is treated as a repeated delivery and only
            // restarts the wait.
            if (game.hasMove(move.getId())) {
                controller.waitForEnemyMove();
                return;
            }
            game.addMove(move);
        }

        controller.removeDeliveredMoves();

        PlayerCard playerCard = new PlayerCard(move.getCardId(), move.getCardUniqId());

        final CardImageView cardImageView = controller.drawCardToView(playerCard, deckController);
        cardImageView.setCanDiscard(true);
        cardImageView.setCanUse(true);
        cardImageView.updateUsage();

        // Action 0 marks the card as discarded instead of played.
        if (move.getAction() == 0) {
            cardImageView.setDiscard(true);
        }
        // The enemy move runs after 1000 ms plus the value from AppUtils.getNextIntUpTo(300); the
        // card view is final so the Runnable can reach it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deckController.enemyMove(cardImageView);
            }
        }, 1000 + AppUtils.getNextIntUpTo(300));
    }

    @Override
    public void onFailure(final Call<PlayerMoveResponse> call, Throwable t) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A Retrofit call can be enqueued only once, so a clone is sent with this same
                // listener.
                call.clone().enqueue(EnemyMoveRequestListener.this);
            }
        }, 2000);
        retry++;
        // The sixth failure in a row shows the dialog and resets the count, so the dialog comes
        // back after each further six failures.
        if (retry>5) {
            DialogueBuilder.showErrorDialog(controller.getContext(), this.controller.getContext().getText(R.string.error)
                            .toString(),
                    this.controller.getContext().getText(R.string.nointernet).toString());
            retry=0;
        }
    }

}
