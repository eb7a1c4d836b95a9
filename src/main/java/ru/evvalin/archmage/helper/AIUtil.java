/*
 * Chooses the card the enemy side plays and whether to apply or discard it. Each enemy card gets a
 * weight from GameUtil.applyCard run on a copy of the game. The enemy hand is then sorted by
 * weight in place, and a usable card is picked from it. When nothing is usable, or the last move
 * forces a discard, the first discardable card in weight order is discarded instead.
 */
package ru.evvalin.archmage.helper;

import java.util.Collections;
import java.util.Comparator;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.archmage.model.game.PlayerMoveResponse;

public class AIUtil {
    public static PlayerCard getCard(NetworkGame game, CardsCollection collection, boolean seekNext){
        PlayerCard best = null;

        // weigh each card by applying it to a copy of the game
        for(PlayerCard card:game.getEnemy().getCards()){
            // applyCard runs against a new game that holds clones of both players and a separate
            // move list, not the real game's objects.
            NetworkGame virt = new NetworkGame(game.getGameId());
            virt.setOwner(game.getOwner().clone());
            virt.setEnemy(game.getEnemy().clone());
            virt.getMoves().addAll(game.getMoves());

            ApplyCardResult res = GameUtil.applyCard(card, virt, collection);
            card.setWeight(res.getWeight());
        }

        // Sorts the real enemy hand, lightest first, so its order stays changed for the caller.
        Collections.sort(game.getEnemy().getCards(), new Comparator<PlayerCard>() {
            public int compare(PlayerCard p1, PlayerCard p2) {
                return Float.compare(p1.getWeight(),p2.getWeight());
            }
        });

        // The first usable card always passes both checks. With seekNext the loop stops there,
        // giving the lightest usable card. Otherwise every later usable card weighs at least as
        // much, so best ends as the last and heaviest usable card. Example: usable weights 1, 4, 4
        // give the second 4.
        for(PlayerCard card:game.getEnemy().getCards()){
            Card cardDetail = collection.getCardById(card.getCardId());
            boolean canBeUsed = GameUtil.isCardCanBeUsedByPlayer(game.getEnemy(), cardDetail);
            if(best == null && canBeUsed)best = card;
            if(best!=null && best.getWeight() <= card.getWeight() && canBeUsed){
                best = card;
                if(seekNext)break;
            }
        }
        // The discard search runs in ascending weight order, so the lightest discardable card is
        // chosen.
        if(best == null || requiredDiscard(game,collection)){
            for(PlayerCard card:game.getEnemy().getCards()){
                Card cardDetail = collection.getCardById(card.getCardId());
                if(cardDetail.canBeDiscarded()){
                    best = card;
                    break;
                }
            }
            best.setAction(PlayerCardAction.DISCARD);
            return best;
        }
        best.setAction(PlayerCardAction.APPLY);
        return best;
    }

    /**
     * True when the last recorded move has action 1 and its card carries the
     * DISCARD_CARD_FOR_ANOTHER effect. An empty move list gives false.
     */
    private static boolean requiredDiscard(NetworkGame game, CardsCollection cards){
        if(!game.getMoves().isEmpty()) {
            PlayerMoveResponse response = game.getMoves().getLast();
            if(response.getAction() == 1){
                Card card = cards.getCardById(response.getCardId());
                if(card.getEffect("DISCARD_CARD_FOR_ANOTHER") != null)return true;
            }
        }
        return false;
    }

}
