/*
 * Shows the list of currently active players fetched from the server. On every resume it sends the
 * "/user/activePlayers" request and shows a progress dialog. The reply arrives in postHttpMessage,
 * which hands replies for that action to updatePlayerList and passes any other reply to the base
 * class. updatePlayerList parses the JSON array into ActivePlayer objects, fills or refills the
 * list adapter and makes item taps open a profile. It then starts the socket service and registers
 * the network broadcast receiver.
 */
package ru.evvalin.archmage.android.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.view.PlayerItemAdapter;
import ru.evvalin.archmage.model.ActivePlayer;
import ru.evvalin.lite.R;

public class ActivePlayersActivity extends NetBaseActivity {

    /**
     * Action path used both to send the request and to recognise its reply; the match in
     * postHttpMessage ignores case.
     */
    private final static String ACTIVE_PLAYERS_ACTION = "/user/activePlayers";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activeplayers);
    }

    @Override
    public void postHttpMessage(Response response) {
        String methodName = getClass().getSimpleName() + ".postHttpMessage";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // Replies for any other action, such as errors handled by the base class, fall through
            // to super.
            if (ACTIVE_PLAYERS_ACTION.equalsIgnoreCase(response.getAction())) {
                updatePlayerList(response.getResponse());
            } else {
                super.postHttpMessage(response);
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    private void updatePlayerList(String response) {
        String methodName = getClass().getSimpleName() + ".updateGamesList";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // The body must be a JSON array of objects. A parse error, a non-object element or a
            // missing id, games, wins, name or icon key throws, is logged below, and leaves the
            // list as it was.
            JSONArray jsonPlayersArray = new JSONArray(response);
            List<ActivePlayer> players = new ArrayList<ActivePlayer>();

            for (int i = 0; i < jsonPlayersArray.length(); i++) {
                JSONObject playerJSON = (JSONObject) jsonPlayersArray.get(i);

                int id = playerJSON.getInt("id");
                int games = playerJSON.getInt("games");
                int wins = playerJSON.getInt("wins");
                String name = playerJSON.getString("name");
                // Fallback asset path used when "img" is absent or JSON null, since isNull is true
                // in both cases.
                String img = "local:images/noface.jpg";
                if (!playerJSON.isNull("img")) {
                    img = playerJSON.getString("img");
                }
                String icon = playerJSON.getString("icon");

                ActivePlayer activePlayer = new ActivePlayer(id, name, img, null, games, wins);
                activePlayer.setIcon(icon);
                players.add(activePlayer);
            }
            ListView listPlayers = (ListView) findViewById(R.id.listPlayers);
            // The listener is set again on every reply. It reads the tapped item from the adapter
            // at tap time, so it sees refreshed data, and passes the player id as a string extra.
            listPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent userProfile = new Intent(ActivePlayersActivity.this, UserProfileActivity.class);
                    ActivePlayer item = (ActivePlayer) ((PlayerItemAdapter) adapterView.getAdapter()).getItem(i);
                    userProfile.putExtra("id", "" + item.getId());
                    startActivity(userProfile);
                }
            });
            // The first reply creates the adapter; later replies reuse it by clearing it, giving
            // it the new list and notifying the view.
            PlayerItemAdapter playerItemAdapter = ((PlayerItemAdapter) listPlayers.getAdapter());
            if (playerItemAdapter == null) {
                PlayerItemAdapter newAdapter = new PlayerItemAdapter(this, players);
                listPlayers.setAdapter(newAdapter);
            } else {
                playerItemAdapter.clear();
                playerItemAdapter.setData(players);
                playerItemAdapter.notifyDataSetChanged();
            }
            listPlayers.invalidate();
            // Runs only after the whole array has parsed, so a bad reply starts no service and
            // registers no receiver.
            Intent intent = getSocketServiceIntent();
            intent.setAction("ru.evvalin.archmage.android.app.NetworkBroadcastReceiver");
            intent.putExtra("user", application.getUserId());
            startService(intent);
            registerReceiver(networkBroadcastReceiver, new IntentFilter("ru.evvalin.archmage.android.app.NetworkBroadcastReceiver"));

        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        String methodName = getClass().getSimpleName() + ".onPostResume";
        if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // Re-sent on every resume, so the list is refreshed each time the screen comes back to
            // the front.
            sendRequest(new Request(ACTIVE_PLAYERS_ACTION, true));
            showProgressDialog(null);
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }
}
