/*
 * Checks that the hub's games grid follows games that other players open and close on the server
 * while the client is logged in. A newly registered account first sees only the bot's game. A
 * second player, working through Hub.Player's Retrofit services, then opens a game and leaves it,
 * and the grid's count is polled after each step.
 */
package ru.evvalin.archmage.android.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.activity.NetworkViewActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.CreateGameRequest;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.lite.R;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class GamesListTest extends ServerTest {

    /** The list fills from gc. lines (then games/info) and loses a game on gcl.; no win count unlocks the extra games. */
    @Test
    public void listFollowsCreatedAndClosedGames() throws Exception {
        Activity menu = AppStart.launch();
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        NetworkViewActivity hub = Hub.network(menu);
        // button_registry registers bob through the login dialog itself, so this account needs no
        // Hub.Player.
        Hub.login("bob@example.org", "secret", R.id.button_registry);
        GridView list = hub.findViewById(R.id.gamesList);
        // The bot's open game is already on the server, so the count starts at 1 rather than 0.
        Hub.until("the bot's game", () -> list.getAdapter().getCount() == 1);
        assertEquals("Bot", ((GameInfo) list.getAdapter().getItem(0)).getPlayerName());
        // A new account has no wins, so neither extra create button is shown.
        assertEquals(View.GONE, Hub.action(hub, R.id.lock).getVisibility());
        assertEquals(View.GONE, Hub.action(hub, R.id.deathmatch).getVisibility());

        Hub.Player eve = new Hub.Player();
        eve.register("eve@example.org", "secret");
        // The deck sent is the ids of the cards marked selected in eve's registered profile.
        GameInfo game = eve.games.create(new CreateGameRequest(eve.deck())).execute().body();
        Hub.until("eve's game", () -> list.getAdapter().getCount() == 2);
        // The client gets the game from the server's notice, so an equal id shows that both
        // describe the game create returned.
        assertEquals(game.getGameId(), app.getGames().get("eve").getGameId());

        // leaveAll closes eve's game, and the grid drops back to the bot's single entry.
        eve.games.leaveAll().execute();
        Hub.until("eve's game closed", () -> list.getAdapter().getCount() == 1);
    }
}
