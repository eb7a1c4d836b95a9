/*
 * Lays out and animates a card deck inside a view group: the hand is a row of wrapper layouts,
 * while played cards and enemy cards fly to two overlapping piles above the row. The constructor
 * registers a one-shot global-layout callback that tells the deck listener the layout is ready.
 * setCardSize and calcCenterPoints must then run before any move, because every animation target
 * is derived from card size and container width. fillUpDeck slides cards out and in, touch
 * listeners on each wrapper hand drags to playCard, and DiscardAnimationListener finishes those
 * moves.
 */
package ru.evvalin.components.deck;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.activity.game.CardImageView;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ArchmageUtil;
import ru.evvalin.archmage.android.util.SoundUtil;
import ru.evvalin.archmage.android.view.LinearLayoutAnimated;
import ru.evvalin.archmage.model.PlayerCardAction;

public class DeckController implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Container holding every card wrapper; its width drives centering and the off-screen start
     * positions.
     */
    private final ViewGroup linearLayout;
    private Point cardSize;
    DeckListener deckListener;
    /**
     * Card views now in the hand, in slot order; each sits inside a LinearLayout wrapper tagged
     * "l" plus the card's tag, which is how removal and re-layout find the wrappers.
     */
    private List<View> child;

    /**
     * Played cards forming the visible player pile; addPlayerView trims it to the three newest.
     */
    private List<View> playerViews;
    /**
     * Enemy cards on the enemy pile; enemyMove trims the list back to two whenever a third
     * arrives.
     */
    private List<View> enemyView;

    /**
     * Z given to the card most recently brought forward; it grows before each move so newer cards
     * stack above older ones.
     */
    int zIndex = 100;

    public DeckController(ViewGroup ll, DeckListener deckListener) {
        linearLayout = ll;
        this.deckListener = deckListener;
        // The callback removes itself on first call, so the initialization notice fires only once.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        child = new ArrayList<View>(12);
        enemyView = new ArrayList<View>(5);
        playerViews = new ArrayList<View>(5);

    }

    public void setDeckListener(final DeckListener deckListener) {
        this.deckListener = deckListener;
    }

    /**
     * Top-left targets of the player and enemy piles; null until calcCenterPoints runs.
     */
    Point centerPlayer;
    Point centerEnemy;

    @Override
    public void onGlobalLayout() {
        linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        notifyDeskInitCompeted();
    }

    public void calcCenterPoints() {
        // Centers one card horizontally and places it 1.1 card heights above the container; e.g.
        // width 1080 and card 180x250 give (450, -275). The enemy pile sits a sixth of a card
        // right and 10dp higher, so (480, -305) at 480 dpi.
        centerPlayer = new Point(linearLayout.getWidth() / 2 - cardSize.x / 2, (int) (-cardSize.y * 1.1d));
        centerEnemy = new Point(centerPlayer.x, centerPlayer.y);
        centerEnemy.offset(cardSize.x / 6, (int) -convertDpToPixel(10f));
    }

    private void notifyDeskInitCompeted() {
        deckListener.deckInitializationComplete();
    }

    public void setCardSize(final Point cardSize) {
        this.cardSize = cardSize;
    }


    /**
     * Scales dp by densityDpi over 160 and rounds, e.g. 4dp at 480 dpi gives 12 px; it reads the
     * system display metrics, not a context's.
     */
    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Wraps an enemy card in an animated layout, starts it past the right edge and above the
     * container, then flies it to centerEnemy; BaseAnimatorListener reports the card to the deck
     * listener when the flight ends.
     */
    public void enemyMove(ImageView view) {
        final LinearLayoutAnimated layout = new LinearLayoutAnimated(view.getContext());
        ViewCompat.setTranslationZ(layout, 1);
        layout.setLayoutParams(new LinearLayout.LayoutParams(cardSize.x, cardSize.y));
        layout.setTag("l" + view.getTag());
        layout.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(cardSize.x, cardSize.y));
        int padding = (int) convertDpToPixel(4f);
        view.setPadding(padding, 0, padding, padding);

        linearLayout.addView(layout);
        enemyView.add(view);

        layout.setX(linearLayout.getWidth());
        // Start Y is minus the parent-minus-container height difference minus one card; e.g.
        // parent 1920, container 400 and card 250 give -1770.
        layout.setY(-(((View) linearLayout.getParent()).getHeight() - linearLayout.getHeight()) - cardSize.y);

        ObjectAnimator objectAnimator;
        objectAnimator = ViewPropertyObjectAnimator.animate(layout).withLayer()
                .setDuration(400)
                .translationY(centerEnemy.y)
                .translationX(centerEnemy.x)
                .addListener(new BaseAnimatorListener(this, view))
                .setInterpolator(new AccelerateDecelerateInterpolator()).get();
        bringAllBack(layout, true);


        // When a third enemy card is listed, the oldest is detached with its wrapper and its
        // bitmap recycled.
        if (enemyView.size() > 2) {
            View remove = enemyView.remove(0);
            linearLayout.removeView((View) remove.getParent());
            recycleDrawble((CardImageView) remove);
        }

        // Raised after bringAllBack so the next moved card lands above this one.
        zIndex++;
        objectAnimator.start();
        SoundUtil.getInstance((Activity) linearLayout.getContext()).play(ArchmageUtil.getRIndex("deal", "raw", linearLayout.getContext()));

    }

    /**
     * Frees the bitmap behind a card image; the drawable is cleared first so the view no longer
     * draws it. Non-bitmap drawables are left untouched.
     */
    private void recycleDrawble(CardImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            view.setImageDrawable(null);
            bitmap.recycle();
        }
    }

    /**
     * Moves a hand card's wrapper either to the player pile (playCard true, action APPLY) or to
     * its current Y plus one card height (action DISCARD). Touch listeners are removed from the
     * whole hand first so no other card can be dragged during the move.
     */
    public void playCard(final View view, final boolean playCard) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "Build player card animation");
        deAttachTouchListeners();
        zIndex++;
        bringAllBack(view, true);
        int x = playCard ? centerPlayer.x : (int) view.getX();
        int y = playCard ? centerPlayer.y : (int) view.getY() + cardSize.y;
        CardImageView iv = (CardImageView) ((LinearLayout) view).getChildAt(0);
        iv.getPlayerCard().setAction(playCard ? PlayerCardAction.APPLY : PlayerCardAction.DISCARD);
        ObjectAnimator objectAnimator;
        objectAnimator = ViewPropertyObjectAnimator.animate(view).withLayer()
                .setDuration(400)
                .translationY(y)
                .translationX(x)
                .setInterpolator(new AccelerateDecelerateInterpolator()).get();
        objectAnimator.addListener(new DiscardAnimationListener(view, this));
        objectAnimator.start();
        SoundUtil.getInstance(ArchmageUtil.getActivity(view)).play(ArchmageUtil.getRIndex("deal", "raw", view.getContext()));

    }

    public void setDiscardSign(View view, boolean sign) {
        deckListener.setDiscardSign(view, sign);
    }


    /**
     * Rebuilds the hand: cards whose wrapper tag appears in toRemove slide down by their height,
     * survivors are re-spaced from the left, and each new card is wrapped and slides in from the
     * right into the next free slot. All moves run together in one AnimatorSet ending in a
     * view-less BaseAnimatorListener; with nothing to animate, that handler runs at once with
     * null.
     */
    public void fillUpDeck(List<View> elems, List<String> toRemove) {
        List<Animator> animators = new ArrayList<Animator>();
        List<View> toRem = new ArrayList<View>();
        if(toRemove!=null&&!toRemove.isEmpty())
        for (View view : child) {
            if (toRemove.contains("l" + view.getTag())) {
                view.setOnTouchListener(null);
                ObjectAnimator oa = ViewPropertyObjectAnimator.animate(view).withLayer().setDuration(400)
                        .translationY(view.getHeight())
                        .setInterpolator(new LinearInterpolator()).get();
                animators.add(oa);
                toRem.add(view);
            }
        }
        child.removeAll(toRem);
        // Snapshot of the survivors taken before new cards are appended; reArrangeOld re-spaces
        // only these.
        List<View> oldView = new ArrayList<View>(child);
        int padding = (int) convertDpToPixel(1f);
        // Centers a six-card row and drops any margin under 50 px; e.g. width 1200 and card 180
        // keep 60, while width 1150 gives 35, which becomes 0.
        int leftPadding = (linearLayout.getWidth() - cardSize.x * 6) / 2;
        if (leftPadding < 50) {
            leftPadding = 0;
        }

        int i = 0;
        if(elems!=null&&!elems.isEmpty())
        for (View view : elems) {
            final LinearLayout layout = new LinearLayout(view.getContext());
            ViewCompat.setTranslationZ(layout, 1);
            layout.setLayoutParams(new LinearLayout.LayoutParams(cardSize.x, cardSize.y));
            layout.setTag("l" + view.getTag());
            layout.addView(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(cardSize.x, cardSize.y));
            view.setPadding(padding, 0, 0, 0);

            // New cards start past the right edge, one card apart, so several arrive in order.
            layout.setX(linearLayout.getWidth() + (cardSize.x * i));
            layout.setY(0);
            i++;
            // The slot index is the hand size before this card is added, so new cards follow the
            // survivors; e.g. three survivors, card 180 and margin 60 put the first new card at
            // 600.
            int newPosition = child.size() * cardSize.x+leftPadding;
            System.out.println("New Position: "+newPosition);
            ObjectAnimator oa = ViewPropertyObjectAnimator.animate(layout).setDuration(500)
                    .translationX(newPosition)
                    .setInterpolator(new LinearInterpolator()).get();
            animators.add(oa);

            linearLayout.addView(layout);

            child.add(view);
        }
        reArrangeOld(oldView, animators);
        Log.d(ArchmageClientApplication.APPLICATION_TAG, "animations count: " + animators.size());

        if(!animators.isEmpty()) {
            AnimatorSet playTogether = new AnimatorSet();
            BaseAnimatorListener listener = new BaseAnimatorListener(this, null);
            playTogether.addListener(listener);
            playTogether.playTogether(animators);
            playTogether.start();
        }else{
            BaseAnimatorListener listener=new BaseAnimatorListener(this, null);
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Adds a slide for each survivor's wrapper, found by its "l" tag, to slot i from the left
     * using the same margin rule as fillUpDeck. The animations go into the caller's list to run in
     * the shared set.
     */
    private void reArrangeOld(List<View> childs, List<Animator> animators) {
        int leftPadding = (linearLayout.getWidth() - cardSize.x * 6) / 2;
        if (leftPadding < 50) {
            leftPadding = 0;
        }
        int i = 0;
        for (View view : childs) {
            View viewWithTag = linearLayout.findViewWithTag("l" + view.getTag());
            ObjectAnimator oa = ViewPropertyObjectAnimator.animate(viewWithTag)
                    .setDuration(500).translationX(leftPadding + cardSize.x * i).setInterpolator(new LinearInterpolator()).get();
            animators.add(oa);
            i++;
        }

    }

    /**
     * Raises view in draw order and Z within a container, which is its grandparent when prnt is
     * true. If the view's Z is not positive, each container child and each direct child of those
     * is first set to -20 minus the child's index. The view is then brought to front and given Z
     * zIndex.
     */
    public void bringAllBack(final View view, final boolean prnt) {
        ViewGroup viewById = (ViewGroup) (prnt ? view.getParent().getParent() : view.getParent());
        for (int i = 0; i < viewById.getChildCount(); i++) {
            if (ViewCompat.getTranslationZ(view) <= 0.0f) {
                View child = viewById.getChildAt(i);
                float v = -20 - (float) i;
                ViewCompat.setTranslationZ(child, v);
                if (viewById.getChildAt(i) instanceof ViewGroup) {
                    ViewGroup childParent = (ViewGroup) viewById.getChildAt(i);
                    for (int ii = 0; ii < childParent.getChildCount(); ii++) {
                        if (childParent.getChildAt(ii) != null) {
                            ViewCompat.setTranslationZ(childParent.getChildAt(ii), v);
                        }
                    }
                }


            }
        }

        viewById.bringChildToFront(view);
        ViewCompat.setTranslationZ(view, zIndex);
    }

    public Point getCardSize() {
        return cardSize;
    }

    /**
     * Returns the live list; DiscardAnimationListener removes played cards from it directly.
     */
    public List<View> getChild() {
        return child;
    }

    /**
     * Gives each hand card's wrapper (the card view's parent) its own DeckTouchListener, so drag
     * state is held per wrapper.
     */
    public void attachTouchListeners() {
        if (getChild() != null) {
            for (View linearLayout : getChild()) {
                ((View) linearLayout.getParent()).setOnTouchListener(new DeckTouchListener(this));
            }
        }
    }

    public void deAttachTouchListeners() {
        // Stack trace index 2 is taken as the caller of this method for the log line.
        Log.d(ArchmageApplication.APPLICATION_TAG, getClass().getSimpleName() + " > " + Thread.currentThread().getStackTrace()[2].getMethodName());

        if (getChild() != null) {
            for (View linearLayout : getChild()) {
                ((View) linearLayout.getParent()).setOnTouchListener(null);
            }
        }
    }

    /**
     * Keeps the three newest played cards; the oldest is detached through its wrapper and has its
     * bitmap recycled when it is a card image, or is detached directly otherwise.
     */
    public void addPlayerView(View view) {
        playerViews.add(view);
        if (playerViews.size() > 3) {
            view = playerViews.remove(0);
            if (view instanceof CardImageView) {
                linearLayout.removeView((View) view.getParent());
                recycleDrawble((CardImageView) view);
            } else {
                linearLayout.removeView(view);
            }
        }
    }
}
