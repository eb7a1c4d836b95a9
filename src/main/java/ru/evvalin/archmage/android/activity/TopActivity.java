/*
 * Shows a leaderboard screen with two tabs, total and week, each backed by a network action path
 * that also serves as its cache key. A tab handler renders straight from the application cache
 * when a list is cached, and otherwise sends a request and shows a progress dialog. The reply
 * arrives in postHttpMessage, which splits the JSON array into ranking rows plus the current
 * player's row, renders them through showTop, and then caches both. onResume reopens whichever tab
 * was last recorded in the intent, and tapping a row opens that user's profile.
 */
package ru.evvalin.archmage.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.adapter.TopItemAdapter;
import ru.evvalin.lite.R;

public class TopActivity extends NetBaseActivity implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Each path is used both as the request action and as the cache key for the rows; the player
     * row is cached under the same key prefixed with "player_".
     */
    private static final String TOP_TOTAL = "/top/total";
    private static final String TOP_WEEK = "/top/week";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top);

        initGoogleAd(R.id.bgLayout, true);
    }

    /**
     * On a cache hit this passes a new copy of the cached list, so the adapter never holds the
     * cached list instance itself.
     */
    public void total(View v) {
        @SuppressWarnings("unchecked")
        List<String> top = (List<String>) ArchmageApplication.getCache().getObject(TOP_TOTAL);
        if (top != null) {
            String player = (String) ArchmageApplication.getCache().getObject("player_" + TOP_TOTAL);
            showTop(new ArrayList<String>(top), player);
        } else {
            // The reply is rendered and cached later by postHttpMessage, so the next call takes
            // the cache branch instead.
            sendRequest(new Request(TOP_TOTAL));
            showProgressDialog(null);
        }
        // Recording the tab in the activity's own intent lets onResume reopen the same tab after
        // the screen comes back.
        this.getIntent().putExtra("tab", "total");
    }

    public void week(View v) {
        @SuppressWarnings("unchecked")
        List<String> top = (List<String>) ArchmageApplication.getCache().getObject(TOP_WEEK);
        if (top != null) {
            String player = (String) ArchmageApplication.getCache().getObject("player_" + TOP_WEEK);
            showTop(new ArrayList<String>(top), player);
        } else {
            sendRequest(new Request(TOP_WEEK, true));
            showProgressDialog(null);
        }
        this.getIntent().putExtra("tab", "week");
    }

    /**
     * Reuses the list's existing adapter when there is one, clearing it before the new rows go in.
     * The player row is either the literal "nodata", or a comma-separated string of at least six
     * fields read as position 0, wins 1, games 2 and name 5. For example, "7,20,35,x,y,Mage" shows
     * position 7, wins 20, games 35 and name Mage. The player value must not be null.
     */
    private void showTop(List<String> top, String player) {
        ListView lvtop = (ListView) this.findViewById(R.id.topPlayers);

        TopItemAdapter adapter = (TopItemAdapter) lvtop.getAdapter();

        if (adapter == null) {
            adapter = new TopItemAdapter(this, top);
            lvtop.setAdapter(adapter);
        } else {
            adapter.clear();
        }
        // Only the short-click listener is attached here; the same activity handles every click.
        lvtop.setOnItemClickListener(this);

        // Case-insensitive, so "NODATA" also hides the player's game and win icons and shows the
        // no-statistics text.
        if (player.equalsIgnoreCase("nodata")) {
            TextView playerName = (TextView) this.findViewById(R.id.playerName);
            playerName.setText(getText(R.string.nostatyet));

            ((ImageView) this.findViewById(R.id.playerGamesImage)).setVisibility(View.GONE);
            ((ImageView) this.findViewById(R.id.playerWinsImage)).setVisibility(View.GONE);
        } else {
            String[] topdata = player.split(",");

            TextView playerPosition = (TextView) this.findViewById(R.id.playerPosition);
            for (int i = 0; i < topdata.length; i++) {
                String s = topdata[i];
            }
            playerPosition.setText(topdata[0]);

            TextView playerName = (TextView) this.findViewById(R.id.playerName);
            playerName.setText(topdata[5]);

            TextView playerGames = (TextView) this.findViewById(R.id.playerGames);
            playerGames.setText(topdata[2]);
            TextView playerWins = (TextView) this.findViewById(R.id.playerWins);
            playerWins.setText(topdata[1]);

            ((ImageView) this.findViewById(R.id.playerGamesImage)).setVisibility(View.VISIBLE);
            ((ImageView) this.findViewById(R.id.playerWinsImage)).setVisibility(View.VISIBLE);

        }

        // setData runs after clear on the reused adapter, and notifyDataSetChanged makes the list
        // redraw its rows.
        adapter.setData(top);
        adapter.notifyDataSetChanged();
        lvtop.invalidate();
    }

    @Override
    public void postHttpMessage(Response response) {
        final String methodName = this.getClass().getSimpleName() + ".postHttpMessage";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);

        try {
            // Only the two top actions are handled here, matched case-insensitively; any other
            // action falls through to the base class.
            if (TOP_TOTAL.equalsIgnoreCase(response.getAction())
                    || TOP_WEEK.equalsIgnoreCase(response.getAction())) {
                List<String> data = new ArrayList<String>();
                // The body must be a JSON array of strings; a non-string element fails the cast
                // and is logged by the catch below. An empty array makes top.get(-1) throw, so
                // nothing is shown or cached.
                JSONArray top = new JSONArray(response.getResponse());
                // all elements but the last are top rows, the last one is the current player's row
                for (int i = 0; i < top.length() - 1; i++) {
                    String entity = (String) top.get(i);
                    data.add(entity);
                }
                // For an array of 11 strings, the loop above collects rows 0 to 9 and index 10
                // becomes the player row.
                String player = (String) top.get(top.length() - 1);
                showTop(data, player);

                // Caching happens only after a successful render, storing a copy of the rows with
                // a lifetime value of 3600.
                ArchmageApplication.getCache().storeInCache(response.getAction(),
                        new ArrayList<String>(data), 3600);
                ArchmageApplication.getCache().storeInCache("player_" + response.getAction(), player, 3600);
            } else {
                super.postHttpMessage(response);
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String methodName = this.getClass().getSimpleName() + ".onResume";
        if (ArchmageApplication.isDebug())
            Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
        try {
            // With no "tab" extra, or any value other than "week", the total tab is shown.
            String tab = this.getIntent().getStringExtra("tab");
            if (tab != null && tab.equalsIgnoreCase("week"))
                week(null);
            else
                total(null);
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug())
                Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        // The user id is field 1 of the tapped row; a row "3,1042,..." opens the profile with id
        // "1042".
        String text = (String) ((TopItemAdapter) arg0.getAdapter()).getItem(pos);
        String userId = text.split(",")[1];
        intent.putExtra("id", userId);
        this.startActivity(intent);

        // Returning true consumes the long press, so it does not also count as a normal click.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        String text = (String) ((TopItemAdapter) arg0.getAdapter()).getItem(pos);
        String userId = text.split(",")[1];
        intent.putExtra("id", userId);
        this.startActivity(intent);
    }
}
