/*
 * Base for screens that listen to the game socket: it goes full screen, refreshes purchases on
 * create and routes socket lines by prefix in onMessage. Lines starting with "gcl.", "gc.", "iu.",
 * "connect", "up" or "go." each trigger one action on the application, its services or the event
 * bus; other lines are only logged. SOCKET_DATA action messages are fed into the same handler. A
 * coin purchase is added to the profile balance before the coin label is redrawn.
 */
package ru.evvalin.archmage.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import ru.evvalin.android.socket.SocketListener;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.app.SocketTask;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.listener.retrofit.GameInfoListener;
import ru.evvalin.archmage.android.listener.retrofit.UserProfileListener;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.util.billing.Purchase;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.events.BackgroundEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.lite.R;

public abstract class NetBaseActivity extends BaseActivity implements SocketListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A failure in updatePurchases is logged and swallowed, so the screen still opens.
        try {
            updatePurchases();
        } catch (Exception ex) {
            Log.e(ArchmageApplication.APPLICATION_TAG, String.valueOf(ex.getMessage()), ex);
        }
    }

    @Override
    public void onMessage(String message) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "NetBase Process socket message:" + message);
        // Null or empty lines are ignored.
        if (message != null && message.length() > 0) {
            if (message.startsWith("gcl.")) { // gcl - game close
                // The text after the 4-character "gcl." prefix is the key used to remove the game,
                // so "gcl.abc" removes "abc".
                String gamePlayer = message.substring(4, message.length());
                application.removeGameFromList(gamePlayer);
            } else if (message.startsWith("gc.")) {
                gameCreateNotification(message);
            } else if (message.startsWith("iu.")) { // iu - image update, clears the Picasso cache
                application.clearPicassoCache(message.substring(3, message.length()));
            } else if (message.startsWith("connect")) {
                updateView();
            } else if (message.startsWith("up")) {
                // Any line beginning with "up" reloads the current user's profile;
                // UserProfileListener receives the asynchronous result.
                application.getServiceHandler().getUserService().getUserProfile(application.getProfile().getUserId().toString()).enqueue(new UserProfileListener(this));
            } else if (message.startsWith("go.")) {
                // The whole line is passed on as an OPEN_GAME event for subscribers on the event
                // bus.
                BackgroundEvent backgroundEvent = new BackgroundEvent(message, MessageEventEnum.OPEN_GAME, null);
                EventBus.getDefault().post(backgroundEvent);
            }
        }
    }

    protected void gameCreateNotification(String message) {
        // The id sits between the first and second dots: "gc.42" splits into "gc" and "42", and
        // the game info for "42" is requested.
        String[] resp = message.split("\\.");
        application.getServiceHandler().getGamesService().getGameInfo(resp[1]).enqueue(new GameInfoListener(this));
    }

    protected String action() {
        return null;
    }

    protected void updatePurchases() {
        getBillingClient(this, null);
    }

    @Override
    public void updateUIForCoins(Purchase purchase) {
        if (purchase != null) {
            // The SKU carries the amount, so "coins500" becomes 500 and is added to the balance.
            String replace = purchase.getSku().replace("coins", "");
            int i = Integer.parseInt(replace);
            application.getProfile().setCoins(application.getProfile().getCoins() + i);
        }
        TextView coinsText = (TextView) findViewById(R.id.playerCoins);
        if (coinsText != null) {
            coinsText.setTypeface(ArchmageApplication.getArchmageApplication().getTypeface("toxia"));
            // The old label text is kept so a change can be detected. The coin sound plays only
            // when a non-empty label actually changes, so the first fill is silent.
            String oldCoins = coinsText.getText().toString();
            coinsText.setText("" + PlayerPanelUtils.wrapToK((application.getProfile().getCoins()), 10000));
            if (oldCoins != null && oldCoins.length() != 0 && !oldCoins.equals(coinsText.getText().toString())) {
                playMediaSound("coindrop");
            }
        }
        // The base handling runs only for an actual purchase; a null argument just redraws the
        // label.
        if (purchase != null) {
            super.updateUIForCoins(purchase);
        }
    }

    /**
     * A socket line for the older screens: handled as onMessage handles it.
     */
    protected void postSocketMessage(String message) {
        onMessage(message);
    }

    @Override
    public void postMessage(ActionMessage message, Object data) {
        // SOCKET_DATA payloads go through onMessage as text; String.valueOf turns a null payload
        // into "null", which matches no prefix.
        if (message == ActionMessage.SOCKET_DATA) {
            postSocketMessage(String.valueOf(data));
        } else {
            super.postMessage(message, data);
        }
    }

    protected Intent getSocketServiceIntent() {
        return new Intent(this, SocketTask.class);
    }

    /**
     * Refreshes the coins the player owns from the billing service.
     */
    protected void updateOwnedItems(boolean restore) {
        updatePurchases();
    }

    /**
     * The cards of the deck chosen in the spinner "cards": a saved deck ("cards.<name>"), or for
     * the first entry the ids of the player's selected cards, comma separated.
     */
    protected String extractCards() {
        Spinner spinner = (Spinner) findViewById(R.id.cards);
        // A missing spinner, or one on position 0, falls through to the selected cards.
        if (spinner != null && spinner.getSelectedItemPosition() > 0) {
            return application.getProperty("cards." + spinner.getSelectedItem());
        }
        StringBuilder ids = new StringBuilder();
        // With no profile or no card list the result is an empty string.
        if (application.getProfile() != null && application.getProfile().getCards() != null) {
            for (CardInfo card : application.getProfile().getCards()) {
                if (card.getSelected()) {
                    // A comma goes before every id but the first, so selected ids 3, 7 and 12 give
                    // "3,7,12".
                    ids.append(ids.length() > 0 ? "," : "").append(card.getId());
                }
            }
        }
        return ids.toString();
    }
}
