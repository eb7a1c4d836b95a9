/*
 * Finishes a play or discard move of a hand card: it pins the wrapper at the player pile position,
 * takes the card out of the hand list, raises it, reports it to the deck listener and adds it to
 * the played pile. Cancellation runs the same steps, and the two-argument end forwards to the
 * one-argument handler.
 */
package ru.evvalin.components.deck;

import android.animation.Animator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import ru.evvalin.archmage.android.app.ArchmageApplication;

public class DiscardAnimationListener implements Animator.AnimatorListener {

    private View view;
    private DeckController controller;

    DiscardAnimationListener(View view, DeckController controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(final Animator animation,boolean s) {
        onAnimationEnd(animation);

    }

    @Override
    public void onAnimationStart(final Animator animation) {

    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "player card animation end");

        // Clearing the listeners keeps this animator from running these steps again.
        animation.getListeners().clear();
        // Discarded cards land on the player pile position as well, not only played ones.
        view.setX(controller.centerPlayer.x);
        view.setY(controller.centerPlayer.y);
        controller.zIndex = controller.zIndex + 1;
        View cardHolder = ((LinearLayout) view).getChildAt(0);
        controller.getChild().remove(cardHolder);
        controller.bringAllBack(view, true);
        controller.deckListener.animationEnd(cardHolder);
        controller.addPlayerView(cardHolder);

    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {

    }

}
