/*
 * Renders the battle view on an Android SurfaceView by keeping one prebuilt background bitmap and
 * copying it to the screen before drawing any moving cards over it. drawBack paints the fixed
 * layers into the shared background canvas: image, history, resources, towers, walls, card strip,
 * counters, players and the last played card. drawCardsOnBack then adds the device owner's hand to
 * that canvas. createCardAnimation sets start and end positions on PlayerCard objects, and
 * startAnimationThread runs a BackgroundRunner on its own thread with an integer type code;
 * drawAnimation dispatches on the same codes to per-frame routines. The drawedCards list is shared
 * state naming the hand cards already baked into the background, and it is emptied whenever the
 * background is rebuilt.
 */
package ru.evvalin.archmage.android.view.surface;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.android.activity.BattleScreen;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.util.CardPaintHelper;
import ru.evvalin.archmage.android.util.PlayerPaintHelper;
import ru.evvalin.archmage.android.util.ResourcesPaintHelper;
import ru.evvalin.archmage.android.util.TowerWallPaintHelper;
import ru.evvalin.archmage.android.view.Explosion;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.GameMove;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;
import ru.evvalin.archmage.model.PlayerCardAction;
import ru.evvalin.lite.R;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Obtained once in init and used for every lockCanvas and unlockCanvasAndPost pair in this
     * class.
     */
    private SurfaceHolder holder;

    /**
     * Null until the first non-negative startAnimationThread call; startAnimationThread(-1) resets
     * it to null.
     */
    private Thread animationThread;

    /**
     * Runnable handed to animationThread; it also fills imgDest through animateCard each frame and
     * reports isLocked. It is replaced by a fresh instance whenever the animation is stopped with
     * type -1.
     */
    private BackgroundRunner backgroundRunner;

    /**
     * Asset path used both as the default for the "background.image" property and as the fallback
     * when the configured image cannot be loaded.
     */
    public static final String DEFAULT_BGR = "bg/castle.jpg";

    private ArchmageApplication application;

    /**
     * Chosen once in init: the network game if there is one, otherwise the standalone game.
     */
    private Game game;

    private TouchListener touchListener;

    /**
     * Reused rectangle sized to one card; animateCard receives it and the routines then read its
     * left and top as the drawing point, so it holds only the current frame's value.
     */
    private Rect imgDest;

    /**
     * Hand cards already painted onto the background canvas, so per-frame passes skip them; every
     * full rebuild empties it first, or cards would be left out of the new background.
     */
    private ArrayList<PlayerCard> drawedCards = new ArrayList<PlayerCard>();

    /**
     * Field initializer, so it runs before init() and reads the application through its static
     * accessor rather than through the Activity. Resolution 3 turns off card zoom in init and
     * scales the card strip offset in drawCardsBack.
     */
    private int resolution = ArchmageApplication.getArchmageApplication().getGraphicsData().getResolution();

    /**
     * Each constructor only forwards to init; the context must be an Activity (cast in init), and
     * most later calls also cast it to BattleScreen.
     */
    public GameSurface(Context context) {
        super(context);
        init();
    }

    public GameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The Activity cast sits before the try block, so a context that is not an Activity makes the
     * constructor throw instead of being logged.
     */
    private synchronized void init() {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "drawEnemyCards < ");
        }
        application = (ArchmageApplication) ((Activity) getContext()).getApplication();

        try {
            this.holder = getHolder();
            holder.addCallback(this);
            // The listener is built only when absent, so repeated init calls keep one instance.
            if (this.touchListener == null) {
                this.touchListener = new TouchListener(application);
            }
            setOnTouchListener(this.touchListener);
            // card zoom is disabled for resolution 3 or by the "cardzoom" property
            if (resolution == 3 || !Boolean.parseBoolean(application.getProperty("cardzoom", "true"))) {
                setLongClickable(false);
                setOnLongClickListener(null);
            } else {
                setLongClickable(true);
                setOnLongClickListener(new LongClickListener(application));
            }
            // Network game takes priority; the standalone game is used only when no network game
            // exists.
            game = application.getNetworkGame();
            if (game == null) {
                game = application.getStandaloneGame();
            }
            backgroundRunner = new BackgroundRunner(this);
            // Failures anywhere in setup are only logged, so fields set after the failing step may
            // stay null.
            imgDest = new Rect(0, 0, application.getGraphicsData().getCardsWidth(), application.getGraphicsData().getCardsHeight());
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "drawEnemyCards > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Paints every owner card except exceptCard onto the background canvas and records it in
     * drawedCards. Slot width is canvas width divided by card count: with width 480 and 6 cards,
     * distance is 80. If cards are 70 wide, low is false and card i sits at 80*i + 5, centred in
     * its slot. If cards are 100 wide, low is true, cards overlap at 80*i, and the last card is
     * pushed to 480 - 100 = 380 so its right edge meets the canvas edge.
     */
    private void drawCardsOnBack(PlayerCard exceptCard) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "drawCardsOnBack < ");
        }
        try {
            Player player = game.getDeviceOwner();
            List<PlayerCard> playerCards = player.getCards();
            int distance = (int) (application.getGraphicsData().getBackgroundCanvas().getWidth() / (float) playerCards.size());
            boolean low = distance < application.getGraphicsData().getCardsWidth();
            int cardY = application.getGraphicsData().getBackgroundCanvas().getHeight() - application.getGraphicsData().getCardsHeight();
            // Iterates from the last card to the first, so lower-index cards are painted later and
            // overlap the cards to their right.
            for (int i = playerCards.size() - 1; i >= 0; i--) {
                PlayerCard pc = playerCards.get(i);
                // Cards are matched on getUniqId, not by reference, so a distinct object for the
                // excluded card is still skipped.
                if (exceptCard == null || pc.getUniqId() != exceptCard.getUniqId()) {
                    if (!drawedCards.contains(pc)) {
                        drawedCards.add(pc);
                        int cardX = 0;
                        if (low) {
                            if (i == playerCards.size() - 1) {
                                cardX = application.getGraphicsData().getBackgroundCanvas().getWidth() - application.getGraphicsData().getCardsWidth();
                            } else {
                                cardX = distance * i;
                            }
                        } else {
                            cardX = distance * i + (distance - application.getGraphicsData().getCardsWidth()) / 2;
                        }
                        // A current Y of 0 marks a card that has never been placed; cards already
                        // moved keep their position instead of snapping to the slot.
                        if (pc.getCurrentY() == 0) {
                            pc.setCurrentPosition(cardX, cardY);
                        }
                        Card card = application.getCards().getCardById(pc.getCardId());
                        if (ArchmageApplication.isDebug()) {
                            Log.d(ArchmageApplication.APPLICATION_TAG, "draw card: " + card.toShortString() + "imgDest:" + imgDest + " canbeused:" + player.cardCanBeUsed(card) + " cost1:" + card.getCostAt(1) + " cost2:" + card.getCostAt(2) + " discarded:" + (pc
                                    .getAction() == PlayerCardAction.DISCARD)
                                    + " res:" + resolution + " left:" + imgDest.left + " top:" + imgDest.top);
                        }


                        CardPaintHelper.drawCard(application.getGraphicsData().getBackgroundCanvas(), pc.getCurrentX(), pc.getCurrentY(), resolution, card,
                                pc
                                        .getAction() == PlayerCardAction.DISCARD, player.cardCanBeUsed(card), false, getResources());
                        // (-1, -1) means no pending motion; clearAnimation skips negative final
                        // coordinates.
                        pc.setFinalPosition(-1, -1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "drawCardsOnBack > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Type -1 stops the runner, interrupts the thread and calls notifyAll on the runner's monitor
     * to wake a thread waiting on it. It then discards both so the next call starts a fresh thread
     * with a new runner. Any other type is stored on the runner first. A missing thread is created
     * and started; an existing thread is only interrupted and keeps running the same runner, which
     * already holds the new type.
     */
    public void startAnimationThread(int animationType) {
        if (animationType == -1) {
            try {
                backgroundRunner.stop();
                animationThread.interrupt();
                synchronized (backgroundRunner) {
                    backgroundRunner.notifyAll();
                }
                // Any exception in this block is ignored, so later steps are skipped without a log
                // entry.
                animationThread = null;
                backgroundRunner = new BackgroundRunner(this);
            } catch (Exception e) {
            }
        } else {
            backgroundRunner.setAnimationType(animationType);
            if (animationThread == null) {
                animationThread = new Thread(backgroundRunner);
                animationThread.start();
            } else {
                try {
                    animationThread.interrupt();
                } catch (Exception e) {
                    Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Safe to call with no thread; it only sets the interrupt flag and does not clear the
     * reference.
     */
    public void interruptAnimation() {
        try {
            if (animationThread != null) {
                animationThread.interrupt();
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }

    /**
     * True only while a started thread has not finished; a thread that was interrupted but is
     * still running counts as live.
     */
    public boolean animationLive() {
        return animationThread != null && animationThread.isAlive();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "surfaceCreated < ");
        }
        try {
            updateBackGround();
            if (game != null) {
                if (!game.isReady()) {
                    ((BattleScreen) getContext()).vibrate();
                    ((BattleScreen) getContext()).playMediaSound(R.raw.deal);
                    game.setReady(true);
                }
            }
            if (game.hasCardAnimation()) {
                startAnimationThread(0);
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "surfaceCreated > " + (System.currentTimeMillis() - start));
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "surfaceChanged < ");
        }
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "surfaceChanged > " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "surfaceDestroyed < ");
        }
        try {
            if (animationThread != null) {
                animationThread.interrupt();
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "surfaceDestroyed > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Full redraw. It empties drawedCards so every hand card is repainted, rebuilds the scene with
     * drawBack, adds the whole hand with drawCardsOnBack(null), then copies the getBackground
     * bitmap to the screen in one post.
     */
    private void updateBackGround() {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "updateBackGround <");
        }
        try {
            drawedCards.clear();
            drawBack();
            drawCardsOnBack(null);
            Canvas screenCanvas = null;
            try {
                // If lockCanvas returns null, the drawBitmap call throws, the error is logged, and
                // the finally block finds nothing to unlock.
                screenCanvas = this.holder.lockCanvas(null);
                screenCanvas.drawBitmap(application.getGraphicsData().getBackground(), 0, 0, application.getGraphicsData().getDefaultPaint());
                holder.unlockCanvasAndPost(screenCanvas);
                // Clearing the reference after a successful post stops the finally block from
                // unlocking the same canvas twice; after a failure mid-draw, the finally block
                // still releases the lock.
                screenCanvas = null;
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            } finally {
                if (screenCanvas != null) {
                    holder.unlockCanvasAndPost(screenCanvas);
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "updateBackGround > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * The local game shadows the field and is fetched again on each call, so the drawing follows
     * the application's current game even if it has changed since init.
     */
    public synchronized void drawBack() {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "drawBack < ");
        }
        try {
            Game game = application.getNetworkGame();
            if (game == null) {
                game = application.getStandaloneGame();
            }

            Canvas bgndCanvas = application.getGraphicsData().getBackgroundCanvas();
            // A missing or unloadable configured image falls back to DEFAULT_BGR; a null or
            // recycled bitmap is skipped and the canvas keeps its old pixels in that area.
            String bgImage = application.getProperty("background.image", DEFAULT_BGR);
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "read background from " + bgImage);
            }
            AssetManager aManager = getResources().getAssets();
            Bitmap bgrImg = PaintHelper.getBitmap(bgImage, aManager, false);
            if (bgrImg == null) {
                if (ArchmageApplication.isDebug()) {
                    Log.d(ArchmageApplication.APPLICATION_TAG, "bgImg is null, use default");
                }
                bgrImg = PaintHelper.getBitmap(DEFAULT_BGR, getResources().getAssets(), false);
            }
            if (bgrImg != null && !bgrImg.isRecycled()) {
                // The image is stretched to the full canvas width and to the height minus one card
                // row, leaving the bottom row for the card strip.
                bgndCanvas.drawBitmap(bgrImg, new Rect(0, 0, bgrImg.getWidth(), bgrImg.getHeight()), new Rect(0, 0, bgndCanvas.getWidth(), bgndCanvas.getHeight() - application.getGraphicsData().getCardsHeight()),
                        application.getGraphicsData().getDefaultPaint());
            }

            // Layer order matters: each helper paints over the previous ones, and the card strip
            // goes under the counters and players.
            CardPaintHelper.drawGameHistory(bgndCanvas, application.getCards(), game, resolution, getResources());

            ResourcesPaintHelper.drawResources(bgndCanvas, resolution, game, getResources());
            TowerWallPaintHelper.drawTowers(bgndCanvas, resolution, game, getResources());
            TowerWallPaintHelper.drawWalls(bgndCanvas, resolution, game, getResources());
            drawCardsBack(bgndCanvas, resolution);
            TowerWallPaintHelper.drawCounters(bgndCanvas, resolution, getResources());
            PlayerPaintHelper.drawPlayers(bgndCanvas, resolution, game, getResources());

            // The most recent move's card is drawn at the owner's or the opponent's final spot.
            // !isApplied() is passed in the argument used elsewhere for the discard flag, so a
            // move not yet applied is drawn like a discarded card.
            if (!game.getMove().isEmpty()) {
                GameMove lastMove = (GameMove) game.getMove().get(game.getMove().size() - 1);
                Card card = application.getCards().getCardById(lastMove.getCardId());
                boolean isOwner = lastMove.getPlayerId() == game.getDeviceOwnerId();
                CardPaintHelper.drawCard(bgndCanvas, CardPaintHelper.getFinalX(bgndCanvas, isOwner, resolution), CardPaintHelper.getFinalY(bgndCanvas, isOwner, resolution), resolution, card, !lastMove
                        .isApplied(), true, false, getResources());
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "drawBack > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Covers the hand area with the body image, starting 2*resolution pixels above the card row.
     * For example, with canvas height 320, card height 90 and resolution 2, the strip spans from y
     * 226 to 320. There is no catch here, so a load failure is thrown into the caller's handler.
     */
    private void drawCardsBack(Canvas bgndCanvas, int resolution) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "drawCardsBack < ");
        }
        try {
            Bitmap bgrImg = PaintHelper.getBitmap("images/body.jpg", getResources().getAssets(), false);
            int cardY = bgndCanvas.getHeight() - application.getGraphicsData().getCardsHeight();
            bgndCanvas.drawBitmap(bgrImg, new Rect(0, 0, bgrImg.getWidth(), bgrImg.getHeight()), new Rect(0, cardY - 2 * resolution, bgndCanvas.getWidth(), bgndCanvas.getHeight()),
                    application.getGraphicsData()
                            .getDefaultPaint());
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "drawCardsBack > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Used for animation type 3. It rebuilds the background without the given card, then draws
     * that card only on the screen at its current position. The card therefore floats above the
     * hand without being baked in.
     */
    private void updateForCard(PlayerCard card) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "updateForCard < " + card);
        }
        try {
            drawedCards.clear();
            drawBack();
            drawCardsBack(application.getGraphicsData().getBackgroundCanvas(), resolution);
            drawCardsOnBack(card);
            Canvas screenCanvas = null;
            try {
                screenCanvas = this.holder.lockCanvas(null);
                screenCanvas.drawBitmap(application.getGraphicsData().getBackground(), 0, 0, application.getGraphicsData().getDefaultPaint());
                if (card != null) {
                    drawedCards.remove(card);
                    Card cardToPaint = application.getCards().getCardById(card.getCardId());
                    CardPaintHelper.drawCard(screenCanvas, card.getCurrentX(), card.getCurrentY(), resolution, cardToPaint, card.getAction() == PlayerCardAction.DISCARD, game.getDeviceOwner().cardCanBeUsed(cardToPaint),
                            false, getResources());
                }
                holder.unlockCanvasAndPost(screenCanvas);
                screenCanvas = null;
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            } finally {
                if (screenCanvas != null) {
                    holder.unlockCanvasAndPost(screenCanvas);
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "updateForCard > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Cheap per-move redraw: it does not rebuild the background and only copies it and draws the
     * card at its current position. It relies on a background built without this card, as
     * updateForCard leaves it; otherwise the card would also show at its old spot.
     */
    public synchronized void updateForCardMove(PlayerCard card) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "updateForCardMove < " + card);
        }
        try {
            Canvas screenCanvas = null;
            try {
                screenCanvas = this.holder.lockCanvas(null);
                screenCanvas.drawBitmap(application.getGraphicsData().getBackground(), 0, 0, application.getGraphicsData().getDefaultPaint());
                if (card != null) {
                    drawedCards.remove(card);
                    Card cardToPaint = application.getCards().getCardById(card.getCardId());
                    CardPaintHelper.drawCard(screenCanvas, card.getCurrentX(), card.getCurrentY(), resolution, cardToPaint, card.getAction() == PlayerCardAction.DISCARD, game.getDeviceOwner().cardCanBeUsed(cardToPaint),
                            false, getResources());
                }
                holder.unlockCanvasAndPost(screenCanvas);
                screenCanvas = null;
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            } finally {
                if (screenCanvas != null) {
                    holder.unlockCanvasAndPost(screenCanvas);
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "updateForCardMove > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Type codes: 0 moves the whole owner hand, 1 the owner's acting card, and 2 rebuilds the hand
     * on the background and then moves the opponent's acting card. Type 3 redraws around a held
     * card passed as animationObject, which must be a PlayerCard, and 4 does a full refresh. Any
     * other code draws nothing.
     */
    public synchronized void drawAnimation(int animationType, Object animationObject) {
        try {
            switch (animationType) {
                case 0:
                    // Emptied on every type 0 frame, so animateAll checks every card again and
                    // repaints settled ones onto the background.
                    drawedCards.clear();
                    animateAll();
                    break;
                case 1:
                    animatePlayerCard();
                    break;
                case 2:
                    drawedCards.clear();
                    drawCardsOnBack(null);
                    animateEnemyCard();
                    break;
                case 3:
                    updateForCard((PlayerCard) animationObject);
                    break;
                case 4:
                    updateBackGround();
                    break;
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
    }

    /**
     * Animates the first opponent card that has an action. Each frame copies the background, lets
     * the runner place imgDest and draws the card there. Once the card is no longer animated it is
     * also painted onto the background canvas, so it stays after the motion ends.
     */
    private void animateEnemyCard() {
        Canvas screenCanvas = null;
        try {
            try {
                Player enemyPlayer = game.getOppositePlayer(game.getDeviceOwnerId());
                List<PlayerCard> cards = enemyPlayer.getCards();
                PlayerCard forDraw = null;
                // the first card with an action is the one being animated
                for (int i = 0; i < cards.size(); i++) {
                    PlayerCard pc = cards.get(i);
                    if (pc.getAction() == null) {
                        continue;
                    }
                    forDraw = pc;
                    break;
                }
                screenCanvas = this.holder.lockCanvas(null);
                // A null canvas means the surface is unavailable. The frame is dropped, sparks are
                // cleared, and clearAnimation moves every card straight to its target.
                if (screenCanvas != null) {
                    if (forDraw != null) {
                        screenCanvas.drawBitmap(application.getGraphicsData().getBackground(), 0, 0, application.getGraphicsData().getDefaultPaint());
                        Card card = application.getCards().getCardById(forDraw.getCardId());
                        // animateCard is called with the shared imgDest, whose left and top are
                        // read right after as the card's drawing point for this frame.
                        backgroundRunner.animateCard(imgDest, forDraw);
                        CardPaintHelper.drawCard(screenCanvas, imgDest.left, imgDest.top, resolution, card, forDraw.getAction() == PlayerCardAction.DISCARD, true, false, getResources());
                        if (!forDraw.isAnimated()) {
                            CardPaintHelper.drawCard(application.getGraphicsData().getBackgroundCanvas(), imgDest.left, imgDest.top, resolution, card, forDraw.getAction() == PlayerCardAction.DISCARD, true, false,
                                    getResources());
                        }
                    }
                    holder.unlockCanvasAndPost(screenCanvas);
                } else {
                    application.getGraphicsData().getSparks().clear();
                    clearAnimation();
                }
                screenCanvas = null;
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
        } finally {
            if (screenCanvas != null) {
                holder.unlockCanvasAndPost(screenCanvas);
            }
        }
    }

    /**
     * Two passes over the owner's hand. First, cards no longer animated and not yet recorded are
     * painted onto the background once, get their final position reset to (-1, -1), and are
     * recorded in drawedCards. Then the background is copied to the screen, and each card still
     * moving is drawn at the point the runner writes into imgDest, with any sparks over the top.
     */
    private void animateAll() {
        List<PlayerCard> cards;
        Canvas screenCanvas = null;
        try {
            cards = game.getDeviceOwner().getCards();
            // cards that finished moving are painted onto the background once
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard pc = cards.get(i);
                if (pc.isAnimated()) {
                    continue;
                }
                if (drawedCards.contains(pc)) {
                    continue;
                }
                Card card = application.getCards().getCardById(pc.getCardId());
                CardPaintHelper.drawCard(application.getGraphicsData().getBackgroundCanvas(), pc.getCurrentX(), pc.getCurrentY(), resolution, card, pc.getAction() == PlayerCardAction.DISCARD, game.getDeviceOwner()
                                .cardCanBeUsed(card),
                        false, getResources());
                pc.setFinalPosition(-1, -1);
                drawedCards.add(pc);
            }

            screenCanvas = this.holder.lockCanvas(null);
            if (screenCanvas != null) {
                screenCanvas.drawBitmap(application.getGraphicsData().getBackground(), 0, 0, application.getGraphicsData().getDefaultPaint());
                // Only cards absent from drawedCards reach the runner, so settled cards are not
                // drawn twice in the same frame.
                for (int i = 0; i < cards.size(); i++) {
                    PlayerCard pc = cards.get(i);
                    if (drawedCards.contains(pc)) {
                        continue;
                    }
                    Card card = application.getCards().getCardById(pc.getCardId());
                    backgroundRunner.animateCard(imgDest, pc);
                    CardPaintHelper.drawCard(screenCanvas, imgDest.left, imgDest.top, resolution, card, pc.getAction() == PlayerCardAction.DISCARD, game.getDeviceOwner().cardCanBeUsed(card), false,
                            getResources());
                }
                if (!application.getGraphicsData().getSparks().isEmpty()) {
                    drawSparks(screenCanvas);
                }
                holder.unlockCanvasAndPost(screenCanvas);
            } else {
                application.getGraphicsData().getSparks().clear();
                clearAnimation();
            }
            screenCanvas = null;
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (screenCanvas != null) {
                holder.unlockCanvasAndPost(screenCanvas);
            }
        }
    }

    /**
     * Same steps as animateEnemyCard, applied to the device owner's hand: the first card with a
     * non-null action is the one moved.
     */
    private void animatePlayerCard() {
        Canvas screenCanvas = null;
        try {
            try {
                // Like the enemy version, only one card per frame is drawn; other owner cards with
                // actions wait until this one has no action.
                List<PlayerCard> cards = game.getDeviceOwner().getCards();
                PlayerCard forDraw = null;
                for (int i = 0; i < cards.size(); i++) {
                    PlayerCard pc = cards.get(i);
                    if (pc.getAction() == null) {
                        continue;
                    }
                    forDraw = pc;
                    break;
                }
                screenCanvas = this.holder.lockCanvas(null);
                if (screenCanvas != null) {
                    if (forDraw != null) {
                        screenCanvas.drawBitmap(application.getGraphicsData().getBackground(), 0, 0, application.getGraphicsData().getDefaultPaint());
                        Card card = application.getCards().getCardById(forDraw.getCardId());
                        backgroundRunner.animateCard(imgDest, forDraw);
                        CardPaintHelper.drawCard(screenCanvas, imgDest.left, imgDest.top, resolution, card, forDraw.getAction() == PlayerCardAction.DISCARD, true, false, getResources());
                        if (!forDraw.isAnimated()) {
                            CardPaintHelper.drawCard(application.getGraphicsData().getBackgroundCanvas(), imgDest.left, imgDest.top, resolution, card, forDraw.getAction() == PlayerCardAction.DISCARD, true, false,
                                    getResources());
                        }
                    }
                    holder.unlockCanvasAndPost(screenCanvas);
                } else {
                    application.getGraphicsData().getSparks().clear();
                    clearAnimation();
                }
                screenCanvas = null;
            } catch (Exception e) {
                Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
            }
        } finally {
            if (screenCanvas != null) {
                holder.unlockCanvasAndPost(screenCanvas);
            }
        }
    }

    /**
     * Draws every live explosion and collects dead ones in a separate list, removing them only
     * after the loop so the indexed iteration is not disturbed. It returns true when any sparks
     * remain. Example: with 3 sparks, one of them dead, 2 are drawn, 1 is removed and the result
     * is true.
     */
    private boolean drawSparks(Canvas screenCanvas) {
        boolean res = false;
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "drawSparks < sparks " + application.getGraphicsData().getSparks().size());
        }
        try {
            if (!application.getGraphicsData().getSparks().isEmpty()) {
                List<Explosion> sparksToRemove = new ArrayList<Explosion>();
                for (int i = 0; i < application.getGraphicsData().getSparks().size(); i++) {
                    Explosion s = (Explosion) application.getGraphicsData().getSparks().get(i);
                    if (s.isAlive()) {
                        s.draw(screenCanvas);
                    } else {
                        sparksToRemove.add(s);
                    }
                }
                application.getGraphicsData().getSparks().removeAll(sparksToRemove);
                if (!application.getGraphicsData().getSparks().isEmpty()) {
                    res = !res;
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "drawSparks > " + (System.currentTimeMillis() - start));
            }
        }
        return res;
    }

    /**
     * Always clears sparks first, then tells the BattleScreen how to finish. Type 0 calls
     * animationEnd(null). Types 1 and 2 empty drawedCards so the next rebuild repaints the hand,
     * then apply the owner's or the opponent's discard. Other types only clear the sparks.
     */
    public void endAnimation(int animationType) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "endAnimation < animationType:" + animationType);
        }
        try {
            application.getGraphicsData().getSparks().clear();
            switch (animationType) {
                case 0:
                    ((BattleScreen) getContext()).animationEnd(null);
                    break;
                case 1:
                    drawedCards.clear();
                    ((BattleScreen) getContext()).applyDiscardPlayerCard();
                    break;
                case 2:
                    drawedCards.clear();
                    ((BattleScreen) getContext()).applyDiscardEnemyCard();
                    break;
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "endAnimation > " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Sets up motion before the runner starts. A non-null card is treated as the opponent's: it
     * starts just past the right edge at y 0 and ends at the opponent's final spot. Null lays out
     * the owner's hand into the same slots drawCardsOnBack uses.
     */
    public synchronized void createCardAnimation(PlayerCard card) {
        try {
            int cardHeight = application.getGraphicsData().getCardsHeight();
            int cardWidth = application.getGraphicsData().getCardsWidth();
            int width = application.getGraphicsData().getBackgroundCanvas().getWidth();
            if (card != null) {
                // enemy card flies in from the right edge to its final spot
                int cardX = CardPaintHelper.getFinalX(width, false, resolution);
                // cD is only written to the debug log.
                int cD = application.getGraphicsData().getCardsHeight();
                int cardY = CardPaintHelper.getFinalY(application.getGraphicsData().getBackgroundCanvas().getHeight(), false, resolution);
                card.setCurrentPosition(width + cardWidth, 0);
                card.setFinalPosition(cardX, cardY);
                if (ArchmageApplication.isDebug()) {
                    Log.d(ArchmageApplication.APPLICATION_TAG, "create animation for enemy card: " + card + " cD " + cD);
                }
            } else {
                Player player = game.getDeviceOwner();
                // The division runs before the empty check; with no cards it gives a float
                // infinity, but the loop below is skipped in that case.
                int distance = (int) (width / (float) player.getCards().size());
                List<PlayerCard> playerCards = player.getCards();
                if (playerCards != null && !playerCards.isEmpty()) {
                    PlayerCard keyCard = playerCards.get(0);
                    for (int i = playerCards.size() - 1; i >= 0; i--) {
                        PlayerCard pc = playerCards.get(i);

                        boolean low = distance < cardWidth;
                        int cardX = 0;
                        if (low) {
                            if (i == playerCards.size() - 1) {
                                cardX = application.getGraphicsData().getBackgroundCanvas().getWidth() - cardWidth;
                            } else {
                                cardX = distance * i;
                            }

                        } else {
                            cardX = distance * i + (distance - cardWidth) / 2;
                        }

                        // Every hand card gets its slot as target, even one already in place,
                        // since an unchanged position simply yields no motion.
                        pc.setFinalPosition(cardX, application.getGraphicsData().getBackgroundCanvas().getHeight() - cardHeight);
                        // A card never placed (Y of 0) starts one canvas width to the right of its
                        // slot on the same row. With width 480, 6 cards 70 wide, slot 2 ends at x
                        // 165 and starts at x 645.
                        if (pc.getCurrentY() == 0) {
                            pc.setCurrentPosition(application.getGraphicsData().getBackgroundCanvas().getWidth() + cardX, application.getGraphicsData().getBackgroundCanvas().getHeight() - cardHeight);
                        }
                        // discarded cards slide down out of view
                        if (pc.getAction() != null) {
                            if (pc.getAction() == PlayerCardAction.DISCARD) {
                                // Replaces the slot target computed above, using the current
                                // position, so a discard drops straight down by one card height
                                // from wherever it is.
                                pc.setFinalPosition(pc.getCurrentX(), pc.getCurrentY() + cardHeight);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "create card animation: " + card);
            }
        }
    }

    /**
     * Draws the opponent's card chosen by getCardForMove at the point the runner writes into a
     * local rectangle. While it is moving it goes to the screen canvas; once settled it is painted
     * onto the background so it persists.
     */
    private void drawEnemyCards(Canvas screenCanvas) {
        long start = System.currentTimeMillis();
        if (ArchmageApplication.isDebug()) {
            Log.d(ArchmageApplication.APPLICATION_TAG, "drawEnemyCards < ");
        }
        int cardHeight = application.getGraphicsData().getCardsHeight();
        int cardWidth = application.getGraphicsData().getCardsWidth();
        try {
            Player enemyPlayer = game.getOppositePlayer(game.getDeviceOwner().getId());
            PlayerCard enemyCard = enemyPlayer.getCardForMove();
            if (enemyCard != null) {
                Card card = application.getCards().getCardById(enemyCard.getCardId());
                // A new local Rect is used here instead of the shared imgDest field, so this call
                // leaves the field untouched.
                Rect imgDest = new Rect(0, 0, cardWidth, cardHeight);
                backgroundRunner.animateCard(imgDest, enemyCard);
                Canvas cardcanvas = screenCanvas;
                if (enemyCard.isAnimated()) {
                    cardcanvas = screenCanvas;
                } else {
                    cardcanvas = application.getGraphicsData().getBackgroundCanvas();
                }
                CardPaintHelper.drawCard(cardcanvas, imgDest.left, imgDest.top, resolution, card, enemyCard.getAction() == PlayerCardAction.DISCARD, true, false, getResources());
            } else {
                if (ArchmageApplication.isDebug()) {
                    Log.d(ArchmageApplication.APPLICATION_TAG, "drawEnemyCards enemy cards null");
                }
            }
        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        } finally {
            if (ArchmageApplication.isDebug()) {
                Log.d(ArchmageApplication.APPLICATION_TAG, "drawEnemyCards > " + (System.currentTimeMillis() - start));
            }
        }
    }

    @Override
    public void clearAnimation() {
        List<PlayerCard> cards = game.getDeviceOwner().getCards();
        for (int i = 0; i < cards.size(); i++) {
            PlayerCard pc = cards.get(i);
            if (pc.getCurrentX() != pc.getFinalX() && pc.getFinalX() >= 0 || pc.getCurrentY() != pc.getFinalY() && pc.getFinalY() >= 0) {
                pc.setCurrentPosition(pc.getFinalX(), pc.getFinalY());
            }
            // Reset for every card, moved or not, so no motion is left pending.
            pc.setFinalPosition(-1, -1);

        }

        cards = game.getOppositePlayer(game.getDeviceOwnerId()).getCards();
        for (int i = 0; i < cards.size(); i++) {
            PlayerCard pc = cards.get(i);
            // Enemy cards use the same test: only a non-negative final coordinate triggers the
            // snap.
            if (pc.getCurrentX() != pc.getFinalX() && pc.getFinalX() >= 0 || pc.getCurrentY() != pc.getFinalY() && pc.getFinalY() >= 0) {
                pc.setCurrentPosition(pc.getFinalX(), pc.getFinalY());
            }
            pc.setFinalPosition(-1, -1);

        }
        // Emptied so the next rebuild paints every card at its new position onto the background.
        drawedCards.clear();
    }

    /**
     * Reports false when there is no runner; otherwise it passes on the runner's own lock state.
     */
    public boolean isLocked() {
        return backgroundRunner != null && backgroundRunner.isLocked();
    }

}
