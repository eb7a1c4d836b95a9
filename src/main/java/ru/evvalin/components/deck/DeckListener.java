/*
 * Receives layout readiness, finished card moves and discard-sign changes from the deck
 * controller.
 */
package ru.evvalin.components.deck;

import android.view.View;

public interface DeckListener {
    public void setDiscardSign(View view, boolean sign);

    public void animationEnd(View view);

    public void deckInitializationComplete();
}
