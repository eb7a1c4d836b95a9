/*
 * Chooses the computer's card by weight. First it marks each hand card active when the computer
 * can pay for it. It then either plays the affordable card with the highest weight or discards a
 * discardable card with the lowest weight. Status and discarded flag are set here, so callers get
 * a card already tagged as an enemy play or discard. Weights are recomputed on each comparison
 * from both players and the move history.
 */
package ru.calvalin.logic;

import java.util.LinkedList;

public class SmartAI {


    public Card getNextCard(Player computer, Player player, boolean forDiscard, LinkedList<Card> history) {
        Card selectedCard = null;
        LinkedList<Card> cards = computer.getCard();

        // Active flags are refreshed before either branch, so the hand always shows which cards
        // the computer could afford this turn.
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            card.setActive(computer.isResourcesEnouph(card));
        }
        if (forDiscard) {
            selectedCard = findCardForDiscard(cards, computer, player, history);
        } else {
            // Strict greater-than keeps the earliest card on ties; for weights 3, 5, 5 the second
            // card wins.
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (computer.isResourcesEnouph(card)
                        && (selectedCard == null
                        || (card.getCardWeight(computer, player, history)) > selectedCard.getCardWeight(computer, player, history))) {

                    selectedCard = card;
                }
            }
            // No affordable card means the turn must become a discard.
            if (selectedCard == null) {
                selectedCard = findCardForDiscard(cards, computer, player, history);
            } else {
                // A best playable card worth zero or less is thrown away instead of played when
                // the card allows discarding; otherwise it is played even at that weight.
                if (selectedCard.getCardWeight(computer, player, history) <= 0 && selectedCard.canBeDiscarded()) {
                    selectedCard.setCardStatus(CardStatus.ENEMY_DISCARD);
                    selectedCard.setDiscarded(true);
                } else {
                    selectedCard.setCardStatus(CardStatus.ENEMY_PLAY);
                }
            }
        }
        return selectedCard;
    }


    /**
     * Prefers discarding an unaffordable card of the lowest weight, keeping affordable cards in
     * hand; ties keep the earlier card because the comparison is strict.
     */
    private Card findCardForDiscard(LinkedList<Card> cards, Player computer, Player player, LinkedList<Card> history) {
        Card selectedCard = null;
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            if (card.canBeDiscarded()
                    && !computer.isResourcesEnouph(card)
                    && (selectedCard == null || card.getCardWeight(computer, player, history) < selectedCard.getCardWeight(computer, player, history))) {
                selectedCard = card;
            }
        }
        // Only when every discardable card is affordable does this second pass consider all
        // discardable cards, again by lowest weight.
        if (selectedCard == null) {
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (card.canBeDiscarded() && (selectedCard == null || card.getCardWeight(computer, player, history) < selectedCard.getCardWeight(computer, player, history))) {
                    selectedCard = card;
                }
            }
        }

        selectedCard.setCardStatus(CardStatus.ENEMY_DISCARD);
        selectedCard.setDiscarded(true);

        return selectedCard;
    }
}
