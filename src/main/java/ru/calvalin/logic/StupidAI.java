/*
 * Chooses the computer's card by hand order alone, with no weighing. Each card is first marked
 * active when the computer can afford it. For a play, the first active card is taken. Otherwise a
 * discard is taken: the first inactive discardable card, else the first discardable card of any
 * kind. The chosen card is tagged as an enemy play or discard before it is returned.
 */
package ru.calvalin.logic;

import java.util.LinkedList;

public class StupidAI {
    public Card getNextCard(Player computer, Player player, boolean forDiscard, LinkedList<Card> history) {
        Card selectedCard = null;
        LinkedList<Card> cards = computer.getCard();

        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            card.setActive(computer.isResourcesEnouph(card));
        }
        if (forDiscard) {
            selectedCard = findCardForDiscard(cards);
        } else {
            // Takes the first affordable card in list order; for a hand of inactive, active,
            // active the second card is played.
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (card.isActive()) {
                    selectedCard = card;
                    selectedCard.setCardStatus(CardStatus.ENEMY_PLAY);
                    break;
                }
            }
            // No affordable card turns the play request into a discard.
            if (selectedCard == null) {
                selectedCard = findCardForDiscard(cards);
            } else {
                selectedCard.setCardStatus(CardStatus.ENEMY_PLAY);
            }
        }
        return selectedCard;
    }


    /**
     * Relies on the active flags set in getNextCard, so it must run after that marking step.
     */
    private Card findCardForDiscard(LinkedList<Card> cards) {
        Card cardForDiscard = null;
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            // An unaffordable card is discarded first, since it could not be played anyway.
            if (!card.isActive()) {
                if (card.canBeDiscarded()) {
                    card.setCardStatus(CardStatus.ENEMY_DISCARD);
                    card.setDiscarded(true);
                    cardForDiscard = card;
                    break;
                }
            }
        }
        // Falls back to the first discardable card even if it is affordable; if no card can be
        // discarded, null is returned and no card is tagged.
        if (cardForDiscard == null) {
            int count = 0;
            while (count < cards.size() && !cards.get(count).canBeDiscarded()) {
                ++count;
            }
            if (count < cards.size()) {
                Card card = cards.get(count);
                card.setCardStatus(CardStatus.ENEMY_DISCARD);
                card.setDiscarded(true);
                cardForDiscard = card;
            }
        }
        return cardForDiscard;
    }

}
