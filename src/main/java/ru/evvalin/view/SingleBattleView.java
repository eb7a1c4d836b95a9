/*
 * Draws a single-player battle and runs the enemy's turn from a timer. The shared Game is read
 * from GameConstants under Constant.GAME at each use instead of being kept in a field. Each onDraw
 * paints the played cards, the owner's hand and the live explosions. When the game is waiting on
 * an action and applyAction accepts it, the view records moveTime and subscribes itself to
 * TimerService. publishTime waits until latency milliseconds have passed, then unsubscribes and
 * either lets the enemy act and redraws or, once the state is END, swaps in the end screen through
 * prepareEndScreen.
 */
package ru.evvalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.activity.SingleBattleActivity;
import ru.evvalin.listener.OnLongClick;
import ru.evvalin.listener.SingleBattleTouchListener;
import ru.evvalin.listener.TimerListener;
import ru.evvalin.service.Game;
import ru.evvalin.service.TimerService;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.Constant;
import ru.evvalin.util.Explosion;
import ru.evvalin.util.GameState;
import ru.evvalin.util.TimeHandler;
import ru.evvalin.util.paint.PaintFactory;

public class SingleBattleView extends BattleSupport implements TimerListener {
    /**
     * Anything that asks this view for its Handler gets this TimeHandler, which is built around
     * the view.
     */
    private TimeHandler timeHandler = new TimeHandler(this);
    /**
     * Minimum wait in milliseconds between an accepted action and the enemy's reply; with moveTime
     * 5000 a tick at 5999 is ignored and a tick at 6000 triggers.
     */
    private long latency = 1000;
    /**
     * Set from System.currentTimeMillis() when applyAction succeeds; publishTime subtracts it from
     * each tick.
     */
    private long moveTime;


    public SingleBattleView(Context context) {
        super(context);
    }

    public SingleBattleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleBattleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void init() {
        GameConstants.getInstance();
        Game game = (Game) GameConstants.getConstant(Constant.GAME);

        setOnTouchListener(new SingleBattleTouchListener());
        if (game != null) {
            game.registryView(this);
            // The board bitmap is only replaced when the game flags the desk as changed.
            if (game.isUpdateDesck()) {
                setBackgroundDrawable(new BitmapDrawable(game.getDesc()));
            }
            OnLongClick onLongClick = new OnLongClick();
            setOnLongClickListener(onLongClick);
        }
        TimerService.registryListener(null);
        TimerService.startService();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Sets the UPDATE_TIME constant to 10 on every frame, before any drawing.
        GameConstants.putConstant(Constant.UPDATE_TIME, 10);
        super.onDraw(canvas);
        try {
            updateDesc(canvas);
        } catch (CloneNotSupportedException e) {
        }
    }

    /**
     * Frees the game's resources, switches the activity to the endgame layout and fills in move
     * and damage totals, the reason the game ended, and win or loss. The context must be a
     * SingleBattleActivity for the cast to succeed. The result is added to the settings score, and
     * the settings are saved before the game is marked inactive.
     */
    public void prepareEndScreen() {
        GameConstants.getInstance();
        Game game = (Game) GameConstants.getConstant(Constant.GAME);
        game.releaseResources();
        SingleBattleActivity gameActivity = (SingleBattleActivity) getContext();
        gameActivity.setContentView(R.layout.endgame);
        TextView endBy = (TextView) gameActivity.findViewById(R.id.endBy);
        TextView endType = (TextView) gameActivity.findViewById(R.id.endType);
        TextView score = (TextView) gameActivity.findViewById(R.id.score);
        TextView totalMovesCount = (TextView) gameActivity.findViewById(R.id.totalMovesCount);
        TextView totalDamageCount = (TextView) gameActivity.findViewById(R.id.totalDamageCount);

        totalMovesCount.setText(getResources().getText(R.string.gamemovescount).toString() + game.getMovesCount());
        totalDamageCount.setText(getResources().getText(R.string.totaldamagecount).toString() + game.getDamageCount());

        totalMovesCount.setVisibility(View.VISIBLE);
        totalDamageCount.setVisibility(View.VISIBLE);

        // The game counts as a win unless a branch below or the loss check after them clears this
        // flag.
        boolean win = true;
        // Both towers at or past the tower target, or both maximum resources at or past a positive
        // resource target, count as a shared build and never as a win.
        if (game.getOwner().getTower() >= GameConstants.getSettings().getTowerEnd() && game.getEnemy().getTower() >= GameConstants.getSettings().getTowerEnd()) {
            endBy.setText(getResources().getString(R.string.totalbuild));
            win = false;
        } else if (GameConstants.getSettings().getResourcesEnd() > 0
                && game.getOwner().getMaxResource() >= GameConstants.getSettings().getResourcesEnd() && game.getEnemy().getMaxResource() >= GameConstants.getSettings().getResourcesEnd()) {

            endBy.setText(getResources().getString(R.string.totalbuild));
            win = false;
        } else if (game.getOwner().getTower() <= 0 && game.getEnemy().getTower() <= 0) {
            endBy.setText(getResources().getString(R.string.totaldestruction));
            win = false;
        } else if (game.getOwner().getTower() > 0 && game.getEnemy().getTower() > 0) {
            if (game.getOwner().getTower() >= GameConstants.getSettings().getTowerEnd() || game.getEnemy().getTower() >= GameConstants.getSettings().getTowerEnd()) {
                endBy.setText(getResources().getString(R.string.towerbuild));
            } else if (game.getOwner().getMaxResource() <= GameConstants.getSettings().getResourcesEnd() && game.getEnemy().getMaxResource() <= GameConstants.getSettings().getResourcesEnd()) {

            } else {
                endBy.setText(getResources().getString(R.string.resourceCollect));
            }
        } else {
            // Only one tower is down on this path; the destruction is also recorded through
            // addGameScoreDestruction.
            endBy.setText(getResources().getString(R.string.towerdestruction));
            GameConstants.getSettings().addGameScoreDestruction();
        }
        // Loss check that runs whatever reason was chosen: the owner's tower fell, the enemy's
        // tower reached the target, or, with a positive resource target, the enemy's maximum
        // resource reached it while the enemy tower stands and the owner's tower is still below
        // target. Example: an owner tower of 0 and an enemy tower of 12 take the destruction
        // branch above and then fail here, so the game is lost.
        if (game.getOwner().getTower() <= 0 || game.getEnemy().getTower() >= GameConstants.getSettings().getTowerEnd()
                || (GameConstants.getSettings().getResourcesEnd() > 0 && game.getEnemy().getTower() > 0 && game.getOwner().getTower() < GameConstants.getSettings().getTowerEnd()
                && game.getEnemy().getMaxResource() >= GameConstants.getSettings().getResourcesEnd())) {
            win = false;
        }
        // A win adds 1 to the score and a loss adds -1, each with its own sound.
        if (win) {
            endType.setText(getResources().getString(R.string.win));
            game.playSound("victory");
            GameConstants.getSettings().addGameScore(1);
        } else {
            endType.setText(getResources().getString(R.string.lose));
            game.playSound("evil");
            GameConstants.getSettings().addGameScore(-1);
        }

        String scoreText = getResources().getString(R.string.score);

        int totalCountOfGames = GameConstants.getSettings().getTotalCount();
        int winsCountOfGames = GameConstants.getSettings().getWinsCount();

        // Placeholders {0}, {1} and {2} become total games, wins and losses; 10 games with 6 wins
        // gives 10, 6 and 4. The braces are escaped because replaceFirst takes a regular
        // expression.
        scoreText = scoreText.replaceFirst("\\{0\\}", "" + totalCountOfGames);
        scoreText = scoreText.replaceFirst("\\{1\\}", "" + winsCountOfGames);
        scoreText = scoreText.replaceFirst("\\{2\\}", "" + (totalCountOfGames - winsCountOfGames));
        score.setText(scoreText);
        GameConstants.getSettings().save(getContext());
        GameConstants.setGameActive(false);
    }

