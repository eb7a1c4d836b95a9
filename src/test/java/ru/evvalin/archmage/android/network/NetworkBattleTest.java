/*
 * Plays a network battle between the app and a second account that speaks to the server only
 * through the API (create, open, move). The app's moves are made in the UI by dragging a card of
 * its own hand down, through the discard helper. Progress is checked on the NetworkGame's last
 * move id and waiting player id, which flip between the two players after each move. Both the
 * server's and the app's move timeouts are cut to one before the last own move, so the unanswered
 * turn that follows ends the game.
 */
package ru.evvalin.archmage.android.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.activity.NetworkViewActivity;
import ru.evvalin.archmage.android.activity.game.BattleActivity;
import ru.evvalin.archmage.android.activity.game.CardImageView;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.CreateGameRequest;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.game.OpenGameRequest;
import ru.evvalin.archmage.model.game.PlayerMove;
import ru.evvalin.lite.R;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkBattleTest extends ServerTest {

    /**
     * An own move (game/move), the enemy's move (nm. then game/move/{gid}/{moveId}), then the enemy
     * lets the move timer run out: game/leave/{gid} ends the game, won by time.
     */
    @Test
    public void ownMoveEnemyMoveAndWinByTime() throws Exception {
        Hub.Player hal = new Hub.Player();
        hal.register("hal@example.org", "secret");
        // The returned game id is used below for the API player's open and move calls.
        GameInfo game = hal.games.create(new CreateGameRequest(hal.deck(), null, "CHELLENGE")).execute().body();
        Activity menu = AppStart.launch();
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        NetworkViewActivity hub = Hub.network(menu);
        Hub.login("gus@example.org", "secret", R.id.button_registry);
        GridView list = hub.findViewById(R.id.gamesList);
        // Two entries: the bot's open game and this account's game.
        Hub.until("hal's game", () -> app.getGames().containsKey("hal") && list.getAdapter().getCount() == 2);
        Hub.click(list, "hal");
        Hub.until("the network game", () -> app.getNetGame() != null && app.getNetGame().isNetwork());
        // frames run as the test clock moves, not at once: the move timer then runs its time
        ShadowChoreographer.setPaused(true);
        // The battle activity is built from the intent the hub started.
        BattleActivity battle = Hub.start(shadowOf(hub).getNextStartedActivity());
        NetworkGame net = app.getNetGame();
        // Kept to check that the turn comes back to the app after the enemy's move.
        int gus = net.getOwner().getId();

        discard(battle, net);
        // After the first own move the move id is 1 and the turn passes to the API player.
        Hub.until("own move", () -> net.getLastMoveId() == 1 && net.getWaitPlayerId() == hal.profile.getUserId());
        // The API player opens the game with its deck to get its hand, then discards the first
        // card by its unique id.
        List<PlayerCard> hand = hal.games.open(new OpenGameRequest(game.getGameId(), hal.deck())).execute().body().getCards();
        hal.games.move(new PlayerMove(game.getGameId(), hand.get(0).getUniqId(), PlayerCardAction.DISCARD)).execute();
        Hub.until("enemy move", () -> net.getLastMoveId() == 2 && net.getWaitPlayerId() == gus);

        // Set before the own move, so the timer for the enemy's next turn is short on both sides
        // and the unanswered turn ends the game.
        server.moveTimeout = 1;
        app.setProperty("timeout", "1");
        discard(battle, net);
        Hub.until("victory", () -> ShadowDialog.getLatestDialog().isShowing()
                && Hub.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), battle.getString(R.string.victory)) != null);
        // The app's account gets the win, and the API player's profile counts one game.
        assertEquals(1, (int) server.profile("gus@example.org").getWins());
        assertEquals(1, (int) server.profile("hal@example.org").getGames());
    }

    /** Drags a card of the own hand down, as a player discards it. */
    private static void discard(Activity battle, NetworkGame net) throws Exception {
        ViewGroup hand = battle.findViewById(R.id.playerHand);
        // A card is looked up only once it is the owner's turn and a discardable card's view is
        // ready, since the hand is rebuilt after each move.
        Hub.until("own turn", () -> net.getWaitPlayerId() == net.getOwner().getId() && card(hand, net) != null);
        View card = card(hand, net);
        // All three events share one timestamp and x of 10; the move and up events are one card
        // height lower, a downward drag.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + card.getHeight(), 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + card.getHeight(), 0));
    }

    /**
     * Returns the first wrapper in the hand whose first child is a CardImageView showing a card of
     * the owner's hand that may be discarded, and which has a touch listener; the wrapper gets the
     * events. Null if there is none.
     */
    private static View card(ViewGroup hand, NetworkGame net) {
        for (int i = 0; i < hand.getChildCount(); i++) {
            View wrapper = hand.getChildAt(i);
            if (wrapper instanceof ViewGroup && ((ViewGroup) wrapper).getChildAt(0) instanceof CardImageView
                    && net.getOwner().getCards().contains(((CardImageView) ((ViewGroup) wrapper).getChildAt(0)).getPlayerCard())
                    && ((CardImageView) ((ViewGroup) wrapper).getChildAt(0)).isCanDiscard()
                    && shadowOf(wrapper).getOnTouchListener() != null) {
                return wrapper;
            }
        }
        return null;
    }
}
