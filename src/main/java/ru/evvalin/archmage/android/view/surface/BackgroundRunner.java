/*
 * Drives card and spark animation on a background thread for a GameSurface. setAnimationType
 * records a request time and raises the animated and locked flags under requestLock. run then
 * draws frames through GameSurface.drawAnimation until the game reports no card animation and the
 * sparks list is empty, calls endAnimation, and sleeps until the next request or an interrupt.
 * animateCard is called for each card and uses the shared static start time to place it between
 * its current and final positions. isLocked reports whether a requested animation is still holding
 * the lock, and stop ends the run loop after the current pass.
 */
package ru.evvalin.archmage.android.view.surface;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.PlayerCard;

public class BackgroundRunner implements Runnable {

    private int animationType;
    private volatile boolean stop = false;
    /**
     * Raised by each request and cleared by run only when no newer request arrived during the
     * pass; the idle loop keeps sleeping while it is false.
     */
    private volatile boolean animated = false;
    /**
     * True from a request until card animation ends or the runner goes idle.
     */
    private volatile boolean locked;
    private final Object requestLock = new Object();
    private ArchmageApplication application;
    private Game game;
    private GameSurface gameSurface;

    public BackgroundRunner(GameSurface gameSurface) {
        this.gameSurface = gameSurface;
        // The view's context must be an Activity whose application is ArchmageApplication; the
        // network game is preferred over the standalone one.
        application = (ArchmageApplication) ((Activity) gameSurface.getContext()).getApplication();
        if (application.getNetworkGame() != null) {
            game = application.getNetworkGame();
        } else {
            game = application.getStandaloneGame();
        }
    }

    /**
     * Duration of a card move in milliseconds, read once from the cards.animation.time property
     * with 400 as default and shared by every instance.
     */
    private static long animationTime = Long.parseLong(ArchmageApplication.getArchmageApplication().getProperty("cards.animation.time", "400"));
    private static long enemyAnimationTime = 400;
    private static long playerAnimationTime = 300;

    public void setAnimationType(int type){
        // The lock makes the start time and both flags change together, so run's check-and-clear
        // at the end of a pass sees either all of a request or none of it.
        synchronized (requestLock) {
            animationType = type;
            animationStartTime = System.currentTimeMillis();
            animated = true;
            locked = true;
        }
    }

    /**
     * Static, so the start time is shared by all runners and read by animateCard; 0 means no
     * request is active.
     */
    private static volatile long animationStartTime = 0;

    public synchronized void run(){
        long time = System.currentTimeMillis();
        if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "run < ");
        while (!stop) {
            // Remembers which request this pass serves; if setAnimationType runs during drawing,
            // the start time changes and the flags survive for another pass.
            long requestTime = animationStartTime;
            try{
                boolean hasCardAnimation = game.hasCardAnimation();
                // Draws a frame about every 8 ms while card moves or sparks remain.
                while (hasCardAnimation || !application.getGraphicsData().getSparks().isEmpty()) {
                    if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "run running: " + Thread.currentThread().getId()+" card Animation:"+game.hasCardAnimation());
                    gameSurface.drawAnimation(animationType, null);
                    hasCardAnimation = game.hasCardAnimation();

                    if (!hasCardAnimation) locked = false;

                    try{
    						Thread.sleep(8);
    				}catch(Exception e){}
                }
            } finally {
                if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "run > "+ (System.currentTimeMillis() - time));
            }

            if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "Animation "+animationType+" finished");
            synchronized (requestLock) {
                if (animationStartTime == requestTime) {
                    animationStartTime = 0;
                    animated = false;
                }
            }

            // With a zero duration cards jump straight to their final spot, so nothing needs to
            // hold the lock.
            if (animationTime == 0) locked = false;

            // Called after every pass, even one that drew no frame.
            gameSurface.endAnimation(animationType);

            // sleep until a new animation is requested; an interrupt wakes the runner
            try{
                // Rechecks the flags every 100 s; an interrupt leaves at once and returns to the
                // outer loop.
                while(!animated && !stop){
                    locked = false;
                    if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "BackgroundRunner going to sleep");
                    Thread.sleep(100000);
                }
            }catch(InterruptedException e){
                if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "BackgroundRunner Interrupted");
            }
        }
    }

	/**
	 * Moves imgDest to the card's place for this frame; a card with a negative final coordinate
	 * stays at its current spot. Inside the window from start to start plus animationTime the
	 * position is linear: with animationTime 400 and 100 ms elapsed, coef is 0.25, so a card going
	 * from y 500 to 300 is drawn at 450.
	 */
	public void animateCard(Rect imgDest, PlayerCard playerCard) {
        int x = playerCard.getCurrentX();
        int y = playerCard.getCurrentY();

        if(playerCard.getFinalX() >= 0 && playerCard.getFinalY() >= 0) {
            // An empty window, from no request or a zero duration, never reaches the division
            // below.
            if (animationStartTime > 0 && animationStartTime + animationTime > System.currentTimeMillis()) {
                if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "animation for " + playerCard);
                long time = System.currentTimeMillis();
                if (time > animationStartTime + animationTime) time = animationStartTime + animationTime;
                float coef = (float) (time - animationStartTime) / animationTime;
                if (playerCard.getCurrentY() != playerCard.getFinalY())
                    y = (int) (playerCard.getCurrentY() + (playerCard.getFinalY() - playerCard.getCurrentY()) * coef);

                if (playerCard.getCurrentX() != playerCard.getFinalX())
                    x = (int) (playerCard.getCurrentX() + (playerCard.getFinalX() - playerCard.getCurrentX()) * coef);

            } else {

                // Past the window the card snaps to its target, which becomes its current
                // position, and final is reset to -1 so later calls skip interpolation.
                y = playerCard.getFinalY();
                x = playerCard.getFinalX();

                playerCard.setCurrentPosition(x, y);
                playerCard.setFinalPosition(-1, -1);
            }
        }

        imgDest.offsetTo(x, y);
    }

    public boolean isLocked() {
        return locked;
    }

    public void stop() {
        stop = true;
    }
}
