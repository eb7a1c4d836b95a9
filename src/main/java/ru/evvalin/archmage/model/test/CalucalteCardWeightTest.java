/*
 * Runs one fixed AI scenario from the command line and prints which card the AI picks. It loads
 * the base and additional card files into one collection and builds a dummy game. It then sets
 * both players' tower, wall, resources and per-turn gains, and places fixed card ids in the
 * opponent's first six hand slots. The AI makes its choice on a cloned game, and that card is then
 * applied to the original. A debug report of the opponent and its hand is printed, and the choice
 * is computed again against the updated original.
 */
package ru.evvalin.archmage.model.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.helper.AIUtil;
import ru.evvalin.archmage.model.helper.CardUtil;
import ru.evvalin.archmage.model.helper.CardsCollection;
import ru.evvalin.archmage.model.helper.GameUtil;
import ru.evvalin.archmage.model.helper.IOUtils;

public class CalucalteCardWeightTest {
    public static void main(String[] arg) throws IOException {
        new CalucalteCardWeightTest().test();

    }

    private void test() {
        try {
            // Base cards are parsed first and additional cards appended, so one list holds both
            // sets; any read or parse failure reaches the catch below, which only prints the stack
            // trace.
            ArrayList<Card> cards = CardUtil.parseCards(IOUtils.readFile("assets/base/cards.card"));
            cards.addAll(CardUtil.parseCards(IOUtils.readFile("assets/additional/cards.card")));

            CardsCollection cardsCollection = new CardsCollection(cards, new Properties());
            // The bound of one makes the scenario run exactly once.
            for (int i = 0; i < 1; i++) {
                Game game = GameUtil.createDummyGame(cardsCollection);
                Player player = game.getDeviceOwner();
                player.setTower(8);
                player.setWall(0);
                player.setBrickPT(1);
                player.setMagicPT(1);
                player.setZooPT(1);
                player.setBrick(5);
                player.setMagic(6);
                player.setZoo(7);

                Player enemy = game.getOppositePlayer(game.getDeviceOwnerId());
                enemy.setTower(8);
                enemy.setWall(0);
                enemy.setBrick(22);
                enemy.setMagic(6);
                enemy.setZoo(20);
                enemy.setMagicPT(1);
                enemy.setBrickPT(1);
                enemy.setZooPT(1);
                // k supplies the second PlayerCard argument, incremented after each use, so the
                // six slots get 5, 6, 7, 8, 9 and 10 in order.
                int k = 5;
                List<PlayerCard> enemyCards = enemy.getCards();
                enemyCards.set(0, new PlayerCard(127, k++));
                enemyCards = enemy.getCards();
                enemyCards.set(1, new PlayerCard(134, k++));
                enemyCards = enemy.getCards();
                enemyCards.set(2, new PlayerCard(34, k++));
                enemyCards = enemy.getCards();
                enemyCards.set(3, new PlayerCard(1002, k++));
                enemyCards = enemy.getCards();
                enemyCards.set(4, new PlayerCard(8, k++));
                enemyCards = enemy.getCards();
                enemyCards.set(5, new PlayerCard(3004, k++));

                // The AI search works on this copy, while the chosen card is later applied to the
                // original game.
                Game gameCloned = (Game) game.clone();
                boolean forDiscard = false;
                player = gameCloned.getDeviceOwner();
                // The owner id is read from the original game and used to find the opponent inside
                // the copy.
                enemy = gameCloned.getOppositePlayer(game.getDeviceOwnerId());
                PlayerCard playerCard = AIUtil.getNextCardForApply(1, enemy, player, forDiscard, gameCloned,
                        cardsCollection);

                GameUtil.applyCard(playerCard, game, cardsCollection);
                Card selected = cardsCollection.getCardById(playerCard.getCardId());

                StringBuffer sb = new StringBuffer();
                sb.append(enemy.getDebugString());
                sb.append("\r\n");
                sb.append(playerCard.getAction());
                sb.append(" " + selected.getTotalCost());
                sb.append(" " + playerCard.getCardId() + " ");
                sb.append(selected.getTitle());
                sb.append(" " + playerCard.getWeight());
                sb.append("\r\n");

                // Each card in the opponent's hand is looked up by id so the debug formatter can
                // show both the hand entry and its card definition.
                for (int j = 0; j < enemy.getCards().size(); j++) {
                    PlayerCard pl = (PlayerCard) enemy.getCards().get(j);
                    Card card = cardsCollection.getCardById(pl.getCardId());
                    sb.append(CardUtil.toCardDebugString(pl, card));
                }
                System.out.println(sb.toString());

                // Players are re-read from the original game, which now has the card applied,
                // before selection runs again on it.
                enemy = game.getOppositePlayer(game.getDeviceOwnerId());
                player = game.getDeviceOwner();

                AIUtil.getNextCardForApply(1, enemy, player, forDiscard, game, cardsCollection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