    /**
     * Draws one frame and decides whether another is needed. A changed desk, a card still moving
     * or any explosion left alive leads to invalidate, which makes onDraw run again.
     */
    private void updateDesc(Canvas canvas) throws CloneNotSupportedException {
        try {
            GameConstants.getInstance();
            Game game = (Game) GameConstants.getConstant(Constant.GAME);
            boolean needInvalidate = false;
            boolean moved = false;
            if (game.isUpdateDesck()) {
                setBackgroundDrawable(new BitmapDrawable(game.getDesc()));
                needInvalidate = true;
            }
            if (game != null && game.isCardMoved()) {
                moved = true;
                needInvalidate = true;
            }

            // Both played piles are drawn face up, and the owner's hand through drawCardsReverse.
            PaintFactory.getPaintHelper().drawCards(canvas, game.getPlayed(), true, getResources().getAssets());
            PaintFactory.getPaintHelper().drawCards(canvas, game.getEnemyPlayed(), true, getResources().getAssets());
            PaintFactory.getPaintHelper().drawCardsReverse(canvas, game.getOwner().getCard(), true, getResources().getAssets());

            // applyAction runs only when no card is in motion and the game is waiting. If it
            // accepts, the timer listener is armed so publishTime can start the enemy reply after
            // latency.
            if (!moved && game.isWaitAction() && game.applyAction()) {
                moveTime = System.currentTimeMillis();
                TimerService.registryListener(this);
            }

            // Dead explosions are gathered first and removed after the loop, because removing them
            // during the index walk would skip the next element.
            ArrayList forRemove = new ArrayList();
            if (!game.getExplosions().isEmpty()) {
                for (int i = 0; i < game.getExplosions().size(); i++) {
                    Explosion explosion = (Explosion) game.getExplosions().get(i);
                    if (explosion.isAlive()) {

                        explosion.draw(canvas);

                    } else {
                        forRemove.add(explosion);
                    }
                }
                game.getExplosions().removeAll(forRemove);
                // Animation continues only while some explosion remains.
                if (!game.getExplosions().isEmpty()) {
                    needInvalidate = true;
                }
            }
            if (needInvalidate) {
                invalidate();
            }
        } catch (Exception e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(baos);
            e.printStackTrace(writer);
            writer.flush();
            String out = new String(baos.toByteArray());
            ToastManager.getInstance().createToastAndShow(getContext(), e.getMessage() + " " + out, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void publishTime(Object time) {
        if (((Long) time - moveTime) >= latency) {
            TimerService.registryListener(null);
            GameConstants.getInstance();
            Game game = (Game) GameConstants.getConstant(Constant.GAME);

            // Before END the enemy acts and the board redraws; at END the end screen replaces the
            // battle.
            if (GameState.END != game.getState()) {
                game.doEnemyAction();
                invalidate();
            } else {
                prepareEndScreen();
            }
        }
    }

    @Override
    public Handler getHandler() {
        return timeHandler;
    }

}
