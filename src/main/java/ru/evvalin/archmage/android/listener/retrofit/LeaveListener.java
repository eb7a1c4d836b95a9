/*
 * Handles the server's reply to leaving a network game; it implements Callback directly rather
 * than extending BaseListener. On a 200 reply with a current game, a positive remaining time
 * starts the network progress bar. Otherwise it builds a time-based win for the game's owner and
 * shows the win dialog when the context is a BattleActivity. It then replaces the stored owner
 * with the returned player when both the game id and the player id match. Failures are only
 * logged.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.app.Activity;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.game.BattleActivity;
import ru.evvalin.archmage.android.activity.game.NetworkController;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.WinCondition;
import ru.evvalin.archmage.model.game.GameEnd;
import ru.evvalin.archmage.model.game.GameLeaveResponse;

public class LeaveListener implements Callback<GameLeaveResponse> {

    /**
     * Any Activity is accepted; the win dialog is shown only for a BattleActivity.
     */
    private Activity context;

    public LeaveListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<GameLeaveResponse> call, Response<GameLeaveResponse> response) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "On leave response " + response);
        if (response.code() == 200) {
            // The body is read without a null check once the code is 200.
            GameLeaveResponse gameLeaveResponse = response.body();
            NetworkGame currentGame = ArchmageClientApplication.getArchmageApplication().getNetGame();
            if (currentGame == null) {
                return;
            }
            // Example: a remaining time of 0 takes the else branch and ends the game as a win.
            long timeRemain = gameLeaveResponse.getRemainTime();
            if (timeRemain > 0) {
                new NetworkController(context, null).startProgressBar();
            } else {
                GameEnd gameEnd = new GameEnd();
                // The win goes to the current game's owner with condition TIME; coins are copied
                // only when the reply carries a GameEnd.
                gameEnd.setWinPlayerId(currentGame.getOwner().getId());
                gameEnd.setWinner(true);
                if (gameLeaveResponse.getGameEnd() != null) {
                    gameEnd.setCoins(gameLeaveResponse.getGameEnd().getCoins());
                }
                gameEnd.setWinCondition(WinCondition.TIME);
                if (context instanceof BattleActivity) {
                    new NetworkController(context, null).showWinDialogue(gameEnd, context);
                }
            }
            if (currentGame != null) {
                // The owner is replaced only when the reply is for the stored game and the
                // returned player has the owner's id, so the owner's data is refreshed from the
                // server.
                if (currentGame.getGameId().equals(gameLeaveResponse.getGameId())) {
                    // if we are the owner
                    if (gameLeaveResponse.getPlayer().getId() == currentGame.getOwner().getId()) {
                        currentGame.setOwner(gameLeaveResponse.getPlayer());
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.e(ArchmageApplication.APPLICATION_TAG, "Error on for leave");
        // t is checked for null before its message is read.
        if (t != null && t.getMessage() != null) {
            Log.d(ArchmageClientApplication.APPLICATION_TAG, t.getMessage());
        }
    }
}
