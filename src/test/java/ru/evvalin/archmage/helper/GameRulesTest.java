package ru.evvalin.archmage.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import ru.evvalin.archmage.android.AppStart;
import ru.evvalin.archmage.android.AppTest;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.WinCondition;
import ru.evvalin.archmage.model.game.GameEnd;
import ru.evvalin.archmage.model.game.GameResourceType;
import ru.evvalin.archmage.model.game.PlayerInfo;

/** The rules of the single battle, on the cards and start values the program loads (tower 25, wall 10, 15 of each, +3). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameRulesTest extends AppTest {

    /**
     * Played cards change walls, towers, resources and income as their effects and costs say; the side that
     * moves next collects its income, PLAY_AGAIN keeps the turn, hands are filled up to six; a card dearer
     * than the player's resources can't be used; the computer answers with its best usable card (easy mode:
     * its weakest) or discards when it can use none; and the game ends on each win condition.
     */
    @Test
    public void cardsComputerAndWinConditions() throws Exception {
        AppStart.launch();
        CardsCollection cards = ArchmageClientApplication.getArchmageApplication().getCards();
        NetworkGame game = newGame();
        PlayerInfo owner = game.getOwner();
        PlayerInfo enemy = game.getEnemy();

        play(game, owner, 2, cards); // Stone Wall: +6 wall, 3 bricks
        assertEquals(16, owner.getWall());
        assertEquals(12, amount(owner, GameResourceType.BRICKS));
        assertEquals(18, amount(enemy, GameResourceType.BRICKS));
        assertEquals(enemy.getId(), game.getWaitPlayerId().intValue());
        assertEquals(6, owner.getCards().size());

        play(game, enemy, 16, cards); // Knight: 12 damage, the wall takes it first; 9 recruits
        assertEquals(4, owner.getWall());
        assertEquals(25, owner.getTower());
        assertEquals(9, amount(enemy, GameResourceType.RECRUITS));

        play(game, owner, 16, cards); // Knight again: through the enemy's wall of 10 into its tower
        assertEquals(0, enemy.getWall());
        assertEquals(23, enemy.getTower());

        play(game, enemy, 4, cards); // Rockslide: enemy wall -8, not below 0
        assertEquals(0, owner.getWall());
        assertEquals(25, owner.getTower());

        play(game, owner, 3, cards); // Quarry: +1 brick income
        assertEquals(4, owner.getResource(GameResourceType.BRICKS).getPerTurn());
        play(game, enemy, 8, cards); // Tower Rune: +4 tower
        assertEquals(27, enemy.getTower());

        int enemyBricks = amount(enemy, GameResourceType.BRICKS);
        play(game, owner, 1, cards); // Brick Pile: +3 wall, play again: the enemy collects nothing
        assertEquals(3, owner.getWall());
        assertEquals(owner.getId(), game.getWaitPlayerId().intValue());
        assertEquals(enemyBricks, amount(enemy, GameResourceType.BRICKS));

        owner.getResource(GameResourceType.MAGIC).setAmount(19);
        assertFalse(GameUtil.isCardCanBeUsedByPlayer(owner, cards.getCardById(48))); // Doom: 20 magic
        assertFalse(GameUtil.cardCanBeUsed(owner, cards.getCardById(48)));
        owner.getResource(GameResourceType.MAGIC).setAmount(20);
        assertTrue(GameUtil.isCardCanBeUsedByPlayer(owner, cards.getCardById(48)));

        for (GameResourceType type : GameResourceType.values()) {
            enemy.getResource(type).setAmount(50);
        }
        for (boolean easy : new boolean[] {false, true}) {
            PlayerCard answer = AIUtil.getCard(game, cards, easy);
            assertEquals(PlayerCardAction.APPLY, answer.getAction());
            for (PlayerCard card : enemy.getCards()) {
                if (GameUtil.isCardCanBeUsedByPlayer(enemy, cards.getCardById(card.getCardId()))) {
                    assertTrue(easy ? answer.getWeight() <= card.getWeight() : answer.getWeight() >= card.getWeight());
                }
            }
        }
        for (GameResourceType type : GameResourceType.values()) {
            enemy.getResource(type).setAmount(0);
        }
        assertEquals(PlayerCardAction.DISCARD, AIUtil.getCard(game, cards, false).getAction());

        assertFalse(GameUtil.checkGameStatus(game));
        assertEnd(game, enemy, 0, 25, owner.getId(), true, WinCondition.DESTROY);
        assertEnd(game, owner, 0, 25, enemy.getId(), false, WinCondition.DESTROY);
        assertEnd(game, owner, 100, 25, owner.getId(), true, WinCondition.TOWER);
        assertEnd(game, enemy, 0, 0, 0, false, WinCondition.PARITY);
        owner.getResource(GameResourceType.RECRUITS).setAmount(400);
        assertEnd(game, owner, 25, 25, owner.getId(), true, WinCondition.RESOURCE);
    }

    /** Mana Drain takes 5 magic from the player and gives it to the computer: the computer counts that gain for the card. */
    @Test
    public void computerValuesStolenResources() throws Exception {
        AppStart.launch();
        CardsCollection cards = ArchmageClientApplication.getArchmageApplication().getCards();
        NetworkGame game = newGame();
        PlayerInfo enemy = game.getEnemy();
        PlayerCard drain = new PlayerCard(10, game.getNextCardId(), enemy.getId());
        enemy.getCards().set(0, drain);
        AIUtil.getCard(game, cards, false);
        assertTrue(drain.getWeight() > 0);
    }

    /** Both sides from the player's start values, each with its deck and six cards, as the main menu builds it. */
    private static NetworkGame newGame() {
        ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
        NetworkGame game = new NetworkGame("standalone_battle");
        PlayerInfo owner = app.getPlayerConfiguration().getPlayer().clone();
        PlayerInfo enemy = owner.clone();
        enemy.setId(-1);
        owner.setAvailable(new ArrayList<>(app.getPlayerConfiguration().getPlayerCards()));
        enemy.setAvailable(new ArrayList<>(app.getPlayerConfiguration().getComputerCards()));
        game.setOwner(owner);
        game.setEnemy(enemy);
        owner.setCards(GameUtil.getNewCards(game, new ArrayList<>(owner.getAvailable()), owner.getId()));
        enemy.setCards(GameUtil.getNewCards(game, new ArrayList<>(enemy.getAvailable()), enemy.getId()));
        game.setWaitPlayerId(owner.getId());
        return game;
    }

    /** The card is put into the player's hand and played, as the battle screen does with a card dragged up. */
    private static void play(NetworkGame game, PlayerInfo player, int cardId, CardsCollection cards) {
        PlayerCard card = new PlayerCard(cardId, game.getNextCardId(), player.getId());
        player.getCards().set(0, card);
        card.setAction(PlayerCardAction.APPLY);
        GameUtil.applyCardFromUI(card, game, cards);
    }

    private static int amount(PlayerInfo player, GameResourceType type) {
        return player.getResource(type).getAmount();
    }

    private static void assertEnd(NetworkGame game, PlayerInfo player, int tower, int otherTower, int winner,
                                  boolean ownerWon, WinCondition condition) {
        PlayerInfo other = player == game.getOwner() ? game.getEnemy() : game.getOwner();
        int[] towers = {player.getTower(), other.getTower()};
        player.setTower(tower);
        other.setTower(otherTower);
        assertTrue(GameUtil.checkGameStatus(game));
        GameEnd end = game.getLastMove().getGameEnd();
        assertEquals(condition, end.getWinCondition());
        assertEquals(winner, end.getWinPlayerId());
        assertEquals(ownerWon, end.isWinner());
        game.getLastMove().setGameEnd(null);
        player.setTower(towers[0]);
        other.setTower(towers[1]);
    }
}
