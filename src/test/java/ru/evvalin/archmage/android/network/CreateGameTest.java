/*
 * Drives the client against a running test server to check which game-creation buttons a logged-in
 * player sees and what each button creates. Two accounts are registered through Hub.Player, and
 * their win counts are set directly on the server profiles. Each account then logs in through the
 * menu's network screen in turn. Both share one application object, whose games map is polled with
 * Hub.until. The last step shuts the server down so that the plain create button's request fails.
 */
package ru.evvalin.archmage.android.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.activity.NetworkViewActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.Chiper;
import ru.evvalin.lite.R;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateGameTest extends ServerTest {

    /**
     * More than 50 wins show the password and challenge games, more than 200 the deathmatch; each
     * button creates its game on the server; a failed request shows the server error.
     */
    @Test
    public void createGamesUnlockedByWins() throws Exception {
        // Both accounts exist before the client starts, so their server profiles can be edited
        // before either login.
        new Hub.Player().register("cat@example.org", "secret");
        new Hub.Player().register("dan@example.org", "secret");
        server.profile("cat@example.org").setWins(51);
        server.profile("dan@example.org").setWins(201);
        Activity menu = AppStart.launch();
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();

        NetworkViewActivity hub = Hub.network(menu);
        Hub.login("cat@example.org", "secret", R.id.button_login);
        // The login answers asynchronously, so waiting for the profile keeps the button checks
        // from reading the layout before the profile arrives.
        Hub.until("login", () -> app.getProfile() != null);
        // 51 wins is above 50 but not above 200, so challenge and lock turn visible while
        // deathmatch stays gone.
        Hub.until("unlocked buttons", () -> Hub.action(hub, R.id.challenge).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, Hub.action(hub, R.id.lock).getVisibility());
        assertEquals(View.GONE, Hub.action(hub, R.id.deathmatch).getVisibility());
        Hub.action(hub, R.id.challenge).performClick();
        Hub.until("challenge game", () -> app.getGames().containsKey("cat"));
        assertEquals("CHELLENGE", app.getGames().get("cat").getType());
        Hub.action(hub, R.id.lock).performClick();
        // The lock button asks for the password in an AlertDialog, and its input is found by type
        // rather than by id.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Hub.find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText("pw");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hub.until("password game", () -> app.getGames().get("cat").getPassword() != null);
        // The stored password is the MD5 of the typed text, so the expected value hashes "pw" the
        // same way.
        assertEquals(Chiper.MD5("pw"), app.getGames().get("cat").getPassword());

        // After logout, reopening the network screen from the same menu shows a new login dialog,
        // while app stays the same application object.
        app.logout();
        NetworkViewActivity hub2 = Hub.network(menu);
        Hub.login("dan@example.org", "secret", R.id.button_login);
        // 201 wins clears the 200 threshold, so deathmatch shows as well.
        Hub.until("deathmatch button", () -> Hub.action(hub2, R.id.deathmatch).getVisibility() == View.VISIBLE);
        Hub.action(hub2, R.id.deathmatch).performClick();
        Hub.until("deathmatch game", () -> app.getGames().containsKey("dan"));
        assertEquals("deathmatch", app.getGames().get("dan").getType());

        // With the server stopped, the create request fails, and the wait ends only when the
        // latest dialog shows the server_error text.
        server.shutdown();
        Hub.action(hub2, R.id.createGame).performClick();
        Hub.until("server error", () -> Hub.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                menu.getString(R.string.server_error)) != null);
    }
}
