/*
 * Waits on a background thread until a socket message appears in NetworkController's static list,
 * then asks the games service for the move that message names and hands the reply to an
 * EnemyMoveRequestListener. The list is shared static state: this task sorts it in place and reads
 * its first entry, but does not remove anything from it. onPostExecute restarts the wait only for
 * result 1.
 */
package ru.evvalin.archmage.android.activity.game.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;

import ru.evvalin.archmage.android.activity.game.NetworkController;
import ru.evvalin.archmage.android.activity.game.listener.EnemyMoveRequestListener;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.NetworkGame;

public class EnemyMoveWaiterAsychTask extends AsyncTask<Integer, Integer, Integer> {

    private NetworkController controller;
    private Activity context;

    public EnemyMoveWaiterAsychTask(Activity context, NetworkController controller) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        ArchmageClientApplication application = (ArchmageClientApplication) context.getApplication();
        // Polls every 200 ms with no timeout; an interrupt is only logged and the loop keeps
        // polling.
        while (NetworkController.socketMessages.isEmpty()) {
            try {
                Thread.currentThread().sleep(200);
            } catch (InterruptedException e) {
                Log.d(ArchmageClientApplication.APPLICATION_TAG, "interrupt");
            }
        }
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "stored socket messages " + NetworkController.socketMessages);
        if (!NetworkController.socketMessages.isEmpty()) {
            NetworkGame game = controller.getNetworkGame();
            // Messages are sorted by move number and the smallest is used. Its third dot-separated
            // field is the move number; for example, "a.b.7" requests move 6. A message with fewer
            // than three fields throws here.
            Collections.sort(NetworkController.socketMessages, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Integer.valueOf(a.split("\\.")[2]).compareTo(Integer.valueOf(b.split("\\.")[2]));
                }
            });
            String moveNum = NetworkController.socketMessages.get(0).split("\\.")[2];
            String text = "get enemy move on socket: " + moveNum;
            Log.d(ArchmageApplication.APPLICATION_TAG, text);
            // For an empty or repeated reply, the listener restarts the wait by itself.
            application.getServiceHandler().getGamesService().move(game.getGameId(), Integer.parseInt(moveNum) - 1).enqueue(
                    new EnemyMoveRequestListener(controller, game, controller.getDeckController()));
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    protected void onPostExecute(Integer result) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "enemy move completed " + result);
        // Result 1 comes only from the empty-list branch; result 0 means a request was sent and
        // the listener takes over from there.
        if (result == 1) controller.waitForEnemyMove();
    }

}
