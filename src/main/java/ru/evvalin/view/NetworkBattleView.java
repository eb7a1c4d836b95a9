/*
 * Renders a network battle each time the view draws. BattleSupport draws first, then update reads
 * the network game held by the application object. update refreshes the desk background when
 * flagged, draws the owner's cards with drawCardsReverse, then the played cards and the enemy's
 * last played cards, then the live explosions. When a played-card animation ends during the frame,
 * the card description is updated. If the last arrived move then carries an end state, an
 * EndScreen is published to the activity. While animations or explosions remain, further frames
 * are requested with invalidate, and any exception is sent to the activity as a user error
 * message.
 */
package ru.evvalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import ru.calvalin.model.EndScreen;
import ru.calvalin.model.TextMessage;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.activity.NetworkGameActivity;
import ru.evvalin.listener.NetworkBattleTouchListener;
import ru.evvalin.listener.NetworkOnLongClick;
import ru.evvalin.service.ArchmageApplication;
import ru.evvalin.util.Constant;
import ru.evvalin.util.Explosion;
import ru.evvalin.util.paint.PaintFactory;

public class NetworkBattleView extends BattleSupport {

    private NetworkGameActivity activity;

    public NetworkBattleView(Context context) {
        super(context);
    }

    public NetworkBattleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkBattleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void init() {
        setOnTouchListener(new NetworkBattleTouchListener());
        setOnLongClickListener(new NetworkOnLongClick());
        // The cast throws unless the view lives in a NetworkGameActivity, which update needs for
        // errors and end screens.
        activity = (NetworkGameActivity) getContext();
    }

    @Override
    public void onDraw(Canvas canvas) {
        GameConstants.putConstant(Constant.UPDATE_TIME, 10);
        super.onDraw(canvas);
        update(canvas);
    }


    private void update(Canvas c) {
        try {

            ArchmageApplication application = ((ArchmageApplication) getContext().getApplicationContext());
            // Without a network game, only connectionError is reported and nothing is drawn.
            if (application.getNetworkGame() == null) {
                activity.connectionError("No game");
            } else {

                if (application.getNetworkGame().isNeedUpdate()) {
                    this.setBackgroundDrawable(new BitmapDrawable(application.getNetworkGame().getDeskBitmap()));
                }
                // Both flags are sampled before the cards are drawn, so the comparison below can
                // spot an animation that stopped during this frame.
                boolean hasCardAnimation = false;
                boolean hasCardMoveAnimation = false;
                if (application.getNetworkGame().hasAnimation()) {
                    hasCardAnimation = true;
                }

                if (application.getNetworkGame().hasPlayedAnimation()) {
                    hasCardMoveAnimation = true;
                }

                PaintFactory.getPaintHelper().drawCardsReverse(c, application.getNetworkGame().getOwner().getCard(), true, getResources().getAssets());
                PaintFactory.getPaintHelper().drawCards(c, application.getNetworkGame().getPlayed(), true, getResources().getAssets());
                PaintFactory.getPaintHelper().drawCards(c, application.getNetworkGame().getEnemyPlayedLast(), true, getResources().getAssets());


                // the played-card animation has just finished
                if (hasCardMoveAnimation && !application.getNetworkGame().hasPlayedAnimation()) {
                    // Runs only on the one frame where the played-card animation changes from
                    // running to finished.
                    application.getNetworkGame().updateCardDescByMove();


                    // End state 0 means the game goes on, -1 a draw, and any other value is the
                    // winner's player id: with owner id 5, state 5 is a victory and state 8 a
                    // loss.
                    if (application.getNetworkGame().getLastMoveArrived() != null && application.getNetworkGame().getLastMoveArrived().getEndState() != 0) {

                        EndScreen endScreen = new EndScreen();
                        endScreen.setWinPlayerId(application.getNetworkGame().getLastMoveArrived().getEndState());
                        endScreen.setCoins(application.getNetworkGame().getLastMoveArrived().getCoins());
                        endScreen.setStatistics(application.getNetworkGame().getLastMoveArrived().getStatistics());

                        if (application.getNetworkGame().getLastMoveArrived().getEndState() == -1) {
                            endScreen.setStatus(EndScreen.PARITY);
                        } else if (application.getNetworkGame().getLastMoveArrived().getEndState() == application.getNetworkGame().getOwner().getId()) {
                            endScreen.setStatus(EndScreen.VICTORY);
                            // The "name" placeholder in the playerwin text becomes the winner's
                            // name.
                            endScreen.setMsg(getResources().getString(R.string.playerwin).replace("name", application.getNetworkGame().getOwner().getName()));
                        } else {
                            endScreen.setStatus(EndScreen.LOSE);
                            endScreen.setMsg(getResources().getString(R.string.playerwin).replace("name", application.getNetworkGame().getEnemy().getName()));
                            // A loss reports zero coins, overriding the value copied from the move
                            // above.
                            endScreen.setCoins(0);
                        }

                        endScreen.setGameId(application.getNetworkGame().getLastMoveArrived().getGameId());

                        activity.publish(endScreen);
                    }

                }
                // Finished explosions are collected and removed after the indexed loop, so the
                // list is never changed while it is being walked.
                ArrayList<Explosion> forRemove = new ArrayList<Explosion>();
                if (application.getNetworkGame() != null && !application.getNetworkGame().getExplosions().isEmpty()) {
                    for (int i = 0; i < application.getNetworkGame().getExplosions().size(); i++) {
                        Explosion explosion = (Explosion) application.getNetworkGame().getExplosions().get(i);
                        if (explosion.isAlive()) {
                            explosion.draw(c);
                        } else {
                            forRemove.add((Explosion) explosion);
                        }
                    }
                    application.getNetworkGame().getExplosions().removeAll(forRemove);
                    if (!application.getNetworkGame().getExplosions().isEmpty()) {
                        // Keeps requesting frames until every explosion has finished.
                        invalidate();
                    }
                }


                if (hasCardAnimation) {
                    // Requests another frame while the card animation sampled at the start of this
                    // frame was active.
                    invalidate();
                }


            }
        } catch (Exception ex) {

            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(bais);
            ex.printStackTrace(pw);
            // Flushes the writer so the stack trace reaches the byte buffer before toString reads
            // it.
            pw.flush();
            TextMessage tx = new TextMessage();
            tx.setText(ex.getMessage() + " " + bais.toString());
            tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
            activity.sendMessage(tx);
        }


    }
}
