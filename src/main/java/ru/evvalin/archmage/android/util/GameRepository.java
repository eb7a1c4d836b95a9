/*
 * Saves, reloads and deletes the application's current game as Jackson JSON, stored in user
 * properties under the game's id. Only non-network games are persisted or cleared. Restore reads
 * whatever is stored under the current game's id and replaces the application's game with the
 * parsed copy, so a current game must be set before restore is called.
 */
package ru.evvalin.archmage.android.util;

import android.app.Activity;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.NetworkGame;

public class GameRepository {
    private final ObjectMapper objectMapper = new ObjectMapper();

    public void persist(final Activity activity) {
        final ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        final NetworkGame netGame = application.getNetGame();
        // Network games and a missing game are left alone; serialization or save errors are
        // logged, not thrown.
        if (netGame != null && !netGame.isNetwork()) {
            try {
                final String json = objectMapper.writeValueAsString(netGame);
                application.setProperty(netGame.getGameId(), json);
                application.saveUserProperties(activity);
            } catch (final Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
        }
    }

    public boolean restore(final Activity activity) {
        final ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        final NetworkGame netGame = application.getNetGame();
        boolean result = false;
        try {
            // If no current game is set this throws, the exception is logged, and restore returns
            // false.
            final String jsonGame = application.getProperty(netGame.getGameId());
            // Stored strings of 20 characters or fewer count as no saved game and leave the
            // current game unchanged.
            if (jsonGame != null && jsonGame.length() > 20) {
                final NetworkGame networkGame = objectMapper.readValue(jsonGame, NetworkGame.class);
                application.setNetGame(networkGame);
                result = true;
            }
        } catch (final Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
        return result;
    }

    public void clear(final Activity activity) {
        final ArchmageClientApplication application = (ArchmageClientApplication) activity.getApplication();
        final NetworkGame netGame = application.getNetGame();
        if (netGame != null && !netGame.isNetwork()) {
            // Setting the property to null and saving removes the stored JSON before the in-memory
            // game is dropped.
            application.setProperty(application.getNetGame().getGameId(), null);
            application.saveUserProperties(activity);
            application.setNetGame(null);
        }
    }


}
