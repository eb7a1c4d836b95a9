/*
 * Walks one account through the hub's login dialog: an empty e-mail is refused, the account is
 * registered, registering the same e-mail again fails, and logging in with a wrong password closes
 * the hub. Before each later phase the hub is reopened from the same menu activity, and the test
 * waits on app state rather than on fixed delays.
 */
package ru.evvalin.archmage.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.activity.NetworkViewActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.lite.R;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest extends ServerTest {

    /** Empty fields refused, register by e-mail, then the same e-mail again (USER_EXIST), then a wrong password (INVALID_PASSWORD). */
    @Test
    public void registerThenExistingUserAndWrongPassword() throws Exception {
        Activity menu = AppStart.launch();
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        Hub.network(menu);
        Hub.login("", "secret", R.id.button_registry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.loginText).getVisibility() == View.VISIBLE);
        // The missing-e-mail message is shown as the login button's text, and the dialog stays
        // open.
        assertEquals(menu.getString(R.string.emailreq), ((TextView) dialog.findViewById(R.id.button_login)).getText().toString());
        Hub.login("ann@example.org", "secret", R.id.button_registry);
        Hub.until("login", () -> app.getProfile() != null);
        // The app's profile must match the one the server stored, and its name is the e-mail's
        // part before the @.
        assertEquals(server.profile("ann@example.org").getUserId(), app.getProfile().getUserId());
        assertEquals("ann", app.getProfile().getName());
        // the socket sent the user id: the server answers with the bot's open game
        Hub.until("the bot's game over the socket", () -> app.getGames().containsKey("Bot"));

        app.logout();
        Hub.network(menu);
        // The registry button again, so the existing e-mail is refused with the user_exist text
        // rather than logged in.
        Hub.login("ann@example.org", "other", R.id.button_registry);
        Hub.until("error dialog", () -> Hub.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                menu.getString(R.string.user_exist)) != null);

        NetworkViewActivity hub = Hub.network(menu);
        Hub.login("ann@example.org", "wrong", R.id.button_login);
        // On the wrong password the hub finishes itself and hands the result code below to its
        // caller.
        Hub.until("closed hub", hub::isFinishing);
        assertEquals(20001, shadowOf(hub).getResultCode());
    }
}
