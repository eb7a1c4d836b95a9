/*
 * Handles touches on the battle surface so the device owner can pick a card from their hand, drag
 * it up or down, and release it to play it, discard it or send it back. onTouch clears sparks,
 * rejects touches that isTouchAllowed refuses, then passes down, move and up events to
 * processDown, processMove and processUp. The shared `down` point links them: it is set on down
 * and after each move, and cleared on up. A move therefore shifts the selected card only by the
 * finger's travel since the previous point.
 */
package ru.evvalin.archmage.android.view.surface;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import ru.evvalin.archmage.android.activity.BattleScreen;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.util.CardPaintHelper;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.lite.R;

public class TouchListener implements View.OnTouchListener {
    /**
     * Chosen once in the constructor: the network game if the application has one, otherwise the
     * standalone game.
     */
    private Game game = null;
    private ArchmageApplication application;
    /**
     * Card-sized rectangle reused for hit tests; processDown moves it onto each card with
     * offsetTo, so only its size is fixed here.
     */
    private Rect cardRect = null;
    /**
     * Last finger position; null before the first down and after every up.
     */
    private Point down;
    /**
     * Read from the application singleton when the object is built; processUp passes it to
     * CardPaintHelper to get the target position of a played card.
     */
    private int resolution = ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution();

    public TouchListener(final ArchmageApplication application) {
        this.application = application;
        if (application.getNetworkGame() != null) {
            game = application.getNetworkGame();
        } else {
            game = application.getStandaloneGame();
        }
        cardRect = new Rect(0, 0, application.getGraphicsData().getCardsWidth(), application.getGraphicsData().getCardsHeight());
    }


