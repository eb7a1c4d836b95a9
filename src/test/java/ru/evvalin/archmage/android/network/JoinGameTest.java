/*
 * Drives the app's network hub against the game server started for each test, with three accounts.
 * One opens a password-protected game through the API, one has its deck cut short on the server,
 * and one joins through the UI. The hub is opened from the menu activity, logged in, and a game is
 * picked from the grid by name; the password helper answers the join dialog. The game and the
 * profile edit must happen before the app launches, so the hub loads them.
 */
package ru.evvalin.archmage.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.activity.NetworkViewActivity;
import ru.evvalin.archmage.android.activity.game.BattleActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.CreateGameRequest;
import ru.evvalin.archmage.model.PlayerProfile;
import ru.evvalin.lite.R;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class JoinGameTest extends ServerTest {

    /** A deck under the minimum gets the morecards dialog; a wrong game password is refused and may be retried; games/open starts the battle. */
    @Test
    public void joinChecksDeckAndPassword() throws Exception {
        Hub.Player eve = new Hub.Player();
        eve.register("eve@example.org", "secret");
        // The game is protected by the password "pw", which the second join below types in.
        eve.games.create(new CreateGameRequest(eve.deck(), "pw", null)).execute();
        new Hub.Player().register("gil@example.org", "secret");
        new Hub.Player().register("fay@example.org", "secret");
        // The profile is the server's own object, so deselecting cards here changes the deck the
        // hub gets at login.
        PlayerProfile gil = server.profile("gil@example.org");
        // Every card from index 10 on is deselected, so at most ten stay in the deck and the hub's
        // deck check refuses the join.
        for (int i = 10; i < gil.getCards().size(); i++) {
            gil.getCards().get(i).setSelected(false);
        }
        Activity menu = AppStart.launch();
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();

        NetworkViewActivity hub = Hub.network(menu);
        Hub.login("gil@example.org", "secret", R.id.button_login);
        GridView list = hub.findViewById(R.id.gamesList);
        // Two entries are expected: the bot's open game and the game created above.
        Hub.until("the games", () -> list.getAdapter().getCount() == 2);
        Hub.click(list, "Bot");
        assertNotNull(Hub.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains(" 30 ")));

        // Logging out lets a new hub on the same menu activity log in as another account.
        app.logout();
        NetworkViewActivity hub2 = Hub.network(menu);
        Hub.login("fay@example.org", "secret", R.id.button_login);
        Hub.until("login", () -> app.getToken() != null);
        GridView list2 = hub2.findViewById(R.id.gamesList);
        Hub.click(list2, "eve");
        // A wrong password only shows a toast and leaves the game listed, so the same entry can be
        // clicked again.
        password("bad");
        assertEquals(hub2.getString(R.string.invalidpassword), ShadowToast.getTextOfLatestToast());
        Hub.click(list2, "eve");
        password("pw");
        Hub.until("the battle", () -> app.getNetGame() != null && app.getNetGame().isNetwork());
        Intent battle = shadowOf(hub2).getNextStartedActivity();
        assertEquals(BattleActivity.class.getName(), battle.getComponent().getClassName());
        assertEquals("eve", app.getNetGame().getEnemy().getName());
        // The owner's hand holds six cards once the battle starts.
        assertEquals(6, app.getNetGame().getOwner().getCards().size());
        // A joined game is removed from the app's map of open games.
        assertTrue(app.getGames().get("eve") == null);
    }

    /**
     * Fails if the latest dialog isn't showing, fills its first EditText, presses the positive
     * button, then idles so the answer is handled before the next assertion.
     */
    private static void password(String text) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((EditText) Hub.find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }
}
