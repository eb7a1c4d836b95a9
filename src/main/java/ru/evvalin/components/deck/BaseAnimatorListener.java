/*
 * Ends a deck animation by clearing the animator's listeners, reporting the animated view once to
 * the controller's deck listener, and requesting garbage collection. The two-argument callbacks
 * and cancellation all lead into the single-argument end handler, so each of these finish paths
 * runs the same cleanup.
 */
package ru.evvalin.components.deck;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.AppUtils;

public class BaseAnimatorListener implements Animator.AnimatorListener {

    private View view;
    private DeckController controller;

    BaseAnimatorListener(DeckController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animator animation,boolean s) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "animation onAnimationStart");
    }

    @Override
    public void onAnimationEnd(final Animator animation,boolean s) {
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "animation onAnimationStart");
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "animation onAnimationEnd");
        // called with null when there was nothing to animate
        if (animation != null) {
            animation.getListeners().clear();
        }
        // fillUpDeck passes a null view, so batch animations only log, clear listeners and request
        // gc here.
        if (view != null) {
            controller.deckListener.animationEnd(view);
            // Clearing the field means a repeated end call, such as one following a cancel, does
            // not notify the listener twice.
            view = null;
        }
        AppUtils.gc();
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "animation onAnimationCancel");
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }



}