    /**
     * Every path returns the same value, the negation of the "cardzoom" property (default "false",
     * so true). With card zoom on, the event is reported as not consumed.
     */
    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        long time = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "onTouch < motionEvent:" + motionEvent);
        }
        GameSurface surface = (GameSurface) v.getRootView().findViewById(R.id.surface);
        boolean result = !Boolean.parseBoolean(application.getProperty("cardzoom", "false"));

        if (surface == null) {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "onTouch > surface is null ");
            }
            return result;
        }
        try {
            // Runs before the permission check, so sparks are cleared even when the touch is then
            // ignored.
            clearSparks();

            if (!isTouchAllowed(surface)) {
                return result;
            }

            clearAnimation();

            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            // Other actions are ignored and leave `down` as it was.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    processDown(surface, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    processUp(surface, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    processMove(surface, x, y);
                    break;
            }
        } catch (final Exception e) {
            // Any exception is logged and swallowed; the precomputed result is still returned.
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "onTouch > " + (System.currentTimeMillis() - time));
            }
        }
        return result;
    }

    private void processMove(GameSurface surface, int x, int y) {
        long time = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "processMove < x:" + x + " y:" + y);
        }

        try {
            PlayerCard selectedCard = game.getSelectedOwnerCard();

            // Without a prior point or a selected card, the move only records the new point.
            if (down != null && selectedCard != null) {
                int height = application.getGraphicsData().getBackgroundCanvas().getHeight();
                int cardHeight = application.getGraphicsData().getCardsHeight();
                // cHeight is the top of the hand row. For example, with canvas height 480 and card
                // height 120, cHeight is 360 and the limit mH below is 240, so a card can rise at
                // most one card height above the row.
                int cHeight = height - cardHeight;
                int deltaY = y - down.y;
                Card card = application.getCards().getCardById(selectedCard.getCardId());
                boolean isCardPlayable = game.getDeviceOwner().cardCanBeUsed(card);
                boolean isCardDiscardable = card.canBeDiscarded();
                // A discard is needed in the discard phase or right after the owner's own applied
                // move whose card has the DISCARD_CARD_FOR_ANOTHER effect.
                boolean needToDiscard = (game.isDiscard() || lastMoveAwaitingDiscard(game));

                if (isCardPlayable && !needToDiscard) {
                    isCardPlayable = true;
                } else {
                    isCardPlayable = false;
                }

                // Only the vertical position follows the finger; x is kept.
                int newY = selectedCard.getCurrentY() + deltaY;
                int mH = cHeight - cardHeight;
                if (newY < mH) {
                    newY = mH;
                }
                selectedCard.setCurrentPosition(selectedCard.getCurrentX(), newY);

                // In the 480/120 example, a card in a discard step is first held at y 120 or lower
                // on screen. The next check then returns it to the hand row at 360.
                if (needToDiscard && selectedCard.getCurrentY() < height - cHeight) {
                    mH = height - cHeight;
                    if (cHeight < cardHeight) {
                        mH = height - cardHeight;
                    }
                    selectedCard.setCurrentPosition(selectedCard.getCurrentX(), mH);
                }

                int mH2 = height - cardHeight;
                // A card that cannot be played, or must be discarded, cannot stay above the hand
                // row.
                if (selectedCard.getCurrentY() < mH2 &&
                        (!isCardPlayable || needToDiscard)) {
                    selectedCard.setCurrentPosition(selectedCard.getCurrentX(), height - cardHeight);
                }

                // A card that cannot be discarded cannot go below the hand row.
                if (!isCardDiscardable && selectedCard.getCurrentY() > mH2) {
                    selectedCard.setCurrentPosition(selectedCard.getCurrentX(), height - cardHeight);
                }

                surface.updateForCardMove(selectedCard);
            }
            // The point is stored after the update so the next move uses an incremental delta.
            down = new Point(x, y);
        } catch (final Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "processMove > " + (System.currentTimeMillis() - time));
            }
        }
    }

    /**
     * Only the last move in the list is checked, and an empty list gives false. The move must
     * belong to the device owner, be applied, and use a card with the DISCARD_CARD_FOR_ANOTHER
     * effect.
     */
    private boolean lastMoveAwaitingDiscard(Game game) {
        boolean result = false;
        if (!game.getMove().isEmpty()) {
            GameMove gameMove = game.getMove().get(game.getMove().size() - 1);
            if (gameMove.getPlayerId() == game.getDeviceOwnerId() && gameMove.isApplied()) {
                Card card = application.getCards().getCardById(gameMove.getCardId());
                if (card.getEffect("DISCARD_CARD_FOR_ANOTHER") != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void processUp(GameSurface surface, int x, int y) {
        long time = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "processUp < x:" + x + " y:" + y);
        }

        try {
            // Cleared before the null check, so the next drag must start with a new down.
            down = null;
            PlayerCard selectedCard = game.getSelectedOwnerCard();
            int cHeight = application.getGraphicsData().getBackgroundCanvas().getHeight();
            int cWidth = application.getGraphicsData().getBackgroundCanvas().getWidth();
            int cardHeight = application.getGraphicsData().getCardsHeight();
            int cardWidth = application.getGraphicsData().getCardsWidth();

            if (selectedCard == null) {
                return;
            }

            // Thresholds are a third of a card height beyond the hand row. With 480/120, the card
            // is used if y < 320 and discarded if y > 400; y between these sends it back. Both
            // flags cannot be true at once.
            boolean useCard = selectedCard.getCurrentY() < cHeight - cardHeight - cardHeight / 3 ? true : false;
            boolean discardCard = selectedCard.getCurrentY() > cHeight - cardHeight + cardHeight / 3 ? true : false;

            if (useCard || discardCard) {
                if (useCard) {
                    // The card flies to the play position from CardPaintHelper, is marked APPLY as
                    // a manual action, and is animated in mode 1.
                    selectedCard.setFinalPosition(CardPaintHelper.getFinalX(cWidth, true, resolution), CardPaintHelper.getFinalY(cHeight, true, resolution));
                    selectedCard.setSelected(false);
                    selectedCard.setAction(PlayerCardAction.APPLY);
                    selectedCard.setAutoAction(false);
                    ((BattleScreen) surface.getContext()).playSound(R.raw.deal);
                    surface.startAnimationThread(1);
                }
                if (discardCard) {
                    // The card slides straight down to the canvas bottom at its current x.
                    selectedCard.setFinalPosition(selectedCard.getCurrentX(),
                            cHeight);
                    selectedCard.setSelected(false);
                    selectedCard.setAction(PlayerCardAction.DISCARD);
                    selectedCard.setAutoAction(false);
                    Card card = application.getCards().getCardById(selectedCard.getCardId());
                    // Records whether the owner could have played the discarded card.
                    selectedCard.setCanBeUsed(game.getDeviceOwner().cardCanBeUsed(card));
                    ((BattleScreen) surface.getContext()).playSound(R.raw.deal);
                    surface.startAnimationThread(1);
                }

                // wait animation
                game.setWaitId(-1005);
                return;
            }
            // Otherwise the card returns to the hand row. In low-resolution painting it is kept
            // inside the right edge and placed 10 px higher.
            int finalX = selectedCard.getCurrentX();
            int finalY = cHeight - cardHeight;
            if (PaintHelper.isLowResPaintHelper()) {
                if (selectedCard.getCurrentX() + cardWidth > cWidth) {
                    finalX = cWidth - cardWidth;
                } else {
                    finalX = selectedCard.getCurrentX();
                }
                finalY = cHeight - cardHeight - 10;
            }
            selectedCard.setFinalPosition(finalX, finalY);
            int delta = 11;
            // A card within 11 px of its target is placed at once, its target is cleared to -1,-1
            // and it is drawn in mode 3. For example, current y 365 against target 360 differs by
            // 5. Larger gaps animate in mode 0.
            if (Math.abs(selectedCard.getFinalY() - selectedCard.getCurrentY()) <= delta) {
                selectedCard.setCurrentPosition(finalX, finalY);
                selectedCard.setFinalPosition(-1, -1);
                surface.drawAnimation(3, selectedCard);
            } else {
                surface.startAnimationThread(0);
            }

        } catch (final Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "processUp > " + (System.currentTimeMillis() - time));
            }
        }
    }

    private void processDown(GameSurface surface, int x, int y) {
        long time = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "processDown < x:" + x + " y:" + y);
        }

        try {
            // Recorded before the search so the next move measures from this point.
            down = new Point(x, y);

            List<PlayerCard> cards = game.getDeviceOwner().getCards();

            PlayerCard result = null;
            PlayerCard selected = null;

            // Walks from the last card to the first, so the card drawn on top is hit first; only
            // the first hit becomes the result.
            for (int i = cards.size() - 1; i >= 0; i--) {
                PlayerCard card = cards.get(i);
                cardRect.offsetTo(card.getCurrentX(), card.getCurrentY());

                if (card.isSelected()) {
                    selected = card;
                    // Touching the card that is already selected changes nothing further and
                    // leaves the hand layout as it is.
                    if (cardRect.contains(down.x, down.y) && result == null) {
                        // already selected, do nothing
                        return;
                    }
                }
                if (cardRect.contains(down.x, down.y) && result == null) {
                    result = card;
                    result.setSelected(true);
                } else {
                    // Every visited card that is not the hit is deselected, so a touch on empty
                    // space leaves no card selected but moves none.
                    card.setSelected(false);
                }

                if (result != null && selected != null && result.getUniqId() == selected.getUniqId()) {
                    //clicked card is already selected
                    return;
                }
            }
            // On a new hit, the whole hand is laid out again and deselected, then the hit card is
            // selected and drawn in mode 3.
            if (result != null) {
                unselectCards(game);
                result.setSelected(true);
                surface.drawAnimation(3, result);
            }
        } catch (final Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "processDown > " + (System.currentTimeMillis() - time));
            }
        }
    }

    private void clearAnimation() {
    }

    private void clearSparks() {
        application.getGraphicsData().getSparks().clear();
    }

    private boolean isTouchAllowed(GameSurface surface) {
        // Touches are allowed only while the game waits on the device owner, no card is animating,
        // the surface is unlocked and the game has not ended.
        boolean result = (game.getWaitId() == game.getDeviceOwnerId() && !game.hasCardAnimation()
                && !surface.isLocked() && game.getGameEnd() == null);
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "isTouchAllowed: " + result + " animated:" + game.hasCardAnimation() + " lock:" + surface.isLocked());
        }
        return result;
    }


    /**
     * Spreads the owner's cards in equal slots across the canvas width on the hand row, deselects
     * each one and clears its target. With width 800, card width 100 and 6 cards, the slot is 133
     * and x = 133·i + 16, centring each card. With 10 cards the slot is 80, narrower than a card,
     * so the cards overlap at x = 80·i and the last one is placed flush right at 700. An empty
     * hand runs no iterations.
     */
    public void unselectCards(Game game) {
        try {
            int cWidth = application.getGraphicsData().getBackgroundCanvas().getWidth();
            int cHeight = application.getGraphicsData().getBackgroundCanvas().getHeight();
            int cardWidth = application.getGraphicsData().getCardsWidth();
            int cardHeight = application.getGraphicsData().getCardsHeight();
            int x;
            List<PlayerCard> cards = game.getDeviceOwner().getCards();
            int dW = (int) (cWidth / (float) cards.size());
            for (int i = 0; i < cards.size(); i++) {
                if (dW < cardWidth) {
                    if (i == cards.size() - 1) {
                        x = cWidth - cardWidth;
                    } else {
                        x = dW * i;
                    }
                } else {
                    x = dW * i + (dW - cardWidth) / 2;
                }
                PlayerCard card = cards.get(i);
                card.setSelected(false);
                card.setCurrentPosition(x, cHeight - cardHeight);
                card.setFinalPosition(-1, -1);
            }
        } catch (final Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }

}
