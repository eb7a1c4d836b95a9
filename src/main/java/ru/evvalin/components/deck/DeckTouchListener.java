/*
 * Lets the player drag a hand card's wrapper and decides on release whether to play it, discard it
 * or return it. Dragging up at least a third of the card height plays it if the card may move,
 * dragging down that far discards it if discarding is allowed, and anything shorter or disallowed
 * animates back to the start translation. While that return runs, lock makes every touch be
 * consumed and ignored; the animator end restores the saved Z and unlocks. Multi-touch events are
 * swallowed too.
 */
package ru.evvalin.components.deck;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;

import ru.evvalin.archmage.android.activity.game.CardImageView;
import ru.evvalin.archmage.android.app.ArchmageApplication;

public class DeckTouchListener implements View.OnTouchListener, Animator.AnimatorListener {

    /**
     * Raw screen point where the drag began; a y of zero means no start was recorded.
     */
    private float y = 0;
    private float x = 0;

    /**
     * Z the card had before being lifted, restored after it moves back.
     */
    private float z;
    /**
     * Translation at touch down, which moveBack animates the card back to.
     */
    private float baseTranslatonX;
    private float baseTranslatonY;

    private View view;
    private boolean lock = false;
    private DeckController controller;

    public DeckTouchListener(final DeckController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() > 1 || lock) {
            return true;
        }
        // Difference is start minus current, so subtracting it moves the card with the finger;
        // e.g. start rawY 800 and now 650 give diffY 150, lifting the card 150 px.
        float diffX = x - motionEvent.getRawX();
        float diffY = y - motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                z = ViewCompat.getTranslationZ(view);
                controller.bringAllBack(view,true);
                // Keeps the dragged card above every other card while it is held.
                ViewCompat.setTranslationZ(view, Integer.MAX_VALUE);
                x = motionEvent.getRawX();
                y = motionEvent.getRawY();


                baseTranslatonX = view.getTranslationX();
                baseTranslatonY = view.getTranslationY();


                break;
            case MotionEvent.ACTION_MOVE:


                // With no recorded start point, as when ACTION_DOWN never arrived, the current
                // point becomes the start so the card does not jump.
                if (y == 0) {
                    x = motionEvent.getRawX();
                    y = motionEvent.getRawY();
                    diffX = 0;
                    diffY = 0;
                }
                final int abs = (int) Math.abs(view.getTranslationY());
                // Shows the discard sign once the card sits below its start by more than a third
                // of its height, e.g. height 300 and translation 101; it reads the translation
                // from before this event's move.
                controller.setDiscardSign(view, abs > view.getHeight() / 3 && view.getTranslationY()>0);
                view.setTranslationY(baseTranslatonY - diffY);
                view.setTranslationX(baseTranslatonX - diffX);

                break;
            case MotionEvent.ACTION_CANCEL:
                // Locked until the return animation ends and onAnimationEnd clears it.
                lock = true;
                x = 0;
                y = 0;
                moveBack(view);
                break;
            case MotionEvent.ACTION_UP:
                lock = true;
                x = 0;
                y = 0;
                LinearLayout layout = (LinearLayout) view;
                CardImageView iv = (CardImageView) layout.getChildAt(0);
                // Negative translation means dragged up toward play, positive means down toward
                // discard.
                int abs1 = (int) Math.abs(view.getTranslationY());

                //play card if card can be placed here
                if (abs1 < view.getHeight() / 3) {
                    moveBack(view);
                } else {
                    if (view.getTranslationY() < 0&&!iv.isCanMove()) {
                        moveBack(view);
                    } else if (view.getTranslationY() > 0&&!iv.isCanDiscard()) {
                        moveBack(view);
                    } else {
                        //play card
                        controller.playCard(view, view.getTranslationY() < 0);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Animates the card back to its touch-down translation and clears the discard sign; this
     * listener's end callback then restores Z and unlocks.
     */
    private void moveBack(View view) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "move card back");
        this.view = view;
        controller.setDiscardSign(view, false);
        ObjectAnimator objectAnimator = ViewPropertyObjectAnimator.animate(view).withLayer()
                .setDuration(250)
                .translationX(baseTranslatonX)
                .translationY(baseTranslatonY)
                .addListener(DeckTouchListener.this)
                .setInterpolator(new AccelerateDecelerateInterpolator()).get();
        objectAnimator.start();
    }

    @Override
    public void onAnimationStart(final Animator animation) {

    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        ViewCompat.setTranslationZ(view, z);
        view = null;
        lock = false;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {

    }

    @Override
    public void onAnimationRepeat(final Animator animation) {

    }
}
