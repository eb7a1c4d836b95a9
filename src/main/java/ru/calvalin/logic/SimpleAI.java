/*
 * Picks the computer's next card by handing the call to one of two pickers, chosen from the AI
 * setting that is read again on every call.
 */
package ru.calvalin.logic;

import java.util.LinkedList;

import ru.calvalin.util.GameConstants;

public class SimpleAI {
    private SmartAI smart = new SmartAI();
    private StupidAI stupid = new StupidAI();

    public Card getNextCard(Player computer, Player player, boolean forDiscard, LinkedList<Card> history) {
        Card selectedCard;
        // Setting 1 and any value other than 2 go to SmartAI; only 2 goes to StupidAI, so an
        // unknown setting falls back to the smart picker.
        switch (GameConstants.getSettings().getAI()) {
            case 1:
                selectedCard = smart.getNextCard(computer, player, forDiscard, history);
                break;
            case 2:
                selectedCard = stupid.getNextCard(computer, player, forDiscard, history);
                break;
            default:
                selectedCard = smart.getNextCard(computer, player, forDiscard, history);
        }
        return selectedCard;
    }

}
