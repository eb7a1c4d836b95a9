/*
 * Plays single battles against the first bot through the real screens under Robolectric. The tests
 * drive the hand with synthetic touch drags and advance the main looper's simulated clock so the
 * computer's answers and animations run. Each test launches the program with AppStart and opens a
 * BattleActivity from the main menu's bot dialog. It then reads the application's NetworkGame as
 * the battle goes on and compares it with what the screen shows. waitForTurn, endDialog and
 * assertCounters are shared by both tests; the second test sets options and the deck before
 * picking the bot, so the battle it checks starts with them.
 */
package ru.evvalin.archmage.android.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import io.apptik.widget.MultiSlider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.AppTest;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.helper.GameUtil;
import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.game.GameResourceType;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.lite.R;

/**
 * Native graphics makes draw and screenshot produce real pixels of the laid-out views.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SingleBattleTest extends AppTest {

    /**
     * From the main menu the first bot is picked and the battle is played card by card (a lit card is
     * dragged up, else one is dragged down) until the end dialog; the computer answers each move and the
     * counters show the game. Then replay opens a new battle against the same bot, which is left after a
     * move and continued from the main menu.
     */
    @Test
    public void battleIsPlayedToItsEndReplayedAndContinued() throws Exception {
        Activity menu = AppStart.launch();
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        ActivityController<BattleActivity> battle = pickFirstBot(menu);
        // This reference is kept and read after each move, so the moves, hand and counters checked
        // below are the ones the battle updates.
        NetworkGame game = app.getNetGame();
        AppStart.screenshot(battle.get(), "battle");
        Dialog end = null;
        // Capped at 200 moves so that a game that never ends stops the loop and fails the
        // assertion that follows it.
        for (int move = 0; move < 200 && end == null; move++) {
            assertCounters(battle.get(), game);
            View card = null;
            boolean play = false;
            for (PlayerCard playerCard : game.getOwner().getCards()) {
                // Each card's view in the hand is tagged "l" plus the card's unique id; its first
                // child is the card image holding the usable, movable and discardable flags.
                View view = hand(battle.get()).findViewWithTag("l" + playerCard.getUniqId());
                CardImageView image = (CardImageView) ((ViewGroup) view).getChildAt(0);
                // The image's usable flag must agree with the game rule for the owner's current
                // resources.
                assertEquals(image.isCanUse(), GameUtil.isCardCanBeUsedByPlayer(game.getOwner(),
                        app.getCards().getCardById(playerCard.getCardId())));
                // A movable card wins and ends the search; otherwise the first discardable card is
                // kept. For example, with a hand of two discard-only cards and then a movable one,
                // the first card is kept until the third replaces it with play set.
                if (image.isCanMove() || card == null && image.isCanDiscard()) {
                    card = view;
                    play = image.isCanMove();
                }
                if (play) {
                    break;
                }
            }
            // Kept so that the PLAY_AGAIN check below looks at the card that was actually played.
            PlayerCard played = ((CardImageView) ((ViewGroup) card).getChildAt(0)).getPlayerCard();
            // The move count before the drag; waitForTurn waits until it grows.
            int moves = game.getMoves().size();
            drag(battle.get(), card, play);
            waitForTurn(game, moves);
            end = endDialog();
            // A card with the PLAY_AGAIN effect gives the player another move, so no computer move
            // follows it.
            boolean playAgain = play && app.getCards().getCardById(played.getCardId()).getEffect("PLAY_AGAIN") != null;
            // Otherwise the last move must be the bot's, whose player id is -1.
            assertTrue("the computer answers", end != null || playAgain || game.getLastMove().getOwner().getId() == -1);
        }
        assertNotNull(end);
        String title = ((TextView) end.findViewById(R.id.title)).getText().toString();
        boolean won = title.equals(menu.getString(R.string.victory));
        assertTrue(title, won || title.equals(menu.getString(R.string.lose)));
        // Bot "1" is the first bot; its stored win count is 1 after a victory and 0 after a loss.
        assertEquals(won ? 1 : 0, app.getPlayerConfiguration().getBotWins("1"));
        AppStart.screenshot(battle.get(), "battle-end");

        end.findViewById(R.id.replay).performClick();
        // Replay finishes the battle with a result. receiveResult hands that result to the menu,
        // which then starts the new battle for result.
        assertTrue(battle.get().isFinishing());
        shadowOf(menu).receiveResult(battle.get().getIntent(), shadowOf(battle.get()).getResultCode(), shadowOf(battle.get()).getResultIntent());
        ActivityController<BattleActivity> replay = start(shadowOf(menu).getNextStartedActivityForResult().intent);
        NetworkGame replayed = app.getNetGame();
        // The same bot (id -1) and an empty move list show a fresh game against it.
        assertEquals(-1, replayed.getEnemy().getId());
        assertTrue(replayed.getMoves().isEmpty());
        View first = hand(replay.get()).findViewWithTag("l" + replayed.getOwner().getCards().get(0).getUniqId());
        // The first card is discarded so the replayed game has a move; pause and stop then leave
        // the battle without finishing it.
        drag(replay.get(), first, false);
        waitForTurn(replayed, 0);
        replay.pause().stop();

        clickStartBattle(menu);
        // With a game under way, starting a battle asks whether to continue it; yes reopens the
        // game with the same moves and hand.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.continueGame), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        start(shadowOf(menu).getNextStartedActivityForResult().intent);
        assertEquals(replayed.getMoves().size(), app.getNetGame().getMoves().size());
        assertEquals(replayed.getOwner().getCards(), app.getNetGame().getOwner().getCards());
    }

    /**
     * Battle options (tower 10, wall 0, resources 11, income 10, easy, vibration, Russian) and a
     * deck of seven cards chosen through the totem filter reach the next battle: its counters, the dealt
     * cards and their texts. A card dearer than 11 is refused; the computer's deck is edited from the
     * battle's enemy panel; one card then destroys the enemy tower, and the bot's win is counted.
     */
    @Test
    public void deckAndOptionsReachTheNextBattle() throws Exception {
        Activity menu = AppStart.launch();
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        // Each settings screen is reached through the main menu's settings button and then the
        // options activity.
        menu.findViewById(R.id.showSettingsMenu).performClick();
        Activity options = AppStart.start(shadowOf(menu).getNextStartedActivity());
        options.findViewById(R.id.selectBattleOptions).performClick();
        Activity battleOptions = AppStart.start(shadowOf(options).getNextStartedActivity());
        // Sliders are set by touch; slide asserts that the value was reached.
        slide(battleOptions.findViewById(R.id.towerHeight), 10);
        slide(battleOptions.findViewById(R.id.wallHeight), 0);
        slide(battleOptions.findViewById(R.id.resources), 11);
        slide(battleOptions.findViewById(R.id.resourcesPerTurn), 10);
        battleOptions.findViewById(R.id.easy_checkbox).performClick();
        battleOptions.findViewById(R.id.vibra_checkbox).performClick();
        CheckBox russian = battleOptions.findViewById(R.id.languages).findViewWithTag("ru");
        russian.performClick();
        russian.performClick(); // a second tap on the chosen language leaves it chosen
        assertTrue(russian.isChecked());
        AppStart.screenshot(battleOptions, "battle-options");

        menu.findViewById(R.id.showSettingsMenu).performClick();
        options = AppStart.start(shadowOf(menu).getNextStartedActivity());
        options.findViewById(R.id.showSelectCards).performClick();
        Activity cards = AppStart.start(shadowOf(options).getNextStartedActivity());
        GridView grid = cards.findViewById(R.id.gallery);
        // Copied before any change so the enemy deck edit below can be checked as the removal of
        // card 1 alone.
        List<Integer> computerCards = new ArrayList<>(app.getPlayerConfiguration().getComputerCards());
        // After this click on the first item, passed the id -1000, the player's deck holds 40
        // cards.
        grid.performItemClick(grid.getChildAt(0), 0, -1000);
        assertEquals(40, app.getPlayerConfiguration().getPlayerCards().size());
        Set<Integer> deck = new HashSet<>(Arrays.asList(11, 16, 18, 24, 46, 47, 48));
        ViewGroup totems = cards.findViewById(R.id.totem_filter);
        // Each totem filter shows part of the cards. In every view, a visible card whose selection
        // differs from the target deck is clicked, which toggles it, so after all filters the deck
        // equals the seven ids.
        for (int i = 0; i < totems.getChildCount(); i++) {
            totems.getChildAt(i).performClick();
            idle(100);
            for (int p = 0; p < grid.getChildCount(); p++) {
                // Grid children are only the shown rows, so a child's adapter position is the
                // first visible position plus its index.
                CardInfo info = (CardInfo) grid.getItemAtPosition(grid.getFirstVisiblePosition() + p);
                if (info.getSelected() != deck.contains(info.getId())) {
                    grid.performItemClick(grid.getChildAt(p), p, info.getId());
                }
            }
        }
        assertEquals(deck, new HashSet<>(app.getPlayerConfiguration().getPlayerCards()));

        ActivityController<BattleActivity> battle = pickFirstBot(menu);
        NetworkGame game = app.getNetGame();
        AppStart.screenshot(battle.get(), "battle-options-deck");
        // The enemy tower shows the chosen height 10 over its maximum, 100.
        assertEquals("10/100", ((TextView) ((ViewGroup) battle.get().findViewById(R.id.enemyTower)).getChildAt(1)).getText());
        assertCounters(battle.get(), game);
        // The enemy starts with the 11 chosen as starting resources.
        assertEquals(11, game.getEnemy().getResource(GameResourceType.MAGIC).getAmount());
        assertEquals(deck, new HashSet<>(game.getOwner().getAvailable()));
        // One click each on easy and vibration leaves both properties on.
        assertTrue(app.getBooleanProperty("easy", false) && app.getBooleanProperty("vibra", false));
        View dear = null;
        View winner = null;
        // Cards 11 and 16 are treated as the one-play winner against a tower of 10; any other
        // dealt card except 46 is kept as the card too dear for 11 resources.
        for (PlayerCard card : game.getOwner().getCards()) {
            assertTrue(deck.contains(card.getCardId()));
            View view = hand(battle.get()).findViewWithTag("l" + card.getUniqId());
            if (card.getCardId() == 11 || card.getCardId() == 16) {
                winner = view;
            } else if (card.getCardId() != 46) {
                dear = view;
            }
        }
        // Choosing Russian in the battle options gives Russian card titles.
        assertEquals("Рыцарь", app.getCards().getCardById(16).getTitle());

        // A card the owner cannot afford adds no move, and its view springs back to its place in
        // the hand (translation near 0).
        drag(battle.get(), dear, true);
        idle(1000);
        assertTrue(game.getMoves().isEmpty());
        assertEquals(0f, dear.getTranslationY(), 0.5f);

        battle.pause();
        // The enemy panel opens card selection with type "enemy", which edits the computer's deck.
        // Clicking card 1 at position 5 removes it there and leaves the player's deck as chosen.
        battle.get().findViewById(R.id.enemyPanel).performClick();
        Intent enemyDeck = shadowOf(battle.get()).getNextStartedActivity();
        assertEquals("enemy", enemyDeck.getStringExtra("type"));
        GridView enemyGrid = AppStart.start(enemyDeck).findViewById(R.id.gallery);
        assertEquals(1, ((CardInfo) enemyGrid.getItemAtPosition(5)).getId().intValue());
        enemyGrid.performItemClick(enemyGrid.getChildAt(5), 5, 1);
        computerCards.remove(Integer.valueOf(1));
        assertEquals(computerCards, app.getPlayerConfiguration().getComputerCards());
        assertEquals(deck, new HashSet<>(app.getPlayerConfiguration().getPlayerCards()));
        // After the resume, the game and the winning card's view are looked up again, so the drag
        // acts on what the battle holds now.
        battle.resume();
        idle(2000);
        game = app.getNetGame();
        winner = hand(battle.get()).findViewWithTag(winner.getTag());

        drag(battle.get(), winner, true);
        // The enemy tower of 10 falls to 0 at once, so victory comes with the first move and the
        // win over bot "1" is counted.
        waitForTurn(game, 0);
        Dialog end = endDialog();
        assertEquals(menu.getString(R.string.victory), ((TextView) end.findViewById(R.id.title)).getText().toString());
        assertEquals(0, game.getEnemy().getTower());
        assertEquals(1, app.getPlayerConfiguration().getBotWins("1"));
    }

    /**
     * Opens the bot dialog, clicks its first bot and runs the BattleActivity that the menu started
     * for result.
     */
    private static ActivityController<BattleActivity> pickFirstBot(Activity menu) throws Exception {
        clickStartBattle(menu);
        GridView bots = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        bots.performItemClick(bots.getChildAt(0), 0, 0);
        return start(shadowOf(menu).getNextStartedActivityForResult().intent);
    }

    /**
     * The first button of the menu panel starts a battle; idling lets its dialog show.
     */
    private static void clickStartBattle(Activity menu) {
        ((ViewGroup) menu.findViewById(R.id.buttonsPanel)).getChildAt(0).performClick();
        AppStart.idle();
    }

    /**
     * setup runs create, start and resume; two simulated seconds then let the battle deal its
     * cards and settle.
     */
    private static ActivityController<BattleActivity> start(Intent intent) {
        ActivityController<BattleActivity> controller = Robolectric.buildActivity(BattleActivity.class, intent).setup();
        idle(2000);
        return controller;
    }

    private static ViewGroup hand(Activity battle) {
        return battle.findViewById(R.id.playerHand);
    }

    /** A finger put on the card in the hand, pulled up (play) or down (discard) by one and a half cards, lifted. */
    private static void drag(Activity battle, View card, boolean up) {
        // The card's centre as getX and getY give it. For a card 200 pixels high centred at y 500,
        // an up drag ends at y 200 and a down drag at y 800.
        float x = card.getX() + card.getWidth() / 2f;
        float y = card.getY() + card.getHeight() / 2f;
        float to = y + (up ? -1.5f : 1.5f) * card.getHeight();
        long t = SystemClock.uptimeMillis();
        ViewGroup hand = hand(battle);
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A finger on the slider's left end, moved right until the thumb shows the value. */
    private static void slide(MultiSlider slider, int value) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at x 0 and moves one pixel per event; if the thumb shows 10 at x 37,
        // it lifts at 37. The loop stops at the slider's width, so an unreachable value ends in
        // the assertion failing.
        int x = 0;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        while (slider.getThumb(0).getValue() != value && x < slider.getWidth()) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, ++x, 1, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(value, slider.getThumb(0).getValue());
    }

    /** Lets the computer answer: until a move is added and it is the player's turn again (or the game is over). */
    private static void waitForTurn(NetworkGame game, int moves) {
        // At most 40 steps of 250 ms, ten simulated seconds; a wait id of -100 means the game is
        // over.
        for (int i = 0; i < 40 && !(game.getMoves().size() > moves
                && (game.getWaitPlayerId() == game.getOwner().getId() || game.getWaitPlayerId() == -100)); i++) {
            idle(250);
        }
        // 1.5 more seconds let the answer's animation and any end dialog show; at least one move
        // must then have been added.
        idle(1500);
        assertFalse(game.getMoves().size() == moves);
    }

    /**
     * Only a showing dialog that holds the cup view counts as the end dialog, so the bot dialog
     * and the continue question give null.
     */
    private static Dialog endDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.cup) != null ? dialog : null;
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks due in that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Towers, walls and resource amounts on the screen are the game's. */
    private static void assertCounters(Activity battle, NetworkGame game) {
        assertCounters(battle, game.getOwner(), R.id.playerTower, R.id.playerWall, R.id.playerResources);
        assertCounters(battle, game.getEnemy(), R.id.enemyTower, R.id.enemyWall, R.id.enemyResources);
    }

    private static void assertCounters(Activity battle, PlayerInfo player, int tower, int wall, int resources) {
        assertEquals(player.getTower() + "/" + player.getMaxTower(), text(battle.findViewById(tower), 1));
        View towerImage = ((ViewGroup) ((ViewGroup) battle.findViewById(tower)).getChildAt(0)).getChildAt(1);
        // The tower picture is 140 dp high; at density 1.5 that is 210 pixels.
        assertEquals(Math.round(140 * battle.getResources().getDisplayMetrics().density), towerImage.getHeight());
        assertEquals(player.getWall() + "/" + player.getMaxWall(), text(battle.findViewById(wall), 1));
        ViewGroup group = battle.findViewById(resources);
        GameResourceType[] types = {GameResourceType.BRICKS, GameResourceType.MAGIC, GameResourceType.RECRUITS};
        for (int i = 0; i < 3; i++) {
            // Resource blocks sit at children 0, 2 and 4 in bricks, magic, recruits order; in each
            // block, child 1 holds the amount as its own child 1.
            ViewGroup part = (ViewGroup) ((ViewGroup) group.getChildAt(i * 2)).getChildAt(1);
            assertEquals("" + player.getResource(types[i]).getAmount(), text(part, 1));
        }
    }

    /**
     * Text of the child at the given index of a view group.
     */
    private static String text(View group, int child) {
        return ((TextView) ((ViewGroup) group).getChildAt(child)).getText().toString();
    }
}
